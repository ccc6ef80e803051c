// Stand-in for Minecraft 1.21.1's MobEntity (class_1308): a living entity that thinks, with goals, a target and a navigation.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

/**
 * A mob. Its goal and target selectors tick, its brain's walk target is walked to, and its
 * navigation moves it. Hostile types hunt the nearest survival player they see and hit back at
 * whoever hurts them. A dead mob drops its loot, and its equipment by the drop chances when a player
 * killed it.
 */
public abstract class class_1308 extends class_1309 {
	protected final class_1355 goalSelector = new class_1355();
	protected final class_1355 targetSelector = new class_1355();
	private final class_1408 navigation;
	private final class_1333 lookControl;
	private final Map<class_1304, Float> dropChances = new EnumMap<>(class_1304.class);
	private class_1309 target;
	private boolean persistent;
	private boolean canPickUpLoot;
	private class_2338 positionTarget;
	private int positionTargetRange = -1;
	private String lootTable;
	private int attackCooldown;

	protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
		super(type, world);
		navigation = new class_1408(this);
		lookControl = new class_1333(this);
		initGoals();
	}

	/** The goals a mob of this kind is born with: hostile ones hunt players and fight in melee. */
	protected void initGoals() {
		if (method_5864().hostile()) {
			goalSelector.add(2, new class_1366(this, 1.0));
			targetSelector.add(2, new class_1400<>(this, class_1657.class));
		}
	}

	@Override
	public void method_5773() {
		super.method_5773();
		if (!method_5805()) return;
		if (target != null && !isValidTarget(target)) target = null;
		if (attackCooldown > 0) attackCooldown--;
		walkToMemory();
		targetSelector.tick();
		goalSelector.tick();
		navigation.tick();
	}

	/** A walk target in the brain is walked to, and forgotten once reached or out of reach. */
	private void walkToMemory() {
		class_4142 walk = method_18868().get(class_4140.field_18445);
		if (walk == null) return;
		class_2338 to = walk.getLookTarget();
		double range = walk.getCompletionRange() + 0.5;
		if (method_5649(to.method_10263() + 0.5, to.method_10264(), to.method_10260() + 0.5) <= range * range) {
			method_18868().method_18875(class_4140.field_18445);
		} else if (navigation.method_6357() && !navigation.method_6337(to.method_10263() + 0.5, to.method_10264(), to.method_10260() + 0.5, walk.getSpeed())) {
			method_18868().method_18875(class_4140.field_18445);
		}
	}

	/** A target worth keeping: alive, and no player in creative or spectator mode. */
	static boolean isValidTarget(class_1309 e) {
		return e.method_5805() && !(e instanceof class_1657 p && (p.method_7337() || p.method_7325()));
	}

	/** Whether this mob fights at arm's length; archers holding a bow shoot instead. */
	boolean attacksInMelee() {
		return true;
	}

	/** Strikes the target, once a second at most. */
	void meleeAttack(class_1309 victim) {
		if (attackCooldown > 0) return;
		attackCooldown = 20;
		method_6104(class_1268.field_5808);
		victim.method_5643(world.method_48963().mobAttack(this), attackDamage());
	}

	@Override
	protected void onAttacked(class_1309 attacker) {
		if ((method_5864().hostile() || method_5864().neutral()) && isValidTarget(attacker)) target = attacker;
	}

	/** Up to two of its type's loot item, unless its loot table was changed (to the empty one, say); then its equipment by the drop chances. */
	@Override
	protected void drop(class_1282 source) {
		String own = method_5864().method_16351().method_29177().toString();
		class_1792 loot = method_5864().lootItem();
		int count = world.rng.nextInt(3);
		if ((lootTable == null || lootTable.equals(own)) && loot != null && count > 0) method_5775(new class_1799(loot, count));
		boolean byPlayer = source.method_5529() instanceof class_1657;
		for (class_1304 slot : equippedSlots()) {
			float chance = dropChances.getOrDefault(slot, 0.085f);
			if ((byPlayer || chance > 1.0f) && world.rng.nextFloat() < chance) {
				method_5775(method_6118(slot));
				method_5673(slot, class_1799.field_8037);
			}
		}
	}

	@Override
	protected int experience() {
		return method_5864().hostile() ? 5 : 1 + world.rng.nextInt(3);
	}

	/** setPositionTarget: the spot the mob keeps near, and how far it may stray. */
	public void method_18408(class_2338 pos, int range) {
		positionTarget = pos;
		positionTargetRange = range;
	}

	/** clearPositionTarget */
	public void method_35055() {
		positionTarget = null;
		positionTargetRange = -1;
	}

	/** canPickUpLoot */
	public boolean method_5936() {
		return canPickUpLoot;
	}

	/** setCanPickUpLoot */
	public void method_5952(boolean canPickUpLoot) {
		this.canPickUpLoot = canPickUpLoot;
	}

	/** getNavigation */
	public class_1408 method_5942() {
		return navigation;
	}

	/** getLookControl */
	public class_1333 method_5988() {
		return lookControl;
	}

	/** initialize: a freshly spawned mob takes up the gear of its kind. */
	public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 reason, class_1315 entityData) {
		class_1792 weapon = method_5864().weapon();
		if (weapon != null && method_6047().method_7960()) method_5673(class_1304.field_6173, new class_1799(weapon));
		return entityData;
	}

	/** setPersistent */
	public void method_5971() {
		persistent = true;
	}

	public boolean isPersistent() {
		return persistent;
	}

	/** setTarget */
	public void method_5980(class_1309 target) {
		this.target = target;
	}

	/** getTarget */
	public class_1309 method_5968() {
		return target;
	}

	/** setEquipmentDropChance */
	public void method_5946(class_1304 slot, float chance) {
		dropChances.put(slot, chance);
	}

	@Override
	protected void writeCustomData(class_2487 tag) {
		super.writeCustomData(tag);
		tag.method_10556("PersistenceRequired", persistent);
		tag.method_10556("CanPickUpLoot", canPickUpLoot);
		if (lootTable != null) tag.method_10582("DeathLootTable", lootTable);
	}

	@Override
	protected void readCustomData(class_2487 tag) {
		super.readCustomData(tag);
		if (tag.method_10545("PersistenceRequired")) persistent = tag.method_10577("PersistenceRequired");
		if (tag.method_10545("CanPickUpLoot")) canPickUpLoot = tag.method_10577("CanPickUpLoot");
		if (tag.method_10545("DeathLootTable")) lootTable = tag.method_10558("DeathLootTable");
	}

	/** Replaces this mob with one of another type where it stands, keeping its name, gear and persistence. */
	protected <T extends class_1308> T convertTo(class_1299<T> type) {
		T other = type.method_5883(world);
		if (other == null) return null;
		other.method_5808(x, y, z, yaw, pitch);
		other.method_5665(getCustomName());
		for (class_1304 slot : class_1304.values()) other.method_5673(slot, method_6118(slot));
		if (persistent) other.method_5971();
		world.method_8649(other);
		method_31472();
		return other;
	}
}
