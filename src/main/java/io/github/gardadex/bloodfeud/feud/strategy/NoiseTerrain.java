package io.github.gardadex.bloodfeud.feud.strategy;

/**
 * The world as value noise: each resource has its own map of the land, and
 * each pack reads its own ground. The same {@code seed} always grows the
 * same world, so the lay of the land is stable without storing any of it.
 */
public final class NoiseTerrain implements Terrain {

    private final long seed;
    private final int cell;

    /** {@code cell} is how many blocks across one feature of the land is (at least 16). */
    public NoiseTerrain(long seed, int cell) {
        this.seed = seed;
        // Cells below 16 blocks are raised to 16.
        this.cell = Math.max(16, cell);
    }

    @Override
    public double[] yields(String dimension, int x, int z) {
        double[] out = new double[Resource.COUNT];
        for (int r = 0; r < out.length; r++) {
            // The salt gives each resource, and each dimension, its own independent map. The
            // squared noise n in [0, 1] maps to 0.3 to 2.7 times the average. For example, n = 0.5
            // gives 0.9.
            double n = noise((r * 7919L) + dimension.hashCode(), (double) x / cell, (double) z / cell);
            // Stretched so poor ground is genuinely poor and rich ground
            // genuinely rich.
            out[r] = AVERAGE[r] * (0.3 + 2.4 * n * n);
        }
        return out;
    }

    /** Value noise in [0, 1], smoothed bilinear between hashed corner values. */
    private double noise(long salt, double fx, double fz) {
        // floor, not a cast, so negative fractions pick the lower corner and the noise stays
        // continuous across zero.
        int x0 = (int) Math.floor(fx);
        int z0 = (int) Math.floor(fz);
        double tx = smooth(fx - x0);
        double tz = smooth(fz - z0);

        double a = corner(salt, x0, z0);
        double b = corner(salt, x0 + 1, z0);
        double c = corner(salt, x0, z0 + 1);
        double d = corner(salt, x0 + 1, z0 + 1);
        return lerp(lerp(a, b, tx), lerp(c, d, tx), tz);
    }

    private double corner(long salt, int x, int z) {
        // Every constant and shift here fixes which world a seed grows. Changing any of them
        // reshapes the land for every existing seed.
        long h = seed ^ (salt * 0x9E3779B97F4A7C15L)
                ^ (x * 0xC2B2AE3D27D4EB4FL)
                ^ (z * 1609587929392839161L);
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        // The top 53 bits over 2^53 give a value in [0, 1) that a double holds exactly.
        return (h >>> 11) / (double) (1L << 53);
    }

    private static double smooth(double t) {
        // Smoothstep has zero slope at 0 and 1, so cell edges do not show as creases.
        return t * t * (3.0 - 2.0 * t);
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }
}
