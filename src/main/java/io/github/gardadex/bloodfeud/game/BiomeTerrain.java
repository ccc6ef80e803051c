/*
 * Estimates resource yields around a position by sampling the biome source on a disc of points.
 * Each point is read at the surface height, and also at a deep height where the world goes below
 * zero; the deep reading is blended into ore and rare ore, and the averages are scaled by
 * Terrain.AVERAGE. yields times each call into Stats and delegates to lookUp. lookUp answers from
 * a per-chunk cache or schedules one read per key on a shared daemon thread, returning null
 * meanwhile. The completion handler stores the result, or AVERAGE on failure, and frees the key,
 * so callers simply ask again until a non-null array arrives.
 */
package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.BloodFeud;
import io.github.gardadex.bloodfeud.feud.strategy.Resource;
import io.github.gardadex.bloodfeud.feud.strategy.Terrain;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_1972;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_6544;
import net.minecraft.class_6880;
import net.minecraft.class_6908;

/**
 * {@link Terrain} read from the worlds themselves: around each asked position the {@link class_1966 biome source} is
 * sampled at the surface level (food, water, wood, stone) and at a deep level beneath (ore, rare ore), and the
 * readings are averaged. {@link #yields} serves from a per-chunk cache and fills it off the calling thread, returning
 * null until the read is done.
 */
final class BiomeTerrain implements Terrain {

    /**
     * Offsets run -192 to 192 in steps of 64, which gives 7 per axis and 49 grid points. The
     * circle test in read keeps 29 of them: 7 at dx=0, 5 each at dx=±64 and ±128, and 1 each at
     * dx=±192.
     */
    static final int RADIUS = 192;
    static final int STEP = 64;
    /**
     * Once the cache holds more than this many entries, the whole map is emptied before the next
     * put, so it can briefly hold 4097.
     */
    private static final int MAX_CACHED = 4096;

    /** Numbers about the lookups and the reads behind them. */
    static final class Stats {
        /**
         * Reads scheduled by lookUp.
         */
        final AtomicLong asked = new AtomicLong();
        /**
         * Reads finished, failures included.
         */
        final AtomicLong done = new AtomicLong();
        final AtomicLong callerNanos = new AtomicLong();
        final AtomicLong callerMaxNanos = new AtomicLong();
        final AtomicLong readNanos = new AtomicLong();
        final AtomicLong readMaxNanos = new AtomicLong();
        /**
         * Reads that ran on the very thread that asked, detected by comparing against the captured
         * caller.
         */
        final AtomicLong readsOnCaller = new AtomicLong();
        final AtomicLong failed = new AtomicLong();
        final AtomicLong calls = new AtomicLong();
        /** Calls that took a millisecond or more, and those of them during which a collection ran. */
        final AtomicLong slowCalls = new AtomicLong();
        final AtomicLong slowCallsInGc = new AtomicLong();
        /**
         * The longest CPU time a single call spent on its own thread, recorded only where the JVM
         * supports per-thread CPU time.
         */
        final AtomicLong callerMaxCpuNanos = new AtomicLong();

        /**
         * Only counters listed in this array are zeroed, so a new counter must be added here too.
         */
        void reset() {
            for (var counter : new AtomicLong[] {asked, done, callerNanos, callerMaxNanos, readNanos, readMaxNanos,
                    readsOnCaller, failed, calls, slowCalls, slowCallsInGc, callerMaxCpuNanos}) counter.set(0);
        }
    }

    /**
     * Written both by asking threads and by the reader thread, hence the atomics.
     */
    final Stats stats = new Stats();

    /** Finds a world's running level by its dimension's id (null where there is none). */
    private final Function<String, class_3218> levels;
    /** Readings per dimension and chunk; the key holds both. */
    private final Map<String, double[]> cache = new ConcurrentHashMap<>();
    /**
     * Keys whose read is scheduled but not yet completed; add failing on a duplicate keeps a chunk
     * from being scheduled twice.
     */
    private final Set<String> working = ConcurrentHashMap.newKeySet();
    /** A single low-priority daemon thread that reads the ground for every world. */
    private static final ExecutorService READER = Executors.newSingleThreadExecutor(r -> {
        // The executor is static, so every instance shares this one thread and reads from all
        // worlds queue behind each other.
        var t = new Thread(r, "Blood Feud terrain");
        // A daemon thread does not keep the JVM alive at shutdown.
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    });

    BiomeTerrain(Function<String, class_3218> levels) {
        this.levels = levels;
        // Starts the reader thread ahead of the first read.
        CompletableFuture.runAsync(() -> {}, READER);
    }

    private static final ThreadMXBean THREADS = ManagementFactory.getThreadMXBean();

    /**
     * Sums collection counts over all collectors, clamping each at zero because a collector may
     * report -1 when the count is undefined.
     */
    private static long gcCount() {
        long n = 0;
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) n += Math.max(0, gc.getCollectionCount());
        return n;
    }

    @Override
    public double[] yields(String dimension, int x, int z) {
        long gcBefore = gcCount();
        // Zero stands in when CPU time is unsupported; the finally block checks support again
        // before using it.
        long cpu = THREADS.isCurrentThreadCpuTimeSupported() ? THREADS.getCurrentThreadCpuTime() : 0;
        long start = System.nanoTime();
        try {
            return lookUp(dimension, x, z);
        } finally {
            // Measured in finally so that a call which throws is still counted.
            long spent = System.nanoTime() - start;
            if (THREADS.isCurrentThreadCpuTimeSupported()) stats.callerMaxCpuNanos.accumulateAndGet(THREADS.getCurrentThreadCpuTime() - cpu, Math::max);
            stats.callerNanos.addAndGet(spent);
            stats.callerMaxNanos.accumulateAndGet(spent, Math::max);
            stats.calls.incrementAndGet();
            // One million nanoseconds is one millisecond.
            if (spent >= 1_000_000) {
                stats.slowCalls.incrementAndGet();
                // Any change in the total collection count counts, including collections triggered
                // by other threads during the window.
                if (gcCount() != gcBefore) stats.slowCallsInGc.incrementAndGet();
            }
        }
    }

    /** Forget what was read (the next asks read it again off the calling thread). */
    void clear() {
        cache.clear();
    }

    /**
     * Counts scheduled reads not yet completed, across all dimensions.
     */
    int pending() {
        return working.size();
    }

    private double[] lookUp(String dimension, int x, int z) {
        // Keys by 16-block column, so for dimension d, x=37 and z=-1 give "d@2,-1". Every position
        // in that column then shares the reading taken around the first asker's exact x and z.
        var key = dimension + "@" + (x >> 4) + "," + (z >> 4);
        var got = cache.get(key);
        // The clone stops a caller from changing the cached array.
        if (got != null) return got.clone();
        if (!working.add(key)) return null; // being read
        var level = levels.apply(dimension);
        // The key is released so a later ask can try again once the level exists.
        if (level == null) {
            working.remove(key);
            return null;
        }
        // The source, sampler and heights are gathered on the calling thread, so the reader task
        // touches only these values.
        var source = level.method_14178().method_12129().method_12098();
        var sampler = level.method_14178().method_41248().method_42371();
        int surface = level.method_8615();
        // Sixteen blocks above the floor, but no lower than -40: a floor of -64 gives -40 and a
        // floor of -32 gives -16. A floor at or above zero yields the MIN_VALUE marker, and read
        // then skips the deep blend.
        int deep = level.method_31607() < 0 ? Math.max(level.method_31607() + 16, -40) : Integer.MIN_VALUE;
        var caller = Thread.currentThread();
        stats.asked.incrementAndGet();
        CompletableFuture
                .supplyAsync(() -> {
                    long t0 = System.nanoTime();
                    if (Thread.currentThread() == caller) stats.readsOnCaller.incrementAndGet();
                    var y = read(source, sampler, x, z, surface, deep);
                    long took = System.nanoTime() - t0;
                    stats.readNanos.addAndGet(took);
                    stats.readMaxNanos.accumulateAndGet(took, Math::max);
                    return y;
                }, READER)
                // A failed read is counted and cached as average ground, so the key never stays pending.
                .whenComplete((yields, e) -> {
                    if (e != null) stats.failed.incrementAndGet();
                    if (e != null) BloodFeud.LOG.debug("Blood Feud: couldn't read the ground at {}: {}", key, e.toString());
                    // The map is cleared wholesale rather than evicting single entries.
                    if (cache.size() > MAX_CACHED) cache.clear();
                    // A clone of AVERAGE is cached so the cache entry and the constant never share
                    // an array.
                    cache.put(key, e == null ? yields : Terrain.AVERAGE.clone());
                    working.remove(key);
                    stats.done.incrementAndGet();
                });
        // A miss always returns null, even if the read finishes at once; the value appears on a
        // later call.
        return null;
    }

    /**
     * What the ground within {@link #RADIUS} blocks of (x, z) yields, sampled every {@link #STEP} blocks and averaged.
     */
    static double[] read(class_1966 source, class_6544.class_6552 sampler, int x, int z, int surfaceY, int deepY) {
        var sum = new double[Resource.COUNT];
        int n = 0;
        for (int dx = -RADIUS; dx <= RADIUS; dx += STEP) {
            for (int dz = -RADIUS; dz <= RADIUS; dz += STEP) {
                // Skips grid corners outside the disc of radius RADIUS.
                if (dx * dx + dz * dz > RADIUS * RADIUS) continue;
                // Shifting right by 2 turns block coordinates into the quarter coordinates passed
                // to the biome source; block 130 becomes 32.
                var y = surface(source.method_38109((x + dx) >> 2, surfaceY >> 2, (z + dz) >> 2, sampler));
                if (deepY != Integer.MIN_VALUE) {
                    var c = cave(source.method_38109((x + dx) >> 2, deepY >> 2, (z + dz) >> 2, sampler));
                    // Surface and deep readings weigh equally: a surface ore of 0.6 with a deep
                    // 1.6 gives 1.1.
                    y[Resource.ORE.ordinal()] = 0.5 * y[Resource.ORE.ordinal()] + 0.5 * c[0];
                    y[Resource.RARE_ORE.ordinal()] = 0.5 * y[Resource.RARE_ORE.ordinal()] + 0.5 * c[1];
                }
                for (int r = 0; r < sum.length; r++) sum[r] += y[r];
                n++;
            }
        }
        var out = new double[Resource.COUNT];
        // A resource whose readings average 1.0 comes out as exactly AVERAGE[r]; Math.max keeps
        // the division defined if no point survived.
        for (int r = 0; r < out.length; r++) out[r] = Terrain.AVERAGE[r] * sum[r] / Math.max(1, n);
        return out;
    }

    /** A biome's surface yields, wood included. */
    static double[] surface(class_6880<class_1959> biome) {
        var y = surfaceNoWood(biome);
        // surfaceNoWood's five values are placed by index, so they depend on the order of
        // Resource's constants. copyOf zero-fills any slot past them before wood is written.
        var out = Arrays.copyOf(y, Resource.COUNT);
        out[Resource.WOOD.ordinal()] = wood(biome);
        return out;
    }

    /** Timber by the kind of biome. */
    static double wood(class_6880<class_1959> biome) {
        // Checks run in order and the first match wins, so a biome matching both an earlier key
        // and a later tag gets the earlier value.
        if (is(biome, class_1972.field_22077)) return 1.4;
        if (is(biome, class_1972.field_22075)) return 1.4;
        if (biome.method_40220(class_6908.field_36518)) return 0.02;
        if (biome.method_40220(class_6908.field_37394)) return 0.02;
        if (biome.method_40220(class_6908.field_36509) || biome.method_40220(class_6908.field_36508)
                || biome.method_40220(class_6908.field_36510)) return 0.05;
        if (is(biome, class_1972.field_9475)) return 2.2;
        if (is(biome, class_1972.field_35119) || is(biome, class_1972.field_35113)) return 2.2;
        if (biome.method_40220(class_6908.field_36516)) return 2.0;
        if (biome.method_40220(class_6908.field_36515) || biome.method_40220(class_6908.field_36517)) return 1.7;
        if (is(biome, class_1972.field_38748)) return 1.5;
        if (is(biome, class_1972.field_9471)) return 1.0;
        if (biome.method_40220(class_6908.field_37392)) return 0.7;
        if (is(biome, class_1972.field_35120)) return 1.4;
        if (biome.method_40220(class_6908.field_36511)) return 0.5;
        if (is(biome, class_1972.field_9424) || biome.method_40220(class_6908.field_36513)
                || is(biome, class_1972.field_9462)) return 0.05;
        if (biome.method_40220(class_6908.field_36512)) return 0.4;
        // Any biome matched by none of the checks above.
        return 0.35;
    }

    private static double[] surfaceNoWood(class_6880<class_1959> biome) {
        double food = 0.8;
        // Water defaults to 1.0 where the biome's method_48163 is true, and to 0.25 otherwise.
        double water = biome.comp_349().method_48163() ? 1.0 : 0.25;
        double stone = 0.8;
        double ore = 0.6;
        double rare = 0.6;

        // This branch and the next return early, so the cold scaling at the end never applies to
        // them.
        if (biome.method_40220(class_6908.field_36518)) {
            food = is(biome, class_1972.field_22077) || is(biome, class_1972.field_22075) ? 0.9 : 0.3;
            water = 0.05;
            stone = is(biome, class_1972.field_23859) ? 2.2 : 1.2;
            ore = is(biome, class_1972.field_9461) ? 1.6 : 1.0;
            rare = 2.0;
            return new double[] {food, water, stone, ore, rare};
        }

        if (biome.method_40220(class_6908.field_37394)) {
            return new double[] {0.1, 0.05, 1.2, 0.2, 0.3};
        }

        // Only the first matching branch adjusts the defaults; a biome that matches none keeps
        // food 0.8, stone 0.8, ore 0.6, rare 0.6 and its default water.
        if (biome.method_40220(class_6908.field_36509) || biome.method_40220(class_6908.field_36508)) {
            food = 0.7;
            water = 0.8;
            stone = 0.3;
            ore = 0.2;
            rare = 0.2;
        } else if (biome.method_40220(class_6908.field_36511)) {
            food = 1.3;
            water = 2.5;
            stone = 0.6;
        } else if (biome.method_40220(class_6908.field_36510)) {
            food = 0.6;
            water = 1.0;
            stone = 0.4;
        } else if (biome.method_40220(class_6908.field_36513)) {
            food = 0.2;
            water = 0.15;
            stone = 1.8;
            ore = 2.0;
            rare = 1.0;
        } else if (biome.method_40220(class_6908.field_36512)) {
            food = 0.5;
            stone = 2.2;
            ore = 1.6;
            rare = 1.5;
        } else if (biome.method_40220(class_6908.field_36514)) {
            food = 0.8;
            stone = 1.6;
            ore = 1.2;
        } else if (biome.method_40220(class_6908.field_36516)) {
            food = 1.4;
            water = 1.4;
        } else if (biome.method_40220(class_6908.field_36517)) {
            food = 1.3;
        } else if (biome.method_40220(class_6908.field_36515)) {
            food = 1.1;
        } else if (biome.method_40220(class_6908.field_37392)) {
            food = 1.0;
            water = 0.5;
        } else if (is(biome, class_1972.field_9451) || is(biome, class_1972.field_9455) || is(biome, class_1972.field_34470)) {
            food = 1.5;
        } else if (is(biome, class_1972.field_9424)) {
            food = 0.2;
            water = 0.1;
            stone = 1.0;
        } else if (is(biome, class_1972.field_9471) || is(biome, class_1972.field_38748)) {
            food = 0.9;
            water = 1.8;
            stone = 0.4;
        } else if (is(biome, class_1972.field_9462)) {
            food = 1.4;
        }
        // A food value of 1.5 becomes 0.9.
        if (biome.comp_349().method_8712() < 0.15) food *= 0.6; // too cold to farm well
        return new double[] {food, water, stone, ore, rare};
    }

    /** Ore and rare ore of the biome at the deep level. */
    static double[] cave(class_6880<class_1959> biome) {
        // Returns ore at index 0 and rare ore at index 1, the order read relies on; the cell
        // reader in CellGround uses the same order. Unlisted biomes get 0.9 and 0.6.
        if (is(biome, class_1972.field_37543)) return new double[] {1.6, 4.0};
        if (is(biome, class_1972.field_28107)) return new double[] {2.2, 1.6};
        if (is(biome, class_1972.field_29218)) return new double[] {1.3, 1.0};
        return new double[] {0.9, 0.6};
    }

    private static boolean is(class_6880<class_1959> biome, class_5321<class_1959> key) {
        return biome.method_40225(key);
    }
}
