// Stand-in for Minecraft 1.21.1's StatusEffects (class_1294): the status effects the mod gives and checks.
package net.minecraft;

/** The status effects, as registry entries. */
public final class class_1294 {
	private class_1294() {}

	/** POISON */
	public static final class_6880<class_1291> field_5899 = register("poison");
	/** INVISIBILITY */
	public static final class_6880<class_1291> field_5905 = register("invisibility");
	/** SLOWNESS */
	public static final class_6880<class_1291> field_5909 = register("slowness");
	/** WEAKNESS */
	public static final class_6880<class_1291> field_5911 = register("weakness");
	/** FIRE_RESISTANCE */
	public static final class_6880<class_1291> field_5918 = register("fire_resistance");
	/** BLINDNESS */
	public static final class_6880<class_1291> field_5919 = register("blindness");
	/** WATER_BREATHING */
	public static final class_6880<class_1291> field_5923 = register("water_breathing");
	/** REGENERATION */
	public static final class_6880<class_1291> field_5924 = register("regeneration");

	private static class_6880<class_1291> register(String id) {
		return new class_6880.class_6883<>(class_5321.method_29179(class_5321.<class_1291>method_29180(
				class_2960.method_60656("mob_effect")), class_2960.method_60656(id)), new class_1291());
	}
}
