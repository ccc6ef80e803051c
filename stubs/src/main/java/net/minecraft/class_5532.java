// Stand-in for Minecraft 1.21.1's NoPenaltyTargeting (class_5532): picks a spot for a mob to run to.
package net.minecraft;

/** Finds ground to flee to. */
public final class class_5532 {
	private class_5532() {}

	/** findFrom: standing ground up to {@code horizontal} blocks off, on the side away from {@code from}, or null. */
	public static class_243 method_31511(class_1314 mob, int horizontal, int vertical, class_243 from) {
		class_1937 world = mob.method_37908();
		double base = Math.atan2(mob.method_23321() - from.field_1350, mob.method_23317() - from.field_1352);
		for (int i = 0; i < 10; i++) {
			double angle = base + (world.rng.nextDouble() - 0.5) * Math.PI;
			double d = horizontal * (0.5 + world.rng.nextDouble() * 0.5);
			int x = (int) Math.floor(mob.method_23317() + Math.cos(angle) * d);
			int z = (int) Math.floor(mob.method_23321() + Math.sin(angle) * d);
			if (!world.method_8393(x >> 4, z >> 4)) continue;
			int y = world.method_8624(class_2902.class_2903.field_13203, x, z);
			if (Math.abs(y - mob.method_23318()) > vertical) continue;
			class_2338 pos = new class_2338(x, y, z);
			if (class_1408.walkable(world, pos)) return new class_243(x + 0.5, y, z + 0.5);
		}
		return null;
	}
}
