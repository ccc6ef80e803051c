// Stand-in for Minecraft's NbtComponent (intermediary class_9279): a stack's custom NBT data.
package net.minecraft;

/** A copy of a compound; what it gives out is a copy too. */
public final class class_9279 {
	private final class_2487 nbt;

	private class_9279(class_2487 nbt) {
		this.nbt = nbt;
	}

	public static class_9279 method_57456(class_2487 nbt) {
		return new class_9279(nbt.method_10707());
	}

	public boolean method_57450(String key) {
		return nbt.method_10545(key);
	}

	public class_2487 method_57461() {
		return nbt.method_10707();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_9279 c && c.nbt.equals(nbt);
	}

	@Override
	public int hashCode() {
		return nbt.hashCode();
	}
}
