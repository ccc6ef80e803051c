/*
 * Chooses and checks ground for pack settlements. It covers chunk-load checks, a spiral search
 * around a pack's home, surface-height probing, flatness sampling, and block scans that decide
 * whether a spot holds someone else's build. findAutoSite drives the search: each spiral offset
 * must have its footprint loaded and must not overlap ground held by other packs or abandoned
 * sites before evaluateAutoCandidate runs the costlier checks, cheapest first. The pack's
 * siteSearchOffset is shared state: a failed search stores where the next one resumes, and a
 * success resets it to zero. The Owned set lets the zone and build scans excuse blocks the
 * settlement placed itself.
 */
package io.github.gardadex.bloodfeud.game.camp;

import io.github.gardadex.bloodfeud.BloodFeud;
import io.github.gardadex.bloodfeud.feud.Family;
import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.SettlementTier;
import io.github.gardadex.bloodfeud.game.Earth;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1263;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2260;
import net.minecraft.class_2315;
import net.minecraft.class_2336;
import net.minecraft.class_2338;
import net.minecraft.class_2363;
import net.minecraft.class_2377;
import net.minecraft.class_2387;
import net.minecraft.class_2404;
import net.minecraft.class_243;
import net.minecraft.class_2480;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3708;
import net.minecraft.class_3715;
import net.minecraft.class_4739;
import net.minecraft.class_7714;
import net.minecraft.class_7923;
import net.minecraft.class_8168;
import net.minecraft.class_8886;

/** Finds safe, loaded, relatively flat ground for Pack settlements. */
public final class SiteFinder {
    /**
     * Largest allowed gap between the highest and lowest surface heights among the centre and core
     * samples; a gap of 9 rejects the candidate.
     */
    static final int MAX_CLIFF_SPREAD = 8;
    /**
     * Caps the ring used for the strict flatness test; footprints wider than this also get the
     * looser outer-ring height check.
     */
    static final int CORE_RADIUS = 9;
    /**
     * Horizontal margin added beyond the footprint radius for the box that isSiteReady and
     * isSiteLoaded hand to Earth.
     */
    static final int SITE_SIDE_MARGIN = 5;
    /**
     * Depth below the origin Y covered by that box; SITE_UP is the matching height above it.
     */
    static final int SITE_DOWN = 20;
    static final int SITE_UP = 24;
    /**
     * On Earth levels, findSurfaceY scans at most this many blocks below the height-map top, and
     * not below minY.
     */
    private static final int EARTH_SURFACE_REACH = 256;
    /**
     * Farthest spiral offset on each axis; diagonal offsets reach 36 on both axes at once.
     */
    public static final int MAX_SPIRAL_RADIUS = 36;
    /**
     * Half-width of the square held around the home of a pack that has no site yet but has
     * retreatHome set. It equals a stronghold's reserved half-width (radius + 3) placed at the
     * farthest spiral offset on an axis.
     */
    public static final int HOME_HOLD = SettlementTier.STRONGHOLD.radius + 3 + MAX_SPIRAL_RADIUS;
    /**
     * Gap between spiral rings; with a 36 reach this gives six rings at 6, 12, 18, 24, 30 and 36.
     */
    private static final int SPIRAL_STEP = 6;
    /**
     * Cap on full evaluations per findAutoSite call; offsets skipped for unloaded footprints or
     * claims don't count toward it.
     */
    private static final int MAX_CANDIDATES_PER_ATTEMPT = 8;

    /**
     * Built once: the centre plus 6 rings of 8 points gives 49 offsets, stored in an unmodifiable
     * list.
     */
    static final List<int[]> SPIRAL_OFFSETS = buildSpiralOffsets();

    /**
     * Chosen settlement spot: origin is the surface position at the centre. facing is 0 to 3,
     * taken from the pack id hash in findAutoSite and from the look direction in findCommandSite.
     */
    public record Site(class_2338 origin, int facing) {
    }

    private SiteFinder() {
    }

    /**
     * Lists the centre first, then each ring from nearest to farthest: the four axis points, then
     * the four diagonals. A search that walks the list in order therefore tries nearby ground
     * first.
     */
    private static List<int[]> buildSpiralOffsets() {
        List<int[]> list = new ArrayList<>();
        list.add(new int[]{0, 0});
        for (int dist = SPIRAL_STEP; dist <= MAX_SPIRAL_RADIUS; dist += SPIRAL_STEP) {
            list.add(new int[]{dist, 0});
            list.add(new int[]{-dist, 0});
            list.add(new int[]{0, dist});
            list.add(new int[]{0, -dist});
            list.add(new int[]{dist, dist});
            list.add(new int[]{-dist, dist});
            list.add(new int[]{dist, -dist});
            list.add(new int[]{-dist, -dist});
        }
        return List.copyOf(list);
    }

    /**
     * A chunk counts as ready only when the level's chunk lookup returns a non-null chunk for
     * these chunk coordinates.
     */
    public static boolean isChunkReady(class_3218 level, int chunkX, int chunkZ) {
        return level.method_14178().method_21730(chunkX, chunkZ) != null;
    }

    /**
     * CampBlueprint.chunkBounds turns the block bounds into inclusive chunk ranges, read here as
     * [minX, minZ, maxX, maxZ]. The loop returns false at the first chunk that is not ready.
     */
    public static boolean areBoundsLoaded(class_3218 level, int minX, int minZ, int maxX, int maxZ) {
        int[] b = CampBlueprint.chunkBounds(minX, minZ, maxX, maxZ);
        for (int chunkX = b[0]; chunkX <= b[2]; chunkX++) {
            for (int chunkZ = b[1]; chunkZ <= b[3]; chunkZ++) {
                if (!isChunkReady(level, chunkX, chunkZ)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Footprint chunks are checked first, then Earth.ready over the margin box. Example: radius 10
     * at (100, 64, 200) gives reach 15, so the box is x 85..115, y 44..88, z 185..215.
     */
    public static boolean isSiteReady(class_3218 level, class_2338 origin, int radius) {
        if (!isFootprintLoaded(level, origin.method_10263(), origin.method_10260(), radius)) {
            return false;
        }
        int reach = radius + SITE_SIDE_MARGIN;
        return Earth.ready(level, origin.method_10263() - reach, origin.method_10264() - SITE_DOWN,
                            origin.method_10260() - reach, origin.method_10263() + reach, origin.method_10264() + SITE_UP,
                            origin.method_10260() + reach);
    }

    /**
     * Same box and order as isSiteReady; only the Earth query differs.
     */
    public static boolean isSiteLoaded(class_3218 level, class_2338 origin, int radius) {
        if (!isFootprintLoaded(level, origin.method_10263(), origin.method_10260(), radius)) {
            return false;
        }
        int reach = radius + SITE_SIDE_MARGIN;
        return Earth.loaded(level, origin.method_10263() - reach, origin.method_10264() - SITE_DOWN,
                origin.method_10260() - reach, origin.method_10263() + reach, origin.method_10264() + SITE_UP,
                origin.method_10260() + reach);
    }

    /**
     * Only Earth levels can wait for ground; on any other level this returns false whatever the
     * chunk state.
     */
    public static boolean isWaitingForGround(class_3218 level, class_2338 origin, int radius) {
        return Earth.is(level) && !isSiteReady(level, origin, radius);
    }

    /**
     * Same walk as areBoundsLoaded, but the chunk ranges come from
     * CampBlueprint.footprintChunkBounds for a centre and radius.
     */
    public static boolean isFootprintLoaded(class_3218 level, int cx, int cz, int radius) {
        int[] b = CampBlueprint.footprintChunkBounds(cx, cz, radius);
        for (int chunkX = b[0]; chunkX <= b[2]; chunkX++) {
            for (int chunkZ = b[1]; chunkZ <= b[3]; chunkZ++) {
                if (!isChunkReady(level, chunkX, chunkZ)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Spirals outward for free ground to raise (or re-seat) this pack's settlement. */
    public static Site findAutoSite(class_3218 level, Pack pack, SettlementTier tier) {
        // A null feud makes claimedByAnother return false, so only ground, spawn distance and
        // builds decide.
        return findAutoSite(level, pack, tier, null);
    }

    /// Feud-aware overload: also skips spots whose footprint would touch another
    /// settlement's territory (see heldByOthers) or an abandoned site.
    public static Site findAutoSite(class_3218 level, Pack pack, SettlementTier tier, Feud feud) {
        // The search radius is never below CAMP's radius, and a null tier falls back to it.
        int radius = Math.max(SettlementTier.CAMP.radius, tier == null ? SettlementTier.CAMP.radius : tier.radius);
        // floorMod keeps the facing in 0..3 even for a negative hash, so a given pack id always
        // gets the same facing.
        int facing = Math.floorMod(pack.id.hashCode(), 4);
        int baseX = pack.homeX;
        int baseZ = pack.homeZ;
        int total = SPIRAL_OFFSETS.size();
        // floorMod also keeps a stored offset that is negative or too large inside 0..48.
        int start = Math.floorMod(pack.siteSearchOffset, total);
        int evaluated = 0;
        int scanned = 0;

        // The walk wraps around the list. It stops after every offset has been visited once or
        // after 8 full evaluations, whichever comes first.
        for (int i = 0; i < total && evaluated < MAX_CANDIDATES_PER_ATTEMPT; i++) {
            int idx = (start + i) % total;
            int[] off = SPIRAL_OFFSETS.get(idx);
            // Skipped offsets are counted as scanned too, so the next search resumes past them
            // instead of retrying them.
            scanned = i + 1;

            int cx = baseX + off[0];
            int cz = baseZ + off[1];

            // An unloaded footprint is skipped without using up an evaluation, since it may load
            // by the next attempt.
            if (!isFootprintLoaded(level, cx, cz, radius)) {
                continue;
            }
            if (claimedByAnother(feud, pack, cx, cz, radius)) {
                continue;
            }
            // Only spots that pass both cheap checks use up one of the eight evaluations.
            evaluated++;
            Site site = evaluateAutoCandidate(level, cx, cz, radius, facing);
            if (site != null) {
                // After a success the next search starts again at the home centre.
                pack.siteSearchOffset = 0;
                return site;
            }
        }
        // Example: start 45, and the cap is reached at i = 11, so scanned is 12 and (45 + 12) % 49
        // = 8. The next call resumes at offset 8.
        pack.siteSearchOffset = (start + scanned) % total;
        return null;
    }

    public static int reservedRadius(Pack pack) {
        // The level used is the highest of the built tier, the current tier's level (1 when the
        // tier is null) and the works target tier below. The radius is at least a stronghold's,
        // plus 3, and byLevel is never given less than 1.
        int tier = Math.max(pack.builtTier, pack.tier == null ? 1 : pack.tier.level);
        if (pack.works != null) {
            tier = Math.max(tier, pack.works.toTier);
        }
        return Math.max(SettlementTier.STRONGHOLD.radius,
                        SettlementTier.byLevel(Math.max(1, tier)).radius) + 3;
    }

    /**
     * Each entry is an inclusive square [minX, minZ, maxX, maxZ] in the pack's dimension. Sited
     * packs hold reservedRadius around their site, and unsited packs with retreatHome hold
     * HOME_HOLD around their home. Packs with neither hold nothing, and a null feud gives an empty
     * list.
     */
    public static List<int[]> heldByOthers(Feud feud, Pack pack) {
        List<int[]> held = new ArrayList<>();
        if (feud == null) {
            return held;
        }
        for (Pack other : feud.packs.values()) {
            // The pack is skipped by identity, so a different Pack object with the same id would
            // still count as another pack.
            if (other == pack || !other.dimension.equals(pack.dimension)) {
                continue;
            }
            if (other.siteSet) {
                int r = reservedRadius(other);
                held.add(new int[]{other.siteX - r, other.siteZ - r, other.siteX + r, other.siteZ + r});
            } else if (other.retreatHome) {
                held.add(new int[]{other.homeX - HOME_HOLD, other.homeZ - HOME_HOLD,
                                   other.homeX + HOME_HOLD, other.homeZ + HOME_HOLD});
            }
        }
        for (Feud.AbandonedSite site : feud.abandonedSites) {
            if (!site.dimension().equals(pack.dimension)) {
                continue;
            }
            // Abandoned sites reserve their built tier's radius plus 3, without the stronghold
            // minimum that reservedRadius applies.
            int r = SettlementTier.byLevel(Math.max(1, site.builtTier())).radius + 3;
            held.add(new int[]{site.siteX() - r, site.siteZ() - r, site.siteX() + r, site.siteZ() + r});
        }
        return held;
    }

    /**
     * Inclusive overlap on both axes, so shared edges count. A box ending at x 10 overlaps a held
     * square starting at x 10.
     */
    public static boolean overlapsAny(List<int[]> held, int minX, int minZ, int maxX, int maxZ) {
        for (int[] h : held) {
            if (minX <= h[2] && maxX >= h[0] && minZ <= h[3] && maxZ >= h[1]) {
                return true;
            }
        }
        return false;
    }

    public static boolean claimedByAnother(Feud feud, Pack pack, int x, int z, int radius) {
        if (feud == null) {
            return false;
        }
        // The candidate square uses the same stronghold-minimum-plus-3 half-width as a sited
        // pack's reservation. The held list is rebuilt on every call.
        int r = Math.max(SettlementTier.STRONGHOLD.radius, radius) + 3;
        return overlapsAny(heldByOthers(feud, pack), x - r, z - r, x + r, z + r);
    }

    static Site evaluateAutoCandidate(class_3218 level, int cx, int cz, int radius, int facing) {
        // Spawn distance is checked first; it needs no block reads.
        if (tooCloseToWorldSpawn(level, cx, cz)) {
            return null;
        }
        // The footprint is checked again because this method can be called directly, not only from
        // findAutoSite.
        if (!isFootprintLoaded(level, cx, cz, radius)) {
            return null;
        }
        Integer y = findSurfaceY(level, cx, cz);
        if (y == null) {
            return null;
        }

        // Example: a radius-20 footprint uses a core ring of 9 plus an outer ring at 20. A
        // radius-7 footprint uses only the core ring at 7.
        int coreR = Math.min(radius, CORE_RADIUS);
        int minY = y;
        int maxY = y;
        for (int[] s : coreSamples(coreR)) {
            Integer sy = findSurfaceY(level, cx + s[0], cz + s[1]);
            if (sy == null) {
                return null;
            }
            minY = Math.min(minY, sy);
            maxY = Math.max(maxY, sy);
            // Rejects as soon as the spread passes the limit. Example: a centre at 70 with samples
            // ranging 66 to 75 gives a spread of 9 and is rejected.
            if (maxY - minY > MAX_CLIFF_SPREAD) {
                return null;
            }
        }

        if (radius > coreR) {
            // Outer samples are measured against the centre height only, and each may lie up to 12
            // above or below it.
            int maxDrop = 12;
            for (int[] s : outerSamples(radius)) {
                Integer sy = findSurfaceY(level, cx + s[0], cz + s[1]);
                if (sy == null) {
                    return null;
                }
                if (Math.abs(sy - y) > maxDrop) {
                    return null;
                }
            }
        }

        class_2338 origin = new class_2338(cx, y, cz);
        // The sparse scan rejects most built-up spots cheaply. The full scan is still needed
        // because the sparse grid skips columns and layers.
        if (hasPlayerBuildSparse(level, origin, radius)) {
            return null;
        }
        // The empty owned sets excuse no block, so every container and every non-natural block
        // counts as a build here.
        if (hasPlayerBuild(level, origin, radius, Set.of(), Set.of())) {
            return null;
        }
        return new Site(origin, facing);
    }

    static int[][] coreSamples(int r) {
        // Four axis points at r and four diagonals at r / 2 with integer division. Example: r = 9
        // gives ±9 on the axes and ±4 on the diagonals.
        return new int[][]{{-r, 0}, {r, 0}, {0, -r}, {0, r}, {-r / 2, -r / 2}, {r / 2, -r / 2}, {-r / 2, r / 2}, {r / 2, r / 2}};
    }

    static int[][] outerSamples(int r) {
        // Axis points and corners at the full r, so the corners lie about 1.41·r from the centre.
        return new int[][]{{-r, 0}, {r, 0}, {0, -r}, {0, r}, {-r, -r}, {r, -r}, {-r, r}, {r, r}};
    }

    public static boolean tooCloseToWorldSpawn(class_3218 level, int x, int z) {
        // Only Earth levels and the level whose key equals class_1937.field_25179 are checked;
        // every other level returns false.
        boolean earth = Earth.is(level);
        if (!earth && !level.method_27983().equals(class_1937.field_25179)) {
            return false;
        }
        // Earth uses its arrival point, other levels use the level's spawn position. A missing
        // spawn counts as too close, so no site is placed.
        class_2338 spawn = earth ? Earth.arrival(level) : level.method_43126();
        if (spawn == null) {
            return true;
        }
        // Example: spawnSafeRadius 100 makes any spot within 132 blocks, measured horizontally in
        // a straight line, too close. A negative setting is treated as 0, leaving 32.
        int safe = Math.max(0, BloodFeud.config().spawnSafeRadius) + 32;
        return Math.hypot(x - spawn.method_10263(), z - spawn.method_10260()) < safe;
    }

    /** Site on the ground in front of the player, nudged sideways if that spot has no surface. */
    public static Site findCommandSite(class_3218 level, class_3222 player, SettlementTier tier) {
        int radius = Math.max(SettlementTier.CAMP.radius, tier.radius);
        // Putting the centre radius + 6 ahead leaves about six blocks between the player and the
        // footprint edge.
        int dist = radius + 6;

        class_243 look = player.method_5720();
        double lx = look.field_1352;
        double lz = look.field_1350;
        double len = Math.hypot(lx, lz);
        // When the look is nearly straight up or down, the horizontal length is tiny, so the
        // direction falls back to +z rather than dividing by almost zero.
        if (len < 0.05) {
            lx = 0;
            lz = 1;
            len = 1;
        }
        lx /= len;
        lz /= len;

        int facing;
        // Facing follows the dominant horizontal axis, with ties going to x. Example: look (0.6,
        // -0.8) has the larger z part and z is negative, so facing is 0.
        if (Math.abs(lx) >= Math.abs(lz)) {
            facing = lx > 0 ? 1 : 3;
        } else {
            facing = lz > 0 ? 2 : 0;
        }

        int cx = (int) Math.round(player.method_23317() + lx * dist);
        int cz = (int) Math.round(player.method_23321() + lz * dist);
        Integer y = findSurfaceY(level, cx, cz);
        if (y == null) {
            // Nudges are tried 4 blocks out on each axis, then 8 blocks out; the first spot with a
            // surface wins. Nudged spots are not checked for spawn distance, claims or builds.
            int[][] nudges = {{4, 0}, {-4, 0}, {0, 4}, {0, -4}, {8, 0}, {-8, 0}, {0, 8}, {0, -8}};
            for (int[] n : nudges) {
                Integer ny = findSurfaceY(level, cx + n[0], cz + n[1]);
                if (ny != null) {
                    cx += n[0];
                    cz += n[1];
                    y = ny;
                    break;
                }
            }
        }
        if (y == null) {
            return null;
        }
        return new Site(new class_2338(cx, y, cz), facing);
    }

    /** Y just above the topmost solid ground block, skipping trees and replaceable cover. Null = unloaded, under fluid, or out of range. */
    public static Integer findSurfaceY(class_3218 level, int x, int z) {
        // x >> 4 floors for negatives as well, so x = -1 maps to chunk -1.
        if (!isChunkReady(level, x >> 4, z >> 4)) {
            return null;
        }
        boolean earth = Earth.is(level);
        if (earth && !Earth.knowsHeight(level, x, z)) {
            return null;
        }

        // A valid surface must lie strictly between bottom + 2 and top - 18.
        int minY = Earth.bottom(level) + 2;
        int maxY = Earth.top(level) - 18;
        if (level.method_8597().comp_643()) {
            // Under a ceiling: look for a solid floor with enough open space above it.
            class_2338.class_2339 pos = new class_2338.class_2339();
            int airStreak = 0;
            // This scan uses a fixed 100..34 range rather than minY/maxY. Air, replaceable blocks
            // and foliage extend the open streak, while fluid or any other non-solid block resets
            // it. The first solid block with at least 8 open blocks above it gives the floor.
            for (int y = 100; y >= 34; y--) {
                class_2680 state = level.method_8320(pos.method_10103(x, y, z));
                if (!state.method_26227().method_15769()) {
                    airStreak = 0;
                    continue;
                }
                if (state.method_26215() || state.method_45474() || isTreeOrFoliage(state)) {
                    airStreak++;
                    continue;
                }
                if (airStreak >= 8 && state.method_51366()) {
                    return y + 1;
                }
                airStreak = 0;
            }
            return null;
        }

        // The height-map value minus 1 is the highest block, and a top outside the valid range
        // fails before any scan.
        int topY = level.method_8624(class_2902.class_2903.field_13203, x, z) - 1;
        if (topY < minY || topY >= maxY) {
            return null;
        }
        class_2338.class_2339 pos = new class_2338.class_2339();
        // Only Earth limits the scan depth; other levels scan down to minY.
        int floor = earth ? Math.max(minY, topY - EARTH_SURFACE_REACH) : minY;
        for (int y = topY; y >= floor; y--) {
            if (earth && !Earth.isLoaded(level, pos.method_10103(x, y, z))) {
                return null;
            }

            class_2680 state = level.method_8320(pos.method_10103(x, y, z));
            // Fluid ends the whole column instead of being skipped, so water lying over sand
            // yields null.
            if (!state.method_26227().method_15769()) {
                return null;
            }
            if (state.method_26215() || state.method_45474() || isTreeOrFoliage(state)) {
                continue;
            }
            // Other non-solid blocks are passed over like air.
            if (!state.method_51366()) {
                continue;
            }

            int surface = y + 1;
            // A solid block is found, but a surface equal to either bound is still rejected.
            if (surface <= minY || surface >= maxY) {
                return null;
            }
            if (earth && !Earth.isLoaded(level, pos.method_10103(x, surface, z))) {
                return null;
            }
            // The surface cell itself must hold no fluid, so a waterlogged cell just above the
            // ground rejects the column.
            if (!level.method_8316(pos.method_10103(x, surface, z)).method_15769()) {
                return null;
            }
            return surface;
        }
        return null;
    }

    private static boolean isTreeOrFoliage(class_2680 state) {
        // Three block tags plus six specific blocks count, so canopy and cover are looked through
        // rather than taken as ground.
        if (state.method_26164(class_3481.field_15475) || state.method_26164(class_3481.field_15503)
                || state.method_26164(class_3481.field_21954)) {
            return true;
        }
        class_2248 b = state.method_26204();
        return b == class_2246.field_10556 || b == class_2246.field_10240 || b == class_2246.field_10580
                || b == class_2246.field_10211 || b == class_2246.field_10029 || b == class_2246.field_37546;
    }

    /// True if a player block (or unloaded ground) sits in the zone's box, widened
    /// to at least two below and six above the origin. Blocks the settlement
    /// itself owns don't count.
    public static boolean isZoneBlockedByPlayer(class_3218 level, class_2338 origin, CampBlueprint.Box box,
                                                Set<CampBlueprint.Spot> ownedPositions,
                                                Set<CampBlueprint.Spot> ownedContainers) {
        int minX = origin.method_10263() + box.minX();
        int maxX = origin.method_10263() + box.maxX();
        // Y is clamped to bottom + 1 .. top - 1. Example: a box Y of 0..4 at origin Y 64 scans Y
        // 62..70.
        int minY = Math.max(Earth.bottom(level) + 1, origin.method_10264() + Math.min(-2, box.minY()));
        int maxY = Math.min(Earth.top(level) - 1, origin.method_10264() + Math.max(6, box.maxY()));
        int minZ = origin.method_10260() + box.minZ();
        int maxZ = origin.method_10260() + box.maxZ();

        // A zone with any chunk not ready counts as blocked, so nothing is built over ground that
        // cannot be read.
        if (!areBoundsLoaded(level, minX, minZ, maxX, maxZ)) {
            return true;
        }

        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = minY; y <= maxY; y++) {
                    // Returns at the first block that holds up the zone.
                    if (holdsUpZone(level, origin, pos.method_10103(x, y, z), ownedPositions, ownedContainers)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /// Single-column variant of {@link #isZoneBlockedByPlayer}; an unloaded
    /// chunk counts as blocked.
    public static boolean hasPlayerBlockInColumn(class_3218 level, class_2338 origin, int rx, int rz,
                                                 int relMinY, int relMaxY,
                                                 Set<CampBlueprint.Spot> ownedPositions,
                                                 Set<CampBlueprint.Spot> ownedContainers) {
        int wx = origin.method_10263() + rx;
        int wz = origin.method_10260() + rz;
        // An unready chunk blocks the column before any block is read.
        if (!isChunkReady(level, wx >> 4, wz >> 4)) {
            return true;
        }
        // Same widening and clamping as isZoneBlockedByPlayer.
        int minY = Math.max(Earth.bottom(level) + 1, origin.method_10264() + Math.min(-2, relMinY));
        int maxY = Math.min(Earth.top(level) - 1, origin.method_10264() + Math.max(6, relMaxY));
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int y = minY; y <= maxY; y++) {
            if (holdsUpZone(level, origin, pos.method_10103(wx, y, wz), ownedPositions, ownedContainers)) {
                return true;
            }
        }
        return false;
    }

    private static boolean holdsUpZone(class_3218 level, class_2338 origin, class_2338 pos,
                                       Set<CampBlueprint.Spot> ownedPositions,
                                       Set<CampBlueprint.Spot> ownedContainers) {
        // Anything isPlayerBlockAt clears never holds up the zone.
        if (!isPlayerBlockAt(level, origin, pos, ownedPositions, ownedContainers)) {
            return false;
        }
        // An Owned set then excuses any loaded block whose relative spot it contains, by position
        // alone. In exact mode the recorded block id is not rechecked here, and a plain set
        // excuses nothing in this step.
        if (ownedPositions instanceof Owned && Earth.isLoaded(level, pos)) {
            CampBlueprint.Spot rel = new CampBlueprint.Spot(pos.method_10263() - origin.method_10263(),
                    pos.method_10264() - origin.method_10264(), pos.method_10260() - origin.method_10260());
            return !ownedPositions.contains(rel);
        }
        return true;
    }

    /// True when a sample point under the box is unloaded, has lava just below
    /// the origin, or finds no solid block within maxFoundationDepth.
    public static boolean isZoneOverAbyss(class_3218 level, class_2338 origin, CampBlueprint.Box box,
                                          int maxFoundationDepth) {
        int minX = origin.method_10263() + box.minX();
        int maxX = origin.method_10263() + box.maxX();
        int minZ = origin.method_10260() + box.minZ();
        int maxZ = origin.method_10260() + box.maxZ();
        // Integer division truncates toward zero. The nine samples are the four corners, the four
        // edge midpoints and the centre.
        int midX = (minX + maxX) / 2;
        int midZ = (minZ + maxZ) / 2;
        int[][] samples = {{minX, minZ}, {maxX, minZ}, {minX, maxZ}, {maxX, maxZ},
                {midX, minZ}, {midX, maxZ}, {minX, midZ}, {maxX, midZ}, {midX, midZ}};
        int minBuild = Earth.bottom(level) + 1;
        class_2338.class_2339 pos = new class_2338.class_2339();

        for (int[] s : samples) {
            int wx = s[0];
            int wz = s[1];
            if (!isChunkReady(level, wx >> 4, wz >> 4)) {
                return true;
            }
            // Both cells one and two below the origin must be loaded before their fluid is read.
            if (!Earth.isLoaded(level, pos.method_10103(wx, origin.method_10264() - 1, wz))
                    || !Earth.isLoaded(level, pos.method_10103(wx, origin.method_10264() - 2, wz))) {
                return true;
            }
            if (level.method_8316(pos.method_10103(wx, origin.method_10264() - 1, wz)).method_15767(class_3486.field_15518)
                    || level.method_8316(pos.method_10103(wx, origin.method_10264() - 2, wz)).method_15767(class_3486.field_15518)) {
                return true;
            }

            boolean solidFound = false;
            // Checks maxFoundationDepth + 1 cells from origin Y - 1 downward; example: origin 64
            // and depth 3 check 63..60. Reaching minBuild or an unloaded cell ends the search as
            // not found.
            for (int depth = 0; depth <= maxFoundationDepth; depth++) {
                int y = origin.method_10264() - 1 - depth;
                if (y <= minBuild) {
                    break;
                }
                if (!Earth.isLoaded(level, pos.method_10103(wx, y, wz))) {
                    break;
                }
                class_2680 state = level.method_8320(pos.method_10103(wx, y, wz));
                // A foundation block must pass the solid predicate, hold no fluid and not be
                // replaceable.
                if (state.method_51366() && state.method_26227().method_15769() && !state.method_45474()) {
                    solidFound = true;
                    break;
                }
            }
            if (!solidFound) {
                return true;
            }
        }
        return false;
    }

    /// True if a player block (or unloaded ground) lies within radius of origin,
    /// from three below to ten above it.
    public static boolean hasPlayerBuild(class_3218 level, class_2338 origin, int radius,
                                         Set<CampBlueprint.Spot> ownedPositions,
                                         Set<CampBlueprint.Spot> ownedContainers) {
        int cx = origin.method_10263();
        int cy = origin.method_10264();
        int cz = origin.method_10260();

        // Any unready chunk counts as a build before the block scan.
        if (!areBoundsLoaded(level, cx - radius, cz - radius, cx + radius, cz + radius)) {
            return true;
        }

        // Example: radius 10 scans 21 × 21 = 441 columns over up to 14 layers, about 6174 block
        // checks in the worst case.
        int minY = Math.max(Earth.bottom(level) + 1, cy - 3);
        int maxY = Math.min(Earth.top(level) - 1, cy + 10);
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int y = minY; y <= maxY; y++) {
                    if (isPlayerBlockAt(level, origin, pos.method_10103(cx + dx, y, cz + dz),
                                                ownedPositions, ownedContainers)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /// Cheap pre-check: samples every fourth column and every second layer
    /// before the full scan in hasPlayerBuild.
    private static boolean hasPlayerBuildSparse(class_3218 level, class_2338 origin, int radius) {
        int cx = origin.method_10263();
        int cy = origin.method_10264();
        int cz = origin.method_10260();
        int minY = Math.max(Earth.bottom(level) + 1, cy - 1);
        int maxY = Math.min(Earth.top(level) - 1, cy + 6);
        class_2338.class_2339 pos = new class_2338.class_2339();
        // Columns run -radius, -radius + 4, … and may stop short of +radius. The layers are cy -
        // 1, cy + 1, cy + 3 and cy + 5. No chunk check is made up front; isPlayerBlockAt counts
        // unloaded cells as builds.
        for (int dx = -radius; dx <= radius; dx += 4) {
            for (int dz = -radius; dz <= radius; dz += 4) {
                for (int y = minY; y <= maxY; y += 2) {
                    if (isPlayerBlockAt(level, origin, pos.method_10103(cx + dx, y, cz + dz), Set.of(), Set.of())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isPlayerBlockAt(class_3218 level, class_2338 origin, class_2338 pos,
                                          Set<CampBlueprint.Spot> ownedPositions,
                                          Set<CampBlueprint.Spot> ownedContainers) {
        // Decision order: unloaded, then indestructible, then container, then natural. Each of the
        // first three rules counts as a player block before ownership can excuse anything, except
        // that containers can be excused.
        if (!Earth.isLoaded(level, pos)) {
            return true;
        }
        class_2680 state = level.method_8320(pos);
        if (isIndestructibleBlock(state)) {
            return true;
        }
        CampBlueprint.Spot rel = new CampBlueprint.Spot(pos.method_10263() - origin.method_10263(),
                pos.method_10264() - origin.method_10264(), pos.method_10260() - origin.method_10260());
        if (isContainerBlock(level, pos, state)) {
            // A container is excused only if its spot is in ownedContainers and, below, Owned
            // recognises the block, so a plain set never excuses it.
            if (!ownedContainers.contains(rel)) {
                return true;
            }
            return ownedPositions instanceof Owned owned && !owned.isSettlementBlock(rel, state);
        }

        // Natural or replaceable blocks never count, so terrain and plants don't block a site.
        if (isNaturalOrReplaceable(state)) {
            return false;
        }
        // Any other block counts unless an Owned set matches both its spot and its block.
        return !(ownedPositions instanceof Owned owned && owned.isSettlementBlock(rel, state));
    }

    /// Set of settlement-relative spots the settlement owns, backed either by
    /// blueprint materials or by an exact record of placed block ids keyed by
    /// packed position.
    public static final class Owned extends AbstractSet<CampBlueprint.Spot> {
        /**
         * Blueprint mode: relative spot to the materials allowed there; this map is empty in exact
         * mode.
         */
        private final Map<CampBlueprint.Spot, Set<CampBlueprint.Material>> materials;
        private final FamilyPalette palette;
        /**
         * A non-null placed map selects exact mode; its keys are relative coordinates packed the
         * same way isSettlementBlock packs them.
         */
        private final Map<Long, String> placed;

        /// Owns the blueprint's spots, matched against the family's palette.
        public Owned(Map<CampBlueprint.Spot, Set<CampBlueprint.Material>> materials, Family family) {
            this.materials = materials;
            this.palette = FamilyPalette.of(family);
            this.placed = null;
        }

        /// Owns exactly the placed blocks: packed position to block id.
        public Owned(Map<Long, String> placed) {
            this.materials = Map.of();
            this.palette = null;
            this.placed = placed;
        }

        public boolean exact() {
            return placed != null;
        }

        /**
         * Spots whose only matches are these materials are never recognised in blueprint mode,
         * because they are skipped in the material loop.
         */
        static boolean colored(CampBlueprint.Material m) {
            return switch (m) {
                case WOOL_PRIMARY, WOOL_ACCENT, CARPET, BANNER_STANDING, BANNER_WALL, VASSAL_BANNER -> true;
                default -> false;
            };
        }

        boolean isSettlementBlock(CampBlueprint.Spot rel, class_2680 state) {
            if (placed != null) {
                // Packs the relative spot and compares the recorded id string with the current
                // block's registry id. An unrecorded spot or a different block is not the
                // settlement's.
                String mine = placed.get(class_2338.method_10064(rel.rx(), rel.ry(), rel.rz()));
                return mine != null && mine.equals(
                        class_7923.field_41175.method_10221(state.method_26204()).toString());
            }
            // Blueprint mode: the spot matches when any non-colored material's palette blocks
            // include the current block.
            Set<CampBlueprint.Material> here = materials.get(rel);
            if (here == null) {
                return false;
            }
            for (CampBlueprint.Material m : here) {
                if (colored(m) || !palette.blocks(m).contains(state.method_26204())) {
                    continue;
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean contains(Object o) {
            // Exact mode accepts only Spot objects and checks their packed key; any other object
            // gives false.
            if (placed != null) {
                return o instanceof CampBlueprint.Spot spot
                        && placed.containsKey(class_2338.method_10064(spot.rx(), spot.ry(), spot.rz()));
            }
            return materials.containsKey(o);
        }

        @Override
        public Iterator<CampBlueprint.Spot> iterator() {
            // Blueprint mode iterates the map's key set directly. Exact mode unpacks every key
            // into a new list first, so later changes to placed don't reach an iterator that is
            // already running.
            if (placed == null) {
                return materials.keySet().iterator();
            }
            List<CampBlueprint.Spot> spots = new ArrayList<>(placed.size());
            for (long k : placed.keySet()) {
                spots.add(new CampBlueprint.Spot(class_2338.method_10061(k), class_2338.method_10071(k),
                        class_2338.method_10083(k)));
            }
            return spots.iterator();
        }

        @Override
        public int size() {
            // Counts recorded placements in exact mode, blueprint spots otherwise.
            return placed != null ? placed.size() : materials.size();
        }
    }

    public static boolean isNaturalOrReplaceable(class_2680 state) {
        // Air, instances of class_2404 and replaceable states return first; the tag and block
        // lists below catch the rest of the natural set.
        if (state.method_26215() || state.method_26204() instanceof class_2404 || state.method_45474()) {
            return true;
        }
        if (state.method_26164(class_3481.field_29822) || state.method_26164(class_3481.field_25806)
                || state.method_26164(class_3481.field_25807) || state.method_26164(class_3481.field_15466)
                || state.method_26164(class_3481.field_36265) || state.method_26164(class_3481.field_29823)
                || state.method_26164(class_3481.field_15467) || state.method_26164(class_3481.field_15475)
                || state.method_26164(class_3481.field_15503) || state.method_26164(class_3481.field_20339)
                || state.method_26164(class_3481.field_15480) || state.method_26164(class_3481.field_20338)
                || state.method_26164(class_3481.field_15462) || state.method_26164(class_3481.field_25739)
                || state.method_26164(class_3481.field_21954)) {
            return true;
        }
        class_2248 b = state.method_26204();
        return b == class_2246.field_10255 || b == class_2246.field_10460 || b == class_2246.field_37576
                || b == class_2246.field_37556 || b == class_2246.field_9979 || b == class_2246.field_10344
                || b == class_2246.field_27114 || b == class_2246.field_27165 || b == class_2246.field_28048
                || b == class_2246.field_28049 || b == class_2246.field_10515 || b == class_2246.field_10114
                || b == class_2246.field_22090 || b == class_2246.field_22091 || b == class_2246.field_29032
                || b == class_2246.field_23869 || b == class_2246.field_10471 || b == class_2246.field_10402
                || b == class_2246.field_10520 || b == class_2246.field_28685 || b == class_2246.field_28681
                || b == class_2246.field_28680 || b == class_2246.field_10029 || b == class_2246.field_10424
                || b == class_2246.field_10597 || b == class_2246.field_28411 || b == class_2246.field_37568
                || b == class_2246.field_37569 || b == class_2246.field_10428 || b == class_2246.field_10112
                || b == class_2246.field_10313 || b == class_2246.field_10479 || b == class_2246.field_10214
                || b == class_2246.field_10376 || b == class_2246.field_10238 || b == class_2246.field_9993
                || b == class_2246.field_10463 || b == class_2246.field_10251 || b == class_2246.field_10559
                || b == class_2246.field_10580 || b == class_2246.field_10240 || b == class_2246.field_10556
                || b == class_2246.field_22121 || b == class_2246.field_22114 || b == class_2246.field_22120
                || b == class_2246.field_22113 || b == class_2246.field_22125 || b == class_2246.field_22116
                || b == class_2246.field_22117 || b == class_2246.field_22123 || b == class_2246.field_22124
                || b == class_2246.field_23078 || b == class_2246.field_23079 || b == class_2246.field_10211
                || b == class_2246.field_10108 || b == class_2246.field_10588 || b == class_2246.field_28682
                || b == class_2246.field_28683 || b == class_2246.field_28684 || b == class_2246.field_28686
                || b == class_2246.field_28677 || b == class_2246.field_28678 || b == class_2246.field_28679
                || b == class_2246.field_42750 || b == class_2246.field_16999 || b == class_2246.field_10092
                || b == class_2246.field_37546 || b == class_2246.field_37547;
    }

    public static boolean isContainerBlock(class_3218 level, class_2338 pos, class_2680 state) {
        // A block entity that is a class_1263 counts. So do blocks of the listed types, even
        // without a block entity.
        if (state.method_31709()) {
            class_2586 be = level.method_8321(pos);
            if (be instanceof class_1263) {
                return true;
            }
        }
        class_2248 b = state.method_26204();
        return b instanceof class_4739
                || b instanceof class_3708
                || b instanceof class_2480
                || b instanceof class_2363
                || b instanceof class_2377
                || b instanceof class_2315
                || b instanceof class_2260
                || b instanceof class_2336
                || b instanceof class_8168
                || b instanceof class_7714
                || b instanceof class_8886
                || b instanceof class_3715
                || b instanceof class_2387;
    }

    public static boolean isNonEmptyContainer(class_3218 level, class_2338 pos, class_2680 state) {
        // Only a block entity that is a class_1263 can count; it counts when its method_5442 check
        // returns false.
        if (!state.method_31709()) {
            return false;
        }
        class_2586 be = level.method_8321(pos);
        return be instanceof class_1263 container && !container.method_5442();
    }

    public static boolean isIndestructibleBlock(class_2680 state) {
        // Air returns false straight away; otherwise only the eleven listed blocks match.
        // isPlayerBlockAt treats any of them as a player block, so sites avoid them.
        if (state.method_26215()) return false;
        class_2248 b = state.method_26204();
        return b == class_2246.field_9987 || b == class_2246.field_10027 || b == class_2246.field_10398
                || b == class_2246.field_10613 || b == class_2246.field_10316 || b == class_2246.field_10525
                || b == class_2246.field_10263 || b == class_2246.field_10395 || b == class_2246.field_10499
                || b == class_2246.field_10465 || b == class_2246.field_16540;
    }
}
