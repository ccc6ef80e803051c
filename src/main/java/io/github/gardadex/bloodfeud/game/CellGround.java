package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.BloodFeud;
import io.github.gardadex.bloodfeud.feud.Worksite;
import io.github.gardadex.bloodfeud.feud.strategy.Resource;
import io.github.gardadex.bloodfeud.feud.strategy.Terrain;
import io.github.gardadex.bloodfeud.feud.territory.Territory;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_1972;
import net.minecraft.class_3218;
import net.minecraft.class_6544;
import net.minecraft.class_6880;
import net.minecraft.class_6908;

/**
 * What each 16-block cell of land yields, costs to cross and suits, read from the biome and climate at the cell's
 * middle on a single reader thread. {@link #cell} answers from what was read and otherwise queues the cell and
 * returns null.
 */
final class CellGround implements Territory.Ground {

    private static final int MAX_CACHED = 200_000;
    /** Most cells waiting to be read per dimension. */
    private static final int MAX_WAITING = 20_000;

    /** Finds a world's running level by its dimension's id. */
    private final Function<String, class_3218> levels;
    /** Answers per dimension, keyed by the cell coordinate packed by {@link Territory#key}. */
    private final Map<String, Map<Long, Territory.CellInfo>> known = new ConcurrentHashMap<>();
    /** What draining cost. */
    final AtomicLong read = new AtomicLong();
    final AtomicLong readNanos = new AtomicLong();
    /** What was ever asked for. */
    final AtomicLong asked = new AtomicLong();

    private static final ExecutorService READER = Executors.newSingleThreadExecutor(r -> {
        var t = new Thread(r, "Blood Feud land reader");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    });

    CellGround(Function<String, class_3218> levels) {
        this.levels = levels;
    }

    /** What a {@link #cell} read needs, gathered once per dimension. */
    private record Context(class_1966 source, class_6544.class_6552 sampler, int sea, int deep, boolean surfaceWorld) {
    }

    private final Map<String, Context> contexts = new ConcurrentHashMap<>();
    private final Map<String, Set<Long>> waitingCells = new ConcurrentHashMap<>();
    /** Filled by the askers, emptied by the reader. */
    private final ConcurrentLinkedQueue<Object[]> todo = new ConcurrentLinkedQueue<>();
    private final AtomicBoolean draining = new AtomicBoolean();

    @Override
    public Territory.CellInfo cell(String dimension, int cx, int cz) {
        var m = known.get(dimension);
        long k = Territory.key(cx, cz);
        var info = m == null ? null : m.get(k);
        if (info != null) return info;
        var ctx = contexts.get(dimension);
        if (ctx == null) {
            var level = levels.apply(dimension);
            if (level == null) return null; // not loaded on this server
            int floor = level.method_31607();
            ctx = new Context(level.method_14178().method_12129().method_12098(),
                level.method_14178().method_41248().method_42371(), level.method_8615(),
                floor < 0 ? Math.max(floor + 16, -40) : Integer.MIN_VALUE,
                !level.method_8597().comp_643() && !Earth.is(level));
            contexts.put(dimension, ctx);
        }
        // Queue each cell once, and only while the waiting set has room.
        var w = waitingCells.computeIfAbsent(dimension, d -> ConcurrentHashMap.newKeySet());
        // An ask is dropped when the cell is already queued or the dimension has MAX_WAITING cells
        // waiting. It returns null and is queued again on a later ask once there is room.
        if (w.size() >= MAX_WAITING || !w.add(k)) return null;
        asked.incrementAndGet();
        todo.add(new Object[] {dimension, k});
        // Only the asker that flips the flag schedules a drain, so at most one drain task is
        // queued or running.
        if (draining.compareAndSet(false, true)) READER.execute(this::drain);
        return null;
    }

    /** Reads queued cells until the queue is empty. */
    private void drain() {
        try {
            Object[] job;
            while ((job = todo.poll()) != null) {
                String dimension = (String) job[0];
                long k = (Long) job[1];
                long t0 = System.nanoTime();
                try {
                    // A context is always present here, since cell() stores it before queuing.
                    var c = contexts.get(dimension);
                    var got = read(c.source(), c.sampler(), Territory.cx(k), Territory.cz(k), c.sea(), c.deep(), c.surfaceWorld());
                    var into = known.computeIfAbsent(dimension, d -> new ConcurrentHashMap<>());
                    // A dimension's answers are dropped wholesale once they exceed MAX_CACHED.
                    if (into.size() > MAX_CACHED) into.clear();
                    into.put(k, got);
                    read.incrementAndGet();
                } catch (RuntimeException e) {
                    // The cell stays unknown and is queued again when next asked for.
                    BloodFeud.LOG.debug("Blood Feud: couldn't read the land at {} {}: {}", dimension, k, e.toString());
                } finally {
                    readNanos.addAndGet(System.nanoTime() - t0);
                    var w = waitingCells.get(dimension);
                    // The cell leaves the waiting set whether or not the read succeeded, so a
                    // failed cell can be queued again.
                    if (w != null) w.remove(k);
                }
            }
        } finally {
            // The flag must drop before the queue is checked again. An ask enqueued after the last
            // poll saw the flag still set and scheduled nothing.
            draining.set(false);
            // Asks landed while it was standing down and still owe an answer.
            if (!todo.isEmpty() && draining.compareAndSet(false, true)) READER.execute(this::drain);
        }
    }

    /** Asks not yet answered. */
    int waiting() {
        int n = 0;
        for (var w : waitingCells.values()) n += w.size();
        return n;
    }

    /** Cells whose land is known, whatever it holds. */
    int known() { int n = 0; for (var m : known.values()) n += m.size(); return n; }

    /** Forget what was read. */
    void clear() { known.clear(); }

    static Territory.CellInfo read(class_1966 source, class_6544.class_6552 sampler, int cx, int cz, int sea, int deep, boolean surfaceWorld) {
        // The cell's middle block.
        int x = cx * 16 + 8;
        int z = cz * 16 + 8;
        // The biome is read at sea level in the cell's middle column.
        var biome = source.method_38109(x >> 2, sea >> 2, z >> 2, sampler);
        double[] gives = BiomeTerrain.surface(biome);
        if (deep != Integer.MIN_VALUE) {
            var c = BiomeTerrain.cave(source.method_38109(x >> 2, deep >> 2, z >> 2, sampler));
            gives[Resource.ORE.ordinal()] = 0.5 * gives[Resource.ORE.ordinal()] + 0.5 * c[0];
            gives[Resource.RARE_ORE.ordinal()] = 0.5 * gives[Resource.RARE_ORE.ordinal()] + 0.5 * c[1];
        }
        // Scaled the same way as BiomeTerrain.read, so a factor of 1.0 yields the average.
        for (int r = 0; r < gives.length; r++) gives[r] *= Terrain.AVERAGE[r];
        double cost = biomeCost(biome);
        // Impassable cells carry no suits.
        if (cost == Double.POSITIVE_INFINITY) return new Territory.CellInfo(cost, gives); // impassable
        // Outside surface worlds, suits are figured as if the ground were flat.
        if (!surfaceWorld) return new Territory.CellInfo(cost, gives, suits(biome, 0)); // no relief read here
        var t = sampler.method_40444(x >> 2, sea >> 2, z >> 2);
        double continental = class_6544.method_38666(t.comp_114());
        double erosion = class_6544.method_38666(t.comp_115());
        double weird = class_6544.method_38666(t.comp_117());
        // This folds weirdness into a peak value: |weird| of 2/3 gives 1, weird of 1 gives 0, and
        // weird of 0 gives -1.
        double peaks = -(Math.abs(Math.abs(weird) - 0.6666666666666666) - 0.3333333333333333) * 3.0;
        // Far out at sea is impassable; nearer the coast is costly to cross.
        if (continental < -0.455) return new Territory.CellInfo(Double.POSITIVE_INFINITY, gives);
        boolean atSea = continental < -0.19;
        if (atSea) cost = Math.max(cost, 6.0);
        // Erosion at or above -0.2 adds nothing; erosion of -0.6 adds (0.6 - 0.2) × 1.5 = 0.6.
        double rugged = Math.max(0, -erosion - 0.2) * 1.5;
        // Ridges count only inland (continentalness above -0.11), and only where peaks exceed 0.4:
        // peaks of 1 add 1.5.
        double ridges = continental > -0.11 && peaks > 0.4 ? (peaks - 0.4) * 2.5 : 0;
        // For example, a base cost of 1.0 with 0.6 ruggedness and 1.5 for ridges becomes 3.1.
        cost *= 1 + rugged + ridges;
        double[] suits = suits(biome, rugged + ridges);
        // Water at sea fishes at least this well.
        if (atSea && !biome.method_40220(class_6908.field_36509)) {
            // Biomes in the tag tested above keep their own, lower fishery value.
            suits[Worksite.Kind.FISHERY.ordinal()] = Math.max(suits[Worksite.Kind.FISHERY.ordinal()], 0.8);
        }
        return new Territory.CellInfo(cost, gives, suits);
    }

    /**
     * What the ground is worth for each way of working it (farm, pen, fishery, timber), scaled down where the relief
     * is too rough to work easily.
     */
    static double[] suits(class_6880<class_1959> biome, double rough) {
        // The values are returned in Worksite.Kind order (farm, pen, fishery, timber), and callers
        // index them by ordinal.
        double farm = 0, pen = 0, fish = 0;
        // The first matching branch wins; a biome matching none gets zero for farm, pen and
        // fishery.
        if (biome.method_40220(class_6908.field_36518)) {
            if (biome.method_40225(class_1972.field_9461) || biome.method_40225(class_1972.field_22076)) {
                farm = 0.8;
            } else if (biome.method_40225(class_1972.field_22077) || biome.method_40225(class_1972.field_22075)) {
                farm = 0.3;
            }
        } else if (!biome.method_40220(class_6908.field_37394)) {
            if (biome.method_40220(class_6908.field_36511)) {
                fish = biome.method_40225(class_1972.field_9463) ? 0.7 : 1.2;
                farm = 0.4;
            } else if (biome.method_40220(class_6908.field_36510)) {
                fish = 1.0;
            } else if (biome.method_40220(class_6908.field_36509)) {
                fish = biome.method_40225(class_1972.field_9435) ? 0.4 : 0.8;
            } else if (biome.method_40225(class_1972.field_38748)) {
                fish = 0.9;
            } else if (biome.method_40225(class_1972.field_9471)) {
                fish = 0.8;
                farm = 0.3;
            } else if (biome.method_40225(class_1972.field_9451) || biome.method_40225(class_1972.field_9455)
                    || biome.method_40225(class_1972.field_34470)) {
                farm = 1.3;
                pen = 1.3;
            } else if (biome.method_40220(class_6908.field_37392)) {
                farm = biome.method_40225(class_1972.field_9449) ? 1.0 : 0.7;
                pen = 1.1;
            } else if (biome.method_40225(class_1972.field_35116) || biome.method_40225(class_1972.field_35111)) {
                pen = 1.0;
                farm = 0.3;
            } else if (biome.method_40225(class_1972.field_35117)) {
                farm = 0.3;
                pen = 0.6;
            } else if (biome.method_40225(class_1972.field_35118)) {
                farm = 0.7;
                pen = 0.3;
            } else if (biome.method_40220(class_6908.field_36516)) {
                farm = 0.4;
            } else if (biome.method_40220(class_6908.field_36517) || biome.method_40225(class_1972.field_42720)) {
                farm = biome.method_40225(class_1972.field_9475) ? 0.3 : 0.7;
                pen = 0.5;
            } else if (biome.method_40220(class_6908.field_36515)) {
                farm = 0.5;
                pen = 0.5;
            }
        }
        // Rough ground still yields a little.
        double smooth = Math.max(0.1, 1.0 - rough);
        double wood = BiomeTerrain.wood(biome);
        // Pens suffer less from rough ground than farms do.
        return new double[] {
                farm * smooth,
                pen * Math.max(0.3, 1.0 - 0.6 * rough),
                fish,
                // Timber counts only where it is worth felling.
                wood >= 0.9 ? wood : 0,
        };
    }

    /** What crossing a biome costs before relief; infinite where it can't be crossed. */
    static double biomeCost(class_6880<class_1959> biome) {
        // The first match wins, so a biome in several tags gets the cost of the earliest one
        // tested.
        if (biome.method_40220(class_6908.field_36508)) return Double.POSITIVE_INFINITY;
        if (biome.method_40220(class_6908.field_36509)) return 6.0;
        if (biome.method_40220(class_6908.field_36511)) return 3.0;
        if (biome.method_40220(class_6908.field_36512)) return 3.0;
        if (biome.method_40220(class_6908.field_36516) || biome.method_40225(class_1972.field_9471)
                || biome.method_40225(class_1972.field_38748)) return 1.6;
        if (biome.method_40225(class_1972.field_9475)) return 1.5;
        if (biome.method_40220(class_6908.field_36514) || biome.method_40220(class_6908.field_36515)
                || biome.method_40220(class_6908.field_36517)) return 1.2;
        if (biome.method_40220(class_6908.field_36518)) return biome.method_40225(class_1972.field_23859) ? 2.5 : 1.4;
        return 1.0;
    }

}
