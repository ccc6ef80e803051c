// Stand-in for Minecraft 1.21.1's EntityAttributes (class_5134): the attributes living entities have.
package net.minecraft;

/** Every attribute the stand-in's living entities carry. */
public final class class_5134 {
	private class_5134() {}

	/** MAX_HEALTH */
	public static final class_6880<class_1320> field_23716 = register("generic.max_health", 20, 1, 1024);
	/** FOLLOW_RANGE */
	public static final class_6880<class_1320> field_23717 = register("generic.follow_range", 32, 0, 2048);
	/** KNOCKBACK_RESISTANCE */
	public static final class_6880<class_1320> field_23718 = register("generic.knockback_resistance", 0, 0, 1);
	/** MOVEMENT_SPEED */
	public static final class_6880<class_1320> field_23719 = register("generic.movement_speed", 0.7, 0, 1024);
	/** ATTACK_DAMAGE */
	public static final class_6880<class_1320> field_23721 = register("generic.attack_damage", 2, 0, 2048);
	/** ATTACK_SPEED */
	public static final class_6880<class_1320> field_23723 = register("generic.attack_speed", 4, 0, 1024);
	/** ARMOR */
	public static final class_6880<class_1320> field_23724 = register("generic.armor", 0, 0, 30);
	/** SCALE */
	public static final class_6880<class_1320> field_47760 = register("generic.scale", 1, 0.0625, 16);

	private static class_6880<class_1320> register(String id, double fallback, double min, double max) {
		return new class_6880.class_6883<>(class_5321.method_29179(class_5321.<class_1320>method_29180(
				class_2960.method_60656("attribute")), class_2960.method_60656(id)), new class_1320(fallback, min, max));
	}

	/** Every attribute, in the order a new entity gets them. */
	static final java.util.List<class_6880<class_1320>> ALL = java.util.List.of(field_23716, field_23717,
			field_23718, field_23719, field_23721, field_23723, field_23724, field_47760);
}
