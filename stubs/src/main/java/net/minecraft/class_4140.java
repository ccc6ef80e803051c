// Stand-in for Minecraft 1.21.1's MemoryModuleType (class_4140): a kind of thing a mob's brain remembers.
package net.minecraft;

import java.util.UUID;

/** A kind of memory, holding values of one type. */
public final class class_4140<U> {
	private final String name;

	private class_4140(String name) {
		this.name = name;
	}

	/** WALK_TARGET: where the mob is walking to. */
	public static final class_4140<class_4142> field_18445 = new class_4140<>("walk_target");
	/** ATTACK_TARGET */
	public static final class_4140<class_1309> field_22355 = new class_4140<>("attack_target");
	/** ANGRY_AT */
	public static final class_4140<UUID> field_22333 = new class_4140<>("angry_at");
	/** UNIVERSAL_ANGER */
	public static final class_4140<Boolean> field_25361 = new class_4140<>("universal_anger");
	/** HURT_BY */
	public static final class_4140<class_1282> field_18451 = new class_4140<>("hurt_by");
	/** HURT_BY_ENTITY */
	public static final class_4140<class_1309> field_18452 = new class_4140<>("hurt_by_entity");
	/** NEAREST_TARGETABLE_PLAYER_NOT_WEARING_GOLD */
	public static final class_4140<class_1657> field_30243 = new class_4140<>("nearest_targetable_player_not_wearing_gold");

	@Override
	public String toString() {
		return name;
	}
}
