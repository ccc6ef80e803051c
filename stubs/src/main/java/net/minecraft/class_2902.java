// Stand-in for Minecraft 1.21.1's Heightmap (class_2902): the highest block of a column, by what counts as ground.
package net.minecraft;

import java.util.function.Predicate;

/** Heightmap kinds. */
public final class class_2902 {
	private class_2902() {}

	/** Type: what a heightmap counts as the top of a column. */
	public enum class_2903 {
		/** WORLD_SURFACE_WG: any block but air, as generated. */
		field_13194(state -> !state.method_26215()),
		/** OCEAN_FLOOR_WG: blocks that stop movement, as generated. */
		field_13195(state -> state.method_51366()),
		/** MOTION_BLOCKING_NO_LEAVES: blocks that stop movement, and fluids, but not leaves. */
		field_13203(state -> (state.method_51366() || !state.method_26227().method_15769()) && !state.method_26164(class_3481.field_15503));

		private final Predicate<class_2680> counts;

		class_2903(Predicate<class_2680> counts) {
			this.counts = counts;
		}

		public boolean counts(class_2680 state) {
			return counts.test(state);
		}
	}
}
