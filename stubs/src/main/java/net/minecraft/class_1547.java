// Stand-in for Minecraft 1.21.1's AbstractSkeletonEntity (class_1547): skeletons of every kind, archers while they hold a bow.
package net.minecraft;

import java.util.EnumSet;

/** A skeleton: with a bow in hand it keeps its distance and shoots; without one it fights in melee. */
public class class_1547 extends class_1314 implements class_1603 {
	public class_1547(class_1299<? extends class_1547> type, class_1937 world) {
		super(type, world);
	}

	@Override
	protected void initGoals() {
		super.initGoals();
		goalSelector.add(1, new BowAttack());
	}

	private boolean holdsBow() {
		return method_6047().method_31574(class_1802.field_8102);
	}

	@Override
	boolean attacksInMelee() {
		return !holdsBow();
	}

	/** shootAt: an arrow at the target's middle, aimed a little high for the drop. */
	@Override
	public void method_7105(class_1309 target, float pullProgress) {
		class_1665 arrow = new class_1665(world, this);
		double dx = target.method_23317() - arrow.method_23317();
		double dy = target.method_23318() + target.method_17682() / 3.0 - arrow.method_23318();
		double dz = target.method_23321() - arrow.method_23321();
		double flat = Math.sqrt(dx * dx + dz * dz);
		arrow.setVelocity(dx, dy + flat * 0.2, dz, 1.6f * Math.max(0.1f, pullProgress));
		world.method_8649(arrow);
	}

	/** Stays within fifteen blocks of the target, in sight of it, and shoots every two seconds. */
	private final class BowAttack extends class_1352 {
		private int cooldown;
		private int repath;

		BowAttack() {
			setControls(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
		}

		@Override
		public boolean canStart() {
			return method_5968() != null && isValidTarget(method_5968()) && holdsBow();
		}

		@Override
		public void stop() {
			method_5942().method_6340();
		}

		@Override
		public void tick() {
			class_1309 target = method_5968();
			if (target == null) return;
			method_5988().method_20248(target.method_23317(), target.method_23320(), target.method_23321());
			boolean sees = method_6057(target);
			double d = method_5858(target);
			if (d > 15 * 15 || !sees) {
				if (--repath <= 0) {
					repath = 10;
					method_5942().method_6337(target.method_23317(), target.method_23318(), target.method_23321(), 1.0);
				}
			} else {
				method_5942().method_6340();
			}
			if (--cooldown <= 0 && sees && d <= 15 * 15) {
				cooldown = 40;
				method_6104(class_1268.field_5808);
				method_7105(target, 1.0f);
			}
		}
	}
}
