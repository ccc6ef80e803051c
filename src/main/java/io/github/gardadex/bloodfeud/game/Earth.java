package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.BloodFeud;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.minecraft.class_156;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

/**
 * Reflective bridge to Earth Platform's cubic world: whether its ground is loaded, warming and
 * surveying its map, and keeping its cubes loaded.
 */
public final class Earth {

    /** Stops using Earth Platform after the first reflective failure, and says so once. */
    private static void fail(Throwable why) {
        // Sticky until reset() clears it, so the warning is logged at most once per reset.
        if (failed) {
            return;
        }
        failed = true;
        BloodFeud.LOG.warn(
                "Blood Feud can't work with this version of Earth Platform, so it builds nothing on the Earth", why);
    }

    private static final class_2960 CUBIC = class_2960.method_60655("earthplatform", "cubic");
    private static final String PACKAGE = "io.earthplatform.minecraft.cubic.";

    private record Api(Method cubesOf, Method cubesAt, Method isLoaded, Method cubeAt, Method columnTops,
            Method blockEntities, Method readyAround, Method generator, Method surfaceY, Method waterY, Method skyTopY,
            Method arrival, Field session, Field sessionServer, Field sessionLanding,
            int minY, int maxY, Method keepAround, Method release,
            int maxWatchRadius, int verticalRadius) {

        /**
         * Any missing required class, field or method throws here; api() turns that into fail().
         */
        static Api find() throws ReflectiveOperationException {
            Class<?> level = type("CubicLevel");
            Class<?> world = type("CubeWorld");
            Class<?> server = type("ServerCubeWorld");
            Class<?> mapGen = type("gen.CubeGenerator");
            Field active = type("play.EarthWorlds").getDeclaredField("session");
            Field owner = active.getType().getDeclaredField("server");
            Field landing = active.getType().getDeclaredField("landing");
            active.setAccessible(true);
            owner.setAccessible(true);
            landing.setAccessible(true);
            return new Api(
                    level.getMethod("of", class_1937.class),
                    level.getMethod("at", class_1937.class, int.class, int.class),
                    world.getMethod("isLoaded", class_2338.class),
                    world.getMethod("cubeAtBlock", int.class, int.class, int.class),
                    world.getMethod("columnTops", int.class, int.class),
                    type("Cube").getMethod("blockEntities"),
                    server.getMethod("readyAround", class_2338.class),
                    server.getMethod("generator"),
                    mapGen.getMethod("surfaceY", int.class, int.class),
                    mapGen.getMethod("waterY", int.class, int.class),
                    mapGen.getMethod("skyTopY", int.class, int.class),
                    mapGen.getMethod("arrival"),
                    active, owner, landing,
                    world.getField("MIN_Y").getInt(null),
                    world.getField("MAX_Y").getInt(null),
                    /* Optional: null where this Earth Platform can't keep ground loaded. */
                    optional(server, "keepAround", Object.class, class_2338.class),
                    optional(server, "release", Object.class),
                    constant("Cubic", "MAX_HORIZONTAL_RADIUS", 12),
                    constant("Cubic", "VERTICAL_RADIUS", 6));
        }

        /**
         * Null when absent, so canKeep() can report that keeping isn't supported.
         */
        private static Method optional(Class<?> type, String name, Class<?>... params) {
            try {
                return type.getMethod(name, params);
            } catch (NoSuchMethodException absent) {
                return null;
            }
        }

        /**
         * The fallbacks, 12 and 6, are the same values watchRadius and watchVertical use without
         * the API.
         */
        private static int constant(String type, String field, int fallback) {
            try {
                return type(type).getField(field).getInt(null);
            } catch (ReflectiveOperationException | RuntimeException absent) {
                return fallback;
            }
        }

        private static Class<?> type(String name) throws ClassNotFoundException {
            // Loaded without running static initializers.
            return Class.forName(PACKAGE + name, false, Earth.class.getClassLoader());
        }
    }

    private static Api api;
    private static boolean failed;

    private Earth() {}

    public static boolean is(class_1937 level) {
        return is(level.method_27983());
    }

    public static boolean is(class_5321<class_1937> dimension) {
        return dimension != null && CUBIC.equals(dimension.method_29177());
    }

    /** Whether a dimension id, as text, names the Earth. */
    static boolean is(String dimension) {
        return CUBIC.toString().equals(dimension);
    }

    /** False only on the Earth when Earth Platform's API can't be found. */
    public static boolean canBuildIn(class_1937 level) {
        return !is(level) || api() != null;
    }

    private static Api api() {
        // After a failure the lookup isn't tried again until reset().
        if (api == null && !failed) {
            try {
                api = Api.find();
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                fail(e);
            }
        }
        // Failed is checked again because a later reflective failure sets it while api stays set.
        return failed ? null : api;
    }

    /** Vanilla's bottom on every other world; the Earth's own when its API is found. */
    public static int bottom(class_1937 level) {
        Api who = is(level) ? api() : null;
        return who == null ? level.method_31607() : who.minY();
    }

    public static int top(class_1937 level) {
        Api who = is(level) ? api() : null;
        // One past maxY, since maxY is itself a usable height (isLoaded accepts y == maxY).
        return who == null ? level.method_31600() : who.maxY() + 1;
    }

    public static boolean isLoaded(class_1937 level, class_2338 pos) {
        if (!is(level)) {
            return true;
        }

        Api who = api();
        if (who == null) {
            // On the Earth, an unusable API means nothing counts as loaded.
            return false;
        }
        if (pos.method_10264() < who.minY() || pos.method_10264() > who.maxY()) {
            return false;
        }

        try {
            Object cube = who.cubesAt().invoke(null, level, pos.method_10263(), pos.method_10260());
            return cube != null && (boolean) who.isLoaded().invoke(cube, pos);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            fail(e);
            return false;
        }
    }

    /** Whether every cube of a block box is loaded; always true off the Earth. */
    public static boolean loaded(class_3218 level, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        if (!is(level)) {
            return true;
        }
        Api who = api();
        if (who == null || minY < who.minY() || maxY > who.maxY()) {
            return false;
        }
        try {
            Object cubes = who.cubesAt().invoke(null, level, minX, minZ);
            // Both corners must resolve to the very same cubes object; a box spanning two of them
            // is never loaded.
            if (cubes == null || who.cubesAt().invoke(null, level, maxX, maxZ) != cubes) {
                return false;
            }
            class_2338.class_2339 pos = new class_2338.class_2339();
            // Shifting floors negatives: minX -5 gives cube -1 and maxX 20 gives cube 1, so cubes
            // -1, 0 and 1 are checked.
            for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
                for (int cy = minY >> 4; cy <= maxY >> 4; cy++) {
                    for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                        // One corner block per cube is enough to ask about that cube.
                        if (!(boolean) who.isLoaded().invoke(cubes, pos.method_10103(cx << 4, cy << 4, cz << 4))) {
                            return false;
                        }
                    }
                }
            }
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            fail(e);
            return false;
        }
    }

    /**
     * Like loaded, but while the box isn't loaded yet it warms the map around it and asks the Earth to
     * ready cubes across it; true only once every cube is loaded.
     */
    public static boolean ready(class_3218 level, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        if (!is(level)) {
            return true;
        }
        Api who = api();
        if (who == null || minY < who.minY() || maxY > who.maxY()) {
            return false;
        }
        try {
            Object cubes = who.cubesAt().invoke(null, level, minX, minZ);
            if (cubes == null || who.cubesAt().invoke(null, level, maxX, maxZ) != cubes) {
                return false;
            }
            class_2338.class_2339 pos = new class_2338.class_2339();
            boolean loaded = true;
            // The loops stop at the first cube that isn't loaded.
            for (int cx = minX >> 4; cx <= maxX >> 4 && loaded; cx++) {
                for (int cy = minY >> 4; cy <= maxY >> 4 && loaded; cy++) {
                    for (int cz = minZ >> 4; cz <= maxZ >> 4 && loaded; cz++) {
                        loaded = (boolean) who.isLoaded().invoke(cubes, pos.method_10103(cx << 4, cy << 4, cz << 4));
                    }
                }
            }
            if (loaded) {
                return true;
            }
            // For cubes 0 to 7 the centres are 1, 4 and 6; each covers itself and its neighbours,
            // so 0 to 7 is covered.
            List<Integer> xs = requestCentres(minX >> 4, maxX >> 4);
            List<Integer> ys = requestCentres(minY >> 4, maxY >> 4);
            List<Integer> zs = requestCentres(minZ >> 4, maxZ >> 4);
            // The map is warmed two cube columns past the outer centres, and no cube is readied
            // until that warming is done.
            if (!warm(who, cubes, xs.get(0) - 2, zs.get(0) - 2,
                    xs.get(xs.size() - 1) + 2, zs.get(zs.size() - 1) + 2)) {
                return false;
            }
            for (int cx : xs) {
                for (int cy : ys) {
                    for (int cz : zs) {
                        who.readyAround().invoke(cubes, new class_2338(cx << 4, cy << 4, cz << 4));
                    }
                }
            }
            // Still false after asking; a later call sees the cubes once they have loaded.
            return false;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            fail(e);
            return false;
        }
    }

    /** Cube coordinates three apart, the last one next to max, whose neighbours cover min to max. */
    private static List<Integer> requestCentres(int min, int max) {
        List<Integer> centres = new ArrayList<>();
        int c = min + 1;
        while (c + 1 < max) {
            centres.add(c);
            c += 3;
        }
        centres.add(Math.max(min + 1, max - 1));
        return centres;
    }

    /* -- engine room ---------------------------------------------------------------------------
     *  Reading and warming the Earth's map data. */

    /** How long a warmed column counts as warm, and how soon a failed warming is tried again. */
    private static final long WARM_NANOS = TimeUnit.SECONDS.toNanos(30);
    private static final long WARM_RETRY_NANOS = TimeUnit.SECONDS.toNanos(5);

    /** Above this many remembered columns, finished old warmings are forgotten. */
    private static final int MAX_WARM_COLUMNS = 4096;

    /** The warming started for each column, keyed by column(cx, cz), for the world in warmWorld. */
    private static final Map<Long, Warm> warmColumns = new HashMap<>();
    private static Object warmWorld;

    private static int mapData(Method probe, Object generator, int x, int z) {
        try {
            return (Integer) probe.invoke(generator, x, z);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No Earth map data at " + x + ", " + z, e);
        }
    }

    private static long column(int cx, int cz) {
        // cz is masked so a negative value doesn't sign-extend over cx: column(1, -1) is
        // 0x00000001FFFFFFFF.
        return (long) cx << 32 | (cz & 0xffffffffL);
    }

    /** A warming job and when it was started. */
    private record Warm(CompletableFuture<Void> data, long since) {}

    /**
     * Ask the Earth to warm, off the main thread; true only when every column is warm and there is
     * nothing to ask for.
     */
    private static boolean warm(Api who, Object cubes, int minCx, int minCz, int maxCx, int maxCz)
            throws ReflectiveOperationException {
        /* Columns warmed for another world don't count here. */
        if (warmWorld != cubes) {
            // Compared by identity; switching worlds forgets every warming.
            warmColumns.clear();
            warmWorld = cubes;
        }

        long now = System.nanoTime();
        boolean warm = true;
        List<int[]> cold = new ArrayList<>();
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                Warm w = warmColumns.get(column(cx, cz));
                if (w == null) {
                    warm = false;
                    cold.add(new int[] {cx, cz});
                } else if (!w.data().isDone()) {
                    /* Already warming it. Do not queue it again, and do not call the region warm. */
                    warm = false;
                } else {
                    // A failed warming never counts as warm; it is queued again after 5 s, a
                    // successful one after 30 s.
                    boolean bad = w.data().isCompletedExceptionally();
                    if (bad) {
                        warm = false;
                    }
                    if (now - w.since() > (bad ? WARM_RETRY_NANOS : WARM_NANOS)) {
                        warm = false;
                        cold.add(new int[] {cx, cz});
                    }
                }
            }
        }
        // Nothing to queue, yet the result can still be false while jobs run or failed ones wait
        // out their retry delay.
        if (cold.isEmpty()) {
            return warm;
        }

        /* Bounds the memory; forgetting a column only means asking again. */
        if (warmColumns.size() > MAX_WARM_COLUMNS) {
            // Only finished warmings older than 5 s go, so pending ones survive and the map can
            // stay above the cap.
            warmColumns.values().removeIf(w -> w.data().isDone() && now - w.since() > WARM_RETRY_NANOS);
        }

        Object generator = who.generator().invoke(cubes);
        // One job warms every cold column, and all of them share its Warm entry.
        CompletableFuture<Void> data = CompletableFuture.runAsync(() -> {
            for (int[] cell : cold) {
                // The 256 blocks of a 16 by 16 column: i & 15 is the x offset, i >> 4 the z
                // offset.
                for (int i = 0; i < 256; i++) {
                    mapData(who.skyTopY(), generator, (cell[0] << 4) + (i & 15), (cell[1] << 4) + (i >> 4));
                }
            }
        }, class_156.method_27958());
        Warm w = new Warm(data, now);
        for (int[] c : cold) {
            warmColumns.put(column(c[0], c[1]), w);
        }
        // Always false here, since every cold column also cleared warm.
        return warm;
    }

    public static CompletableFuture<int[][]> survey(class_3218 level, List<int[]> columns) {
        return survey(level, columns, () -> false);
    }

    /**
     * The surface and water heights of each requested column, read from the Earth's generator off the
     * main thread; null without the API or the Earth. Once cancelled, the future fails with a
     * CancellationException.
     */
    public static CompletableFuture<int[][]> survey(
            class_3218 level, List<int[]> columns, BooleanSupplier cancelled) {
        Api who = api();
        if (who == null) {
            return null;
        }
        try {
            Object cubes = who.cubesOf().invoke(null, level);
            if (cubes == null) {
                return null;
            }
            Object generator = who.generator().invoke(cubes);
            return CompletableFuture.supplyAsync(() -> {
                int[][] out = new int[columns.size()][];
                for (int i = 0; i < out.length; i++) {
                    // Checked before each column, so a cancel takes effect between columns, not
                    // within one.
                    if (cancelled.getAsBoolean()) {
                        throw new CancellationException("survey cancelled");
                    }
                    // Each column is {x, z} in blocks; each result is {surface height, water
                    // height}.
                    int[] c = columns.get(i);
                    out[i] = new int[] {
                        mapData(who.surfaceY(), generator, c[0], c[1]),
                        mapData(who.waterY(), generator, c[0], c[1])
                    };
                }
                return out;
            }, class_156.method_27958());
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            fail(e);
            return null;
        }
    }

    /** Whether Earth Platform has column tops for this column; always true off the Earth. */
    public static boolean knowsHeight(class_1937 level, int x, int z) {
        if (!is(level)) {
            return true;
        }
        Api who = api();
        if (who == null) {
            return false;
        }
        try {
            Object cubes = who.cubesAt().invoke(null, level, x, z);
            return cubes != null && who.columnTops().invoke(cubes, x >> 4, z >> 4) != null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            fail(e);
            return false;
        }
    }

    /**
     * Where players arrive on this Earth: the landing of the session this server runs, otherwise the
     * generator's arrival. The y is always 0.
     */
    public static class_2338 arrival(class_3218 level) {
        Api who = api();
        if (who == null) {
            return null;
        }
        try {
            Object session = who.session().get(null);
            int[] at;
            // Compared by identity with this level's server, so another server's session isn't
            // used.
            if (session != null && who.sessionServer().get(session) == level.method_8503()) {
                at = (int[]) who.sessionLanding().get(session);
            } else {
                Object cubes = who.cubesOf().invoke(null, level);
                at = cubes == null ? null : (int[]) who.arrival().invoke(who.generator().invoke(cubes));
            }
            return at == null ? null : new class_2338(at[0], 0, at[1]);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            fail(e);
            return null;
        }
    }

    /* -- pinned ground -------------------------------------------------------------------------
     *  Keeping the Earth's cubes loaded on behalf of an owner until it lets go. */

    private record Kept(Object cubes, Method release, int tiles) {}

    private static final Map<Object, Kept> kept = new HashMap<>();

    /** The handle of one kept tile of an owner. */
    private record Hold(Object owner, int tile) {}

    /** Whether this Earth supports keeping its cubes loaded. */
    public static boolean canKeep(class_1937 level) {
        Api who = is(level) ? api() : null;
        return who != null && who.keepAround() != null && who.release() != null;
    }

    /**
     * Keep the cubes around a block box loaded under one owner. A second keep under the same owner
     * replaces the first.
     */
    public static boolean keep(class_3218 level, Object owner,
            int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        if (!canKeep(level)) {
            return false;
        }
        Api who = api();
        Object cubes;
        try {
            cubes = who.cubesOf().invoke(null, level);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            fail(e);
            return false;
        }
        if (cubes == null) {
            return false;
        }

        // Any earlier keep under this owner is let go first, so a second keep replaces it.
        release(owner);
        int tile = 0;
        boolean done = false;
        try {
            // The loops run at least once per axis. Centres step 3 cubes sideways and 5 up: cubes
            // 0 to 7 on x give centres 1, 4 and 7.
            for (int cx = (minX >> 4) + 1; ; cx += 3) {
                for (int cy = (minY >> 4) + 1; ; cy += 5) {
                    for (int cz = (minZ >> 4) + 1; ; cz += 3) {
                        /* recorded before the call, so a tile whose keep throws is still released */
                        kept.put(owner, new Kept(cubes, who.release(), tile + 1));
                        // release later rebuilds Hold(owner, i) for every i below tiles to let go
                        // of each tile.
                        who.keepAround().invoke(cubes, new Hold(owner, tile),
                                new class_2338(cx << 4, cy << 4, cz << 4));
                        tile++;
                        if (cz + 1 >= maxZ >> 4) {
                            break;
                        }
                    }
                    if (cy + 3 >= maxY >> 4) {
                        break;
                    }
                }
                if (cx + 1 >= maxX >> 4) {
                    break;
                }
            }
            done = true;
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            fail(e);
            return false;
        } finally {
            /* a failed keep lets go of what it already kept */
            if (!done) {
                // Also removes the owner from kept, so keeps() is false after a failed keep.
                release(owner);
            }
        }
    }

    /** Let go of every tile kept under this owner. */
    public static void release(Object owner) {
        // Removed first; a release that throws is logged, and the remaining tiles are still let go
        // of.
        Kept k = kept.remove(owner);
        if (k == null) {
            return;
        }
        for (int i = 0; i < k.tiles(); i++) {
            try {
                k.release().invoke(k.cubes(), new Hold(owner, i));
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                BloodFeud.LOG.warn("Blood Feud couldn't let go of a kept Earth cube; it goes when the world closes", e);
            }
        }
    }

    /** How many owners keep cubes right now. */
    public static int keptOwners() {
        return kept.size();
    }

    /** Whether this owner keeps cubes. */
    public static boolean keeps(Object owner) {
        return kept.containsKey(owner);
    }

    /** The view distance, kept between 2 and Earth Platform's horizontal radius (12 without the API). */
    public static int watchRadius(class_1937 level, int viewDistance) {
        Api who = is(level) ? api() : null;
        int cap = who == null ? 12 : who.maxWatchRadius();
        // A view distance of 32 gives 12 and 1 gives 2.
        return Math.max(2, Math.min(cap, viewDistance));
    }

    /** Earth Platform's vertical radius, 6 without the API. */
    public static int watchVertical(class_1937 level) {
        Api who = is(level) ? api() : null;
        return who == null ? 6 : who.verticalRadius();
    }

    /** Block entities in the cubes within one chunk sideways and two cubes up or down of a position. */
    static List<class_2586> blockEntitiesAround(class_3218 level, class_2338 at) {
        Api who = api();
        if (who == null) {
            return List.of();
        }
        List<class_2586> found = new ArrayList<>();
        try {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // dx and dz step one chunk, 16 blocks, in each direction.
                    int x = at.method_10263() + dx * 16;
                    int z = at.method_10260() + dz * 16;
                    Object cubes = who.cubesAt().invoke(null, level, x, z);
                    if (cubes == null) {
                        continue;
                    }
                    for (int dy = -2; dy <= 2; dy++) {
                        Object cube = who.cubeAt().invoke(cubes, x, at.method_10264() + dy * 16, z);
                        if (cube == null) {
                            continue;
                        }
                        for (Object be : ((Map<?, ?>) who.blockEntities().invoke(cube)).values()) {
                            found.add((class_2586) be);
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // On failure, the block entities found so far are still returned.
            fail(e);
        }
        return found;
    }

    static void reset() {
        // Clearing both lets the next call look up the API again.
        api = null;
        failed = false;
        // Iterates a copy because release removes from kept; each Kept carries its own release
        // method, so this works with api cleared.
        for (Object owner : new ArrayList<>(kept.keySet())) {
            release(owner);
        }
        warmColumns.clear();
        warmWorld = null;
    }

    /** The server is stopping: forget the warmings and let go of everything kept. */
    static void stopped() {
        warmColumns.clear();
        warmWorld = null;
        for (Object owner : new ArrayList<>(kept.keySet())) {
            release(owner);
        }
    }
}
