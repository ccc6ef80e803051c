/*
 * Stores samples in a growable array and reports the median, 95th and 99th percentiles and the
 * maximum from a sorted copy.
 */
package io.github.gardadex.bloodfeud.game;

import java.util.Arrays;

/** Collects timing samples in nanoseconds and reports percentiles in milliseconds. */
final class Samples {
    private long[] values = new long[4096];
    private int count;

    void add(long nanos) {
        // Doubles capacity when full; reset keeps the grown array.
        if (this.count == this.values.length) this.values = Arrays.copyOf(this.values, this.values.length * 2);
        this.values[this.count++] = nanos;
    }

    void reset() {
        // Only the count is cleared; old values remain but are overwritten before being read.
        this.count = 0;
    }

    int count() {
        return this.count;
    }

    double[] millis() {
        long[] s = Arrays.copyOf(this.values, this.count);
        Arrays.sort(s);
        // With no samples, all four results are zero.
        if (s.length == 0) return new double[4];
        return new double[]{at(s, 0.50), at(s, 0.95), at(s, 0.99), s[s.length - 1] / 1_000_000.0};
    }

    private static double at(long[] s, double q) {
        // Floor nearest-rank, clamped to the last index: for 10 samples, q 0.95 gives index 9 and
        // q 0.50 gives index 5.
        return s[Math.min(s.length - 1, (int) Math.floor(q * s.length))] / 1_000_000.0;
    }
}
