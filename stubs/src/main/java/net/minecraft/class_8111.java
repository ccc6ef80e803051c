// Stand-in for Minecraft 1.21.1's DamageTypes (class_8111): the keys of the kinds of damage.
package net.minecraft;

/** Damage type keys; the two the mod names have their intermediary names. */
public final class class_8111 {
	private class_8111() {}

	/** LAVA */
	public static final class_5321<class_8110> field_42338 = of("lava");
	/** DROWN */
	public static final class_5321<class_8110> field_42342 = of("drown");
	static final class_5321<class_8110> ON_FIRE = of("on_fire");
	static final class_5321<class_8110> FALL = of("fall");
	static final class_5321<class_8110> MOB_ATTACK = of("mob_attack");
	static final class_5321<class_8110> PLAYER_ATTACK = of("player_attack");
	static final class_5321<class_8110> ARROW = of("arrow");
	static final class_5321<class_8110> EXPLOSION = of("explosion");
	static final class_5321<class_8110> MAGIC = of("magic");
	static final class_5321<class_8110> GENERIC_KILL = of("generic_kill");

	private static class_5321<class_8110> of(String id) {
		return class_5321.method_29179(class_7924.field_42534, class_2960.method_60656(id));
	}
}
