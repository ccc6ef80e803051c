// Stand-in for Minecraft 1.21.1's PacketCodecs (class_9135): the packet codecs the game ships; here only NBT compounds.
package net.minecraft;

/** Ready-made packet codecs. */
public final class class_9135 {
	private class_9135() {}

	/** NBT_COMPOUND */
	public static final class_9139<class_2540, class_2487> field_48556 = new class_9139<>() {
		@Override
		public class_2487 decode(class_2540 buf) {
			return buf.method_10798();
		}

		@Override
		public void encode(class_2540 buf, class_2487 value) {
			buf.method_10794(value);
		}
	};
}
