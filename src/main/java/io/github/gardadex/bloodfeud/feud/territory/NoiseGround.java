package io.github.gardadex.bloodfeud.feud.territory;

import io.github.gardadex.bloodfeud.feud.strategy.NoiseTerrain;
import io.github.gardadex.bloodfeud.feud.strategy.Resource;

/**
 * A synthetic world built from {@link NoiseTerrain}: yields from one noise field,
 * height from another; low wet ground is closed, high ground costs more.
 */
public final class NoiseGround implements Territory.Ground {
    private final NoiseTerrain gives;
    private final NoiseTerrain height;
    private final boolean even;

    public NoiseGround(long seed, boolean even) {
        this.gives = new NoiseTerrain(seed, 256);
        this.height = new NoiseTerrain(seed * 31 + 7, 160);
        this.even = even;
    }

    @Override
    public Territory.CellInfo cell(String dimension, int cx, int cz) {
        // Samples the middle of the 16-wide cell, so cx = 2 reads x = 40.
        int x = cx * 16 + 8;
        int z = cz * 16 + 8;
        double[] g = gives.yields(dimension, x, z);
        double[] suits = suits(g);
        if (even) return new Territory.CellInfo(1.0, g, suits);
        double h = height.yields(dimension, x, z)[Resource.STONE.ordinal()]; // the stone yield read as height
        double cost;
        if (h < 0.36 && g[Resource.WATER.ordinal()] > 1.6) cost = Territory.CellInfo.CLOSED; // flooded
        else if (h > 2.2) cost = 12.0;
        else if (h > 1.6) cost = 3.0;
        else cost = 1.0;
        // Only the 12.0 and CLOSED costs pass here, so flooded cells also lose the first two
        // kinds.
        if (cost > 3.0) { // too high: the first two kinds find nothing here
            suits[1] = 0;
            suits[0] = 0;
        } else if (cost > 1.0) {
            // At cost 3, kind 1 becomes 1.5 times its value, capped at 2. Uncapped that is 1.2
            // times food, so food 1.0 gives 1.2 instead of 0.8.
            suits[1] = Math.min(2, 1.2 * suits[1] / 0.8);
            suits[0] *= 0.3;
        }
        return new Territory.CellInfo(cost, g, suits);
    }

    /** How well the ground suits each of four kinds, derived from its food, water and wood yields (capped at 2). */
    static double[] suits(double[] g) {
        double food = g[Resource.FOOD.ordinal()];
        double water = g[Resource.WATER.ordinal()];
        double wood = g[Resource.WOOD.ordinal()];
        // Water only counts above 1.4 and then drops by 0.4, so 1.5 gives 1.1 and the value jumps
        // from 0 at the threshold.
        return new double[]{
            Math.min(2, food),
            Math.min(2, 0.8 * food),
            water > 1.4 ? Math.min(2, water - 0.4) : 0,
            wood > 0.9 ? Math.min(2, wood) : 0
        };
    }
}
