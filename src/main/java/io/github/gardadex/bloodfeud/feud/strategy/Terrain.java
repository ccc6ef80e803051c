package io.github.gardadex.bloodfeud.feud.strategy;

/**
 * The land a pack sits on, as one yield multiplier per {@link Resource};
 * 1.0 is average.
 *
 * <p>{@link NoiseTerrain} gives a world of varied ground; {@link #UNIFORM}
 * gives the average everywhere.
 */
@FunctionalInterface
public interface Terrain {

    /**
     * Per-resource yields for the ground at {@code x,z} in {@code dimension}.
     */
    double[] yields(String dimension, int x, int z);

    /** The average at every spot, for every pack. */
    Terrain UNIFORM = (dimension, x, z) -> Terrain.AVERAGE.clone();

    /** The average yield per {@link Resource}; rare ore is scarcer. */
    double[] AVERAGE = {1.0, 1.0, 1.0, 1.0, 0.25, 1.0};
}
