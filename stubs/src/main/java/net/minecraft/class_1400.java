// Stand-in for Minecraft 1.21.1's ActiveTargetGoal (class_1400): a mob picks the nearest visible entity of a kind as its target.
package net.minecraft;

import java.util.EnumSet;

/** Looks for a target twice a second while the mob has none; players in creative or spectator mode are not seen. */
public class class_1400<T extends class_1309> extends class_1352 {
	private final class_1308 mob;
	private final Class<T> targetClass;

	public class_1400(class_1308 mob, Class<T> targetClass) {
		this.mob = mob;
		this.targetClass = targetClass;
		setControls(EnumSet.of(class_1352.class_4134.field_18408));
	}

	@Override
	public boolean canStart() {
		if (mob.method_5968() != null || mob.field_6012 % 10 != 0) return false;
		double range = mob.attributeValue(class_5134.field_23717);
		T best = null;
		double bestDistance = range * range;
		for (T candidate : mob.method_37908().method_8390(targetClass, mob.method_5829().method_1014(range), class_1308::isValidTarget)) {
			double d = mob.method_5858(candidate);
			if (candidate != mob && d < bestDistance && mob.method_6057(candidate)) {
				best = candidate;
				bestDistance = d;
			}
		}
		if (best == null) return false;
		mob.method_5980(best);
		return true;
	}

	@Override
	public boolean shouldContinue() {
		return false;
	}
}
