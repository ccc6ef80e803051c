// Stand-in for Minecraft 1.21.1's MeleeAttackGoal (class_1366): a mob walks up to its target and hits it.
package net.minecraft;

import java.util.EnumSet;

/** Chases the target, turning to it, and strikes once a second when within reach. */
public class class_1366 extends class_1352 {
	private final class_1308 mob;
	private final double speed;
	private int repath;

	public class_1366(class_1308 mob, double speed) {
		this.mob = mob;
		this.speed = speed;
		setControls(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
	}

	@Override
	public boolean canStart() {
		return mob.method_5968() != null && class_1308.isValidTarget(mob.method_5968()) && mob.attacksInMelee();
	}

	@Override
	public void start() {
		repath = 0;
	}

	@Override
	public void stop() {
		mob.method_5942().method_6340();
	}

	@Override
	public void tick() {
		class_1309 target = mob.method_5968();
		if (target == null) return;
		mob.method_5988().method_20248(target.method_23317(), target.method_23320(), target.method_23321());
		if (--repath <= 0) {
			repath = 10;
			mob.method_5942().method_6337(target.method_23317(), target.method_23318(), target.method_23321(), speed);
		}
		double reach = mob.method_17681() * 2.0 * mob.method_17681() * 2.0 + target.method_17681();
		if (mob.method_5858(target) <= reach + 1.0) mob.meleeAttack(target);
	}
}
