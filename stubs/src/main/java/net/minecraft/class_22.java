// Stand-in for Minecraft's MapState (intermediary class_22): what a map shows and where.
package net.minecraft;

/** A map's centre, scale and dimension, and its 128 by 128 colours. */
public class class_22 {
	public final int centerX;
	public final int centerZ;
	public final byte scale;
	public final class_5321<class_1937> dimension;
	public final boolean locked;
	public final byte[] colors = new byte[128 * 128];

	private class_22(int centerX, int centerZ, byte scale, class_5321<class_1937> dimension, boolean locked) {
		this.centerX = centerX;
		this.centerZ = centerZ;
		this.scale = scale;
		this.dimension = dimension;
		this.locked = locked;
	}

	public static class_22 method_32371(class_2487 nbt, class_7225.class_7874 registries) {
		class_22 state = new class_22(nbt.method_10550("xCenter"), nbt.method_10550("zCenter"),
				(byte) Math.max(0, Math.min(4, nbt.method_10571("scale"))),
				class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(nbt.method_10558("dimension"))),
				nbt.method_10577("locked"));
		byte[] colors = nbt.method_10547("colors");
		if (colors.length == state.colors.length) System.arraycopy(colors, 0, state.colors, 0, colors.length);
		return state;
	}
}
