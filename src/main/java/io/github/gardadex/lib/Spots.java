package io.github.gardadex.lib;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

/** Where a mob can stand. Only loaded ground is looked at; nothing here loads a chunk. */
public final class Spots {
	private Spots() {}

	/**
	 * A standable spot in the ring from min to max blocks around the centre, or null. Up to 24 random
	 * points are tried, each column from its start height (the centre's height when that is more than 8
	 * below the surface, else the surface) up and down to ±10, nearest first.
	 */
	public static class_2338 near(class_3218 level, class_2338 center, int min, int max, class_5819 random) {
		for (int attempt = 0; attempt < 24; attempt++) {
			double angle = random.method_43058() * Math.PI * 2;
			double dist = min + random.method_43058() * Math.max(1, max - min);
			int x = center.method_10263() + (int) Math.round(Math.cos(angle) * dist);
			int z = center.method_10260() + (int) Math.round(Math.sin(angle) * dist);
			if (!level.method_8393(x >> 4, z >> 4)) continue;
			int top = level.method_8624(class_2902.class_2903.field_13203, x, z);
			int start = center.method_10264() < top - 8 ? center.method_10264() : top;
			for (int i = 0; i <= 10; i++) {
				for (int dir : new int[] {1, -1}) {
					class_2338 spot = new class_2338(x, start + i * dir, z);
					if (standable(level, spot, false)) return spot;
					if (i == 0) break;
				}
			}
		}
		return null;
	}

	/**
	 * Whether a mob's feet fit at pos: a sturdy top below, nothing solid at the feet or head, and, unless
	 * fluid is allowed, no fluid there either.
	 */
	public static boolean standable(class_3218 level, class_2338 pos, boolean allowFluid) {
		if (!level.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)) return false;
		class_2338 below = pos.method_10074();
		if (!level.method_8320(below).method_26206(level, below, class_2350.field_11036)) return false;
		for (class_2338 p : new class_2338[] {pos, pos.method_10084()}) {
			class_2680 state = level.method_8320(p);
			if (!state.method_26220(level, p).method_1110()) return false;
			if (!allowFluid && !state.method_26227().method_15769()) return false;
		}
		return true;
	}
}
