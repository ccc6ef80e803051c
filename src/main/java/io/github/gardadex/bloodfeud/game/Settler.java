package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.BloodFeud;
import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.game.camp.SiteFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.IntBinaryOperator;

import net.minecraft.class_156;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

/**
 * Where packs make their homes. A settling pack's candidate homes are surveyed
 * off the server thread and judged back on it; if none of them will do, the
 * pack settles where it formed.
 */
final class Settler {

    /** Candidate homes surveyed for each settling pack. */
    static final int CANDIDATES = 12;

    /**
     * Offset of the ring sampled around each candidate's centre, because a home
     * needs ground under its walls, not one column of it.
     */
    static final int SPREAD = 10;

    /** Height difference (blocks) across the footprint that still counts as level ground. */
    static final int MAX_SLOPE = 8;

    /** How long a survey may run before the pack gives up and settles where it formed. */
    static final long TIMEOUT_TICKS = 20 * 60;

    /** Half-width of a home's hold, checked against the world border and other packs. */
    static final int HOLD = SiteFinder.HOME_HOLD;

    /** A pack's survey in flight: its candidates, the ground being read, and when it started. */
    private record Survey(List<int[]> candidates, CompletableFuture<int[][]> ground, AtomicBoolean cancelled,
            long startedAt) {
        /**
         * The flag is set first because cancel(false) does not interrupt a task already running;
         * the worker reads the flag before each column and stops there.
         */
        void cancel() {
            cancelled.set(true);
            ground.cancel(false);
        }
    }

    /** Survey column kinds, read from the generator and judged on the server thread. */
    static final int DRY = 0, WET = 1, VOID = 2;

    /**
     * One survey per pack id. An entry leaves when its pack settles, falls back, stops settling or
     * is no longer found.
     */
    private final Map<UUID, Survey> surveys = new HashMap<>();

    /** Offsets sampled around a candidate; see {@link #SPREAD}. */
    static final int[][] SAMPLES = {
            {0, 0}, {SPREAD, 0}, {-SPREAD, 0}, {0, SPREAD}, {0, -SPREAD},
            {SPREAD, SPREAD}, {-SPREAD, SPREAD}, {SPREAD, -SPREAD}, {-SPREAD, -SPREAD}};

    /**
     * Keeps every settling pack's survey running and settles each pack whose
     * ground has been read, or that cannot be surveyed. Returns whether any pack
     * settled.
     *
     * @param levels this world's live levels
     * @param gameTime the level's game time, for survey timeouts
     */
    boolean tick(Function<String, class_3218> levels, Feud feud, long gameTime) {
        // Surveys of packs that are no longer settling are moot.
        Iterator<Map.Entry<UUID, Survey>> it = surveys.entrySet().iterator();
        // Stale surveys are cancelled before any new ones start, so a pack that stops settling
        // never keeps background work going.
        while (it.hasNext()) {
            var e = it.next();
            Pack p = feud.pack(e.getKey());
            if (p == null || !p.settling) {
                e.getValue().cancel();
                it.remove();
            }
        }
        boolean changed = false;
        // Iterates a copy, so the loop does not depend on the pack map staying unchanged while
        // packs settle.
        for (Pack p : new ArrayList<>(feud.packs.values())) {
            if (!p.settling) continue;
            class_3218 level = levels.apply(p.dimension);
            Survey s = surveys.get(p.id);
            if (s == null) {
                List<int[]> candidates = feud.homeCandidates(p, CANDIDATES);
                AtomicBoolean cancelled = new AtomicBoolean();
                CompletableFuture<int[][]> ground = level == null ? null : survey(level, candidates, cancelled);
                if (ground == null) {
                    // No level to home in, or a level whose ground isn't surveyed.
                    changed |= fallBack(feud, p, level == null
                            ? "its dimension is gone"
                            : "this dimension's ground can't be read");
                    continue;
                }
                // A new survey is only started on this tick; it is judged on a later tick, once
                // its future is done.
                surveys.put(p.id, new Survey(candidates, ground, cancelled, gameTime));
            } else if (!s.ground.isDone()) {
                // The bound is strict: with TIMEOUT_TICKS = 1200 and a start at tick 5000, the
                // pack falls back at tick 6201, about a minute at 20 ticks a second.
                if (gameTime - s.startedAt > TIMEOUT_TICKS) {
                    s.cancel();
                    surveys.remove(p.id);
                    changed |= fallBack(feud, p, "its ground couldn't be read in time");
                }
            } else {
                surveys.remove(p.id);
                // join() runs only after the exceptional and cancelled cases are ruled out, so it
                // cannot throw here.
                int[][] ground = s.ground.isCompletedExceptionally() || s.ground.isCancelled() ? null : s.ground.join();
                // The level may have gone since the survey started.
                if (ground == null || level == null) {
                    changed |= fallBack(feud, p, "its ground couldn't be read");
                    continue;
                }
                Choice c = choose(feud, p, s.candidates, ground, inside(level), (x, z) -> nearSpawn(level, x, z) ? 1 : 0);
                if (c.pick() == null) {
                    changed |= fallBack(feud, p, c.why());
                } else {
                    // A chosen site has no reason, so nothing is appended to the log line.
                    changed |= settle(feud, p, c.pick()[0], c.pick()[1], null);
                }
            }
        }
        return changed;
    }

    void clear() {
        // Cancels in-flight surveys so their background loops stop at the next column.
        for (Survey s : surveys.values()) s.cancel();
        surveys.clear();
    }

    /** Settle where the pack formed. */
    static boolean fallBack(Feud feud, Pack p, String why) {
        return settle(feud, p, p.settleFromX, p.settleFromZ, why + "; it settles where it formed");
    }

    private static boolean settle(Feud feud, Pack p, int x, int z, String why) {
        feud.settle(p, x, z);
        // The logged distance is straight-line and rounded: formed at (0, 0) and homed at (30, 40)
        // logs 50. A fallback always logs 0.
        BloodFeud.LOG.info("Blood Feud: {} withdrew {} blocks from where it formed ({}, {}) and made its home at ({}, {}){}",
                p.title(), Math.round(Math.hypot(x - p.settleFromX, z - p.settleFromZ)),
                p.settleFromX, p.settleFromZ, x, z, why == null ? "" : " (" + why + ")");
        return true;
    }

    /** Inside the level's world border, the hold footprint included. */
    static IntBinaryOperator inside(class_3218 level) {
        return (x, z) -> {
            var border = level.method_8621();
            // The border is an axis-aligned box, so two opposite corners inside it put the whole
            // hold square inside.
            return border.method_35317(x - HOLD, z - HOLD)
                    && border.method_35317(x + HOLD, z + HOLD) ? 1 : 0;
        };
    }

    /**
     * The server-thread half of settling: walk the surveyed candidates and take
     * the first whose footprint is dry and level, inside the border, away from
     * spawn, and that no other pack holds.
     *
     * @param inside whether a column is within the world border
     * @param nearSpawn 0 if the column is fine for a home, otherwise too close
     *            to the world spawn
     */
    static Choice choose(Feud feud, Pack pack, List<int[]> candidates, int[][] ground,
            IntBinaryOperator inside, IntBinaryOperator nearSpawn) {
        int wet = 0, voids = 0, steep = 0, border = 0, spawn = 0, held = 0;
        for (int i = 0; i < candidates.size(); i++) {
            int[] c = candidates.get(i);
            // Candidate i owns SAMPLES.length consecutive ground entries. With 9 samples,
            // candidate 2 reads entries 18 to 26.
            int first = i * SAMPLES.length;
            // Checks run from ground to border, spawn and held. A rejected candidate is counted
            // only under the first check it fails.
            if (!dryAndLevel(ground, first)) {
                // Void outranks water. A footprint with an unread (null) sample and otherwise dry
                // ground is counted as too steep.
                if (anyKind(ground, first, VOID)) voids++;
                else if (anyKind(ground, first, WET)) wet++;
                else steep++;
                continue;
            }
            if (inside.applyAsInt(c[0], c[1]) == 0) { border++; continue; }
            if (nearSpawn.applyAsInt(c[0], c[1]) != 0) { spawn++; continue; }
            if (heldByAnother(feud, pack, c[0], c[1])) { held++; continue; }
            // The first candidate that passes wins, so the order from homeCandidates is the order
            // of preference.
            return new Choice(c, null);
        }
        List<String> why = new ArrayList<>();
        if (border > 0) why.add(border + " outside the world border");
        if (wet > 0) why.add(wet + " under water");
        if (voids > 0) why.add(voids + " over the void");
        if (steep > 0) why.add(steep + " too steep");
        if (spawn > 0) why.add(spawn + " too near spawn");
        if (held > 0) why.add(held + " on ground another pack holds");
        // With no candidates at all, this reports "none of its 0 places" with an empty list of
        // reasons.
        return new Choice(null, "none of its " + candidates.size() + " places would do: " + String.join(", ", why));
    }

    /** The outcome of {@link #choose}: a picked column, or why none could be. */
    record Choice(int[] pick, String why) {
    }

    private static boolean anyKind(int[][] ground, int first, int kind) {
        for (int i = 0; i < SAMPLES.length; i++) if (ground[first + i] != null && ground[first + i][1] == kind) return true;
        return false;
    }

    /** Whether another pack's reservation overlaps the candidate hold ({@link SiteFinder}'s test). */
    static boolean heldByAnother(Feud feud, Pack pack, int x, int z) {
        return SiteFinder.overlapsAny(SiteFinder.heldByOthers(feud, pack), x - HOLD, z - HOLD, x + HOLD, z + HOLD);
    }

    /**
     * Whether a column is too close to the world spawn for a home; never on an
     * Earth level whose arrival isn't known yet.
     */
    private static boolean nearSpawn(class_3218 level, int x, int z) {
        // Spawn never rules out a site on an Earth level until its arrival is known.
        if (Earth.is(level) && Earth.arrival(level) == null) return false;
        return SiteFinder.tooCloseToWorldSpawn(level, x, z);
    }

    /**
     * Every sampled column dry and within {@link #MAX_SLOPE} of the others, read
     * off a {@link #survey} block: {height, kind} per column.
     */
    static boolean dryAndLevel(int[][] ground, int first) {
        // Each sample must be present and DRY. Heights 64 to 72 pass (a slope of 8), and 64 to 73
        // fail.
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int i = 0; i < SAMPLES.length; i++) {
            int[] g = ground[first + i];
            if (g == null || g[1] != DRY) return false;
            min = Math.min(min, g[0]);
            max = Math.max(max, g[0]);
        }
        return max - min <= MAX_SLOPE;
    }

    /**
     * Reads ground for every candidate's footprint: each candidate expands to
     * {@link #SAMPLES} columns in order, and each comes back as [ground y, kind].
     * Work off the server thread stops once {@code cancelled} is set. Null when
     * the level's ground can't be surveyed.
     */
    static CompletableFuture<int[][]> survey(class_3218 level, List<int[]> candidates, AtomicBoolean cancelled) {
        List<int[]> columns = new ArrayList<>();
        // Columns are candidate-major, in SAMPLES order, matching the indexing in choose. 12
        // candidates give 108 columns.
        for (int[] c : candidates) for (int[] s : SAMPLES) columns.add(new int[]{c[0] + s[0], c[1] + s[1]});
        if (Earth.is(level)) {
            CompletableFuture<int[][]> heights = Earth.survey(level, columns, cancelled::get);
            if (heights == null) return null;
            int floor = Earth.bottom(level);
            return heights.thenApply(h -> {
                int[][] out = new int[h.length][];
                for (int i = 0; i < h.length; i++) out[i] = new int[]{h[i][0], kind(h[i][0], h[i][1], floor)};
                return out;
            });
        }
        // Dimensions of this type aren't surveyed; the caller settles the pack where it formed.
        if (level.method_8597().comp_643()) return null;
        // The generator, random and floor are read here on the calling thread; the async task uses
        // only these captured values.
        var generator = level.method_14178().method_12129();
        var random = level.method_14178().method_41248();
        int floor = level.method_31607();
        return CompletableFuture.supplyAsync(() -> {
            int[][] out = new int[columns.size()][];
            for (int i = 0; i < out.length; i++) {
                // Throwing completes the future exceptionally, and tick treats that as ground that
                // couldn't be read.
                if (cancelled.get()) throw new CancellationException();
                int x = columns.get(i)[0], z = columns.get(i)[1];
                int ground = generator.method_16397(x, z, class_2902.class_2903.field_13195, level, random);
                int surface = generator.method_16397(x, z, class_2902.class_2903.field_13194, level, random);
                // At or below the floor is void; a surface above the ground is water.
                out[i] = new int[]{ground, ground <= floor && surface <= floor ? VOID
                        : surface > ground ? WET : DRY};
            }
            return out;
        }, class_156.method_18349());
    }

    /**
     * Water at or above the ground counts as wet: ground 62 with water 63 is WET. Ground at or
     * below the floor is VOID, whatever the water.
     */
    static int kind(int ground, int water, int floor) {
        if (ground <= floor) return VOID;
        return water >= ground ? WET : DRY;
    }

    /** Surveys in flight. */
    int running() {
        return surveys.size();
    }
}
