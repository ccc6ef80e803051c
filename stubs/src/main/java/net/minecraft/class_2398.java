// Stand-in for Minecraft's ParticleTypes (intermediary class_2398).
package net.minecraft;

/** The particle types the mod shows. */
public final class class_2398 {
	/**
	 * Unlike the game's, these types are entered in no registry.
	 */
	public static final class_2400 field_11203 = new class_2400("poof");
	public static final class_2400 field_11205 = new class_2400("crit");
	public static final class_2400 field_11237 = new class_2400("flame");
	public static final class_2400 field_11251 = new class_2400("smoke");
	public static final class_2400 field_18306 = new class_2400("falling_water");
	public static final class_2400 field_22247 = new class_2400("white_ash");
	public static final class_2396<class_2388> field_11217 = new class_2396<>("block");

	private class_2398() {}
}
