package io.github.gardadex.bloodfeud.game.camp;

import io.github.gardadex.bloodfeud.feud.Family;
import io.github.gardadex.bloodfeud.feud.SettlementTier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A pack's settlement written out as plain data: which material goes where, tier by tier. Every
 * offset is measured from the site's origin (ry 0 is the first layer of air above the ground) and
 * is already turned to the site's facing, so callers add it to the origin as it is.
 *
 * Each tier adds its own zones in the band between the ring before it and its own ring, so a plan
 * of tiers 1..t always holds the same zones for the same tier. The layouts are drawn with the gate
 * to the south (+z) and the king's hall to the north; facing 1, 2 and 3 turn them a quarter turn
 * clockwise each. Plans come out the same, in the same order, for the same arguments: saved works
 * count their progress as an index into them.
 */
public final class CampBlueprint {

    /** How far SiteFinder's spiral reaches from home (its MAX_SPIRAL_RADIUS). */
    private static final int SEARCH_REACH = SiteFinder.MAX_SPIRAL_RADIUS;
    /** The king's hall holds this many vassal banners. */
    private static final int VASSAL_SLOTS = 8;

    private CampBlueprint() {}

    public enum Facing { NORTH, EAST, SOUTH, WEST }

    public enum Axis { X, Y, Z }

    /**
     * What a step places; the family's palette turns it into a block. pass 0 clears, 1 is ground and
     * structure, 2 the fittings that stand on a floor, and 3 what needs a block beside it to stand
     * (a pass-3 step that can't stand is left for later).
     */
    public enum Material {
        AIR(0), FOUNDATION_COLUMN(1), GROUND(1), PATH(1), FLOOR(1), LOG(1), LOG_BEAM(1), PILLAR(1),
        PLANKS(1), WALL(1), WALL_ACCENT(1), SLAB(1), STAIR(1), STAIR_TOP(1), FENCE(1), IRON_BARS(1),
        CHAIN(3), WOOL_PRIMARY(1), WOOL_ACCENT(1), CARPET(3), BANNER_STANDING(3), BANNER_WALL(3),
        VASSAL_BANNER(3), CAMPFIRE(2), TORCH(3), WALL_TORCH(3), LANTERN(3), HANGING_LANTERN(3),
        FAMILY_LIGHT(3), LADDER(3), BARREL(2), CHEST_CAMP(2), CHEST_TOWN(2), CHEST_OUTPOST(2),
        CHEST_STRONGHOLD(2), THRONE(2), FAMILY_PROP_A(2), FAMILY_PROP_B(2), FAMILY_CANOPY(3),
        WORK_PROP_A(2), WORK_PROP_B(2), RUIN_FLOOR(1), RUIN_WALL(1), RUIN_WALL_ALT(1), RUIN_SLAB(1),
        CAMPFIRE_UNLIT(2), RUIN_OVERGROWTH(3), RUIN_WEB(3);

        public final int pass;

        Material(int pass) {
            this.pass = pass;
        }

        public boolean isChest() {
            return this == CHEST_CAMP || this == CHEST_OUTPOST || this == CHEST_STRONGHOLD || this == CHEST_TOWN;
        }
    }

    /** An offset from the site's origin. */
    public record Spot(int rx, int ry, int rz) {}

    /** The inclusive bounds of a zone, as offsets from the origin. */
    public record Box(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {}

    /** One step: a material at an offset, facing a world direction, in a zone. */
    public record Placement(int rx, int ry, int rz, Material material, Facing facing, int meta, int pass, String zone) {}

    /** The steps in the order to place them, and the bounds of each zone in that order. */
    public record Plan(List<Placement> placements, Map<String, Box> zones) {}

    /** Where a settlement's members turn out: the boss, the guards and the rest. */
    public record Anchors(Spot bossSpot, List<Spot> guardSpots, List<Spot> patrolSpots) {}

    /* ------------------------------------------------------------------ */
    /*  Plans                                                              */
    /* ------------------------------------------------------------------ */

    /** Tiers fromTier+1 .. toTier, for a site already built to fromTier. Empty when toTier <= fromTier. */
    public static Plan plan(UUID packId, Family family, int color, List<Integer> vassalColors, int facing,
                            int fromTier, int toTier) {
        List<Placement> ops = new ArrayList<>();
        for (Placement p : layout(facing, vassalColors, toTier).values()) {
            if (tierOf(p.zone()) > fromTier) ops.add(p);
        }
        return toPlan(ops);
    }

    /**
     * The whole settlement up to the higher of the two tiers. Every spot a ruin touches holds a step
     * here, so this undoes the ruin as well.
     */
    public static Plan repairPlan(UUID packId, Family family, int color, List<Integer> vassalColors, int facing,
                                  int builtTier, int toTier) {
        return plan(packId, family, color, vassalColors, facing, 0, Math.max(builtTier, toTier));
    }

    /** A ruined settlement of this tier laid out from scratch, ground included. */
    public static Plan ruinPlan(UUID packId, Family family, int color, List<Integer> vassalColors, int facing, int tier) {
        Map<Spot, Placement> intact = layout(facing, vassalColors, tier);
        List<Placement> ops = new ArrayList<>();
        for (Placement p : intact.values()) ops.add(with(p, ruin(packId, p, intact)));
        return toPlan(ops);
    }

    /** The steps that turn a standing settlement of this tier into its ruin, in place. */
    public static Plan ruinDiffPlan(UUID packId, Family family, int color, List<Integer> vassalColors, int facing,
                                    int builtTier) {
        Map<Spot, Placement> intact = layout(facing, vassalColors, builtTier);
        List<Placement> ops = new ArrayList<>();
        for (Placement p : intact.values()) {
            Material m = ruin(packId, p, intact);
            if (m != p.material()) ops.add(with(p, m));
        }
        return toPlan(ops);
    }

    /** The plan without the skipped zones and ring columns, in the same order. Ring zones keep their bounds. */
    public static Plan withoutSkipped(Plan plan, Collection<String> skippedZones, Collection<Long> skippedColumns) {
        List<Placement> kept = new ArrayList<>();
        for (Placement p : plan.placements()) {
            if (!isSkipped(p.zone(), p.rx(), p.rz(), skippedZones, skippedColumns)) kept.add(p);
        }
        Map<String, Box> zones = new LinkedHashMap<>(plan.zones());
        zones.keySet().removeAll(skippedZones);
        return new Plan(List.copyOf(kept), Collections.unmodifiableMap(zones));
    }

    /* ------------------------------------------------------------------ */
    /*  What a built settlement owns                                       */
    /* ------------------------------------------------------------------ */

    /** Every spot a settlement built to this tier put a block on, with the materials that may stand there. */
    public static Map<Spot, Set<Material>> ownedMaterials(UUID packId, Family family, int color, List<Integer> vassalColors,
                                                         int facing, int tier, Collection<String> skippedZones,
                                                         Collection<Long> skippedColumns) {
        return owned(packId, vassalColors, facing, tier, skippedZones, skippedColumns, false);
    }

    /** The same for its ruin: what stood there intact, what decayed there, and the debris. */
    public static Map<Spot, Set<Material>> ownedRuinedMaterials(UUID packId, Family family, int color,
                                                               List<Integer> vassalColors, int facing, int tier,
                                                               Collection<String> skippedZones,
                                                               Collection<Long> skippedColumns) {
        return owned(packId, vassalColors, facing, tier, skippedZones, skippedColumns, true);
    }

    /**
     * The spots of the settlement's chests and barrels, and of its props, which some palettes make
     * containers. Ruins keep them where they were.
     */
    public static Set<Spot> containerPositions(UUID packId, Family family, int color, List<Integer> vassalColors,
                                              int facing, int tier, Collection<String> skippedZones,
                                              Collection<Long> skippedColumns) {
        Set<Spot> out = new HashSet<>();
        for (Placement p : layout(facing, vassalColors, tier).values()) {
            Material m = p.material();
            boolean holds = m.isChest() || m == Material.BARREL || m == Material.FAMILY_PROP_A
                || m == Material.FAMILY_PROP_B || m == Material.WORK_PROP_A || m == Material.WORK_PROP_B;
            if (holds && !isSkipped(p.zone(), p.rx(), p.rz(), skippedZones, skippedColumns)) {
                out.add(new Spot(p.rx(), p.ry(), p.rz()));
            }
        }
        return out;
    }

    /** The banner steps of a settlement built to this tier, in plan order; vassal banners carry their colour in meta. */
    public static List<Placement> bannerPlacements(UUID packId, Family family, int color, List<Integer> vassalColors,
                                                   int facing, SettlementTier built) {
        List<Placement> out = new ArrayList<>();
        for (Placement p : plan(packId, family, color, vassalColors, facing, 0, built.level).placements()) {
            Material m = p.material();
            if (m == Material.BANNER_STANDING || m == Material.BANNER_WALL || m == Material.VASSAL_BANNER) out.add(p);
        }
        return out;
    }

    /** Every vassal banner slot of the king's hall, slot i at index i; each stands on a fence over a pillar. */
    public static List<Spot> vassalBannerSpots(int facing) {
        List<Spot> out = new ArrayList<>();
        for (int i = 0; i < VASSAL_SLOTS; i++) out.add(turn(slotX(i), 2, slotZ(i), facing));
        return out;
    }

    /** A zone's column counts only in ring zones, which are built and skipped column by column. */
    public static boolean isSkipped(String zone, int rx, int rz, Collection<String> skippedZones,
                                    Collection<Long> skippedColumns) {
        return skippedZones.contains(zone) || isRingZone(zone) && skippedColumns.contains(colKey(rx, rz));
    }

    public static boolean isRingZone(String zone) {
        return zone.endsWith("_ring");
    }

    /** The column's key as saved with the skipped columns; it must never change. */
    public static long colKey(int rx, int rz) {
        return ((long) rx << 32) | (rz & 0xFFFFFFFFL);
    }

    /** The planned spots of a settlement built to this tier, at standing height. */
    public static Anchors spawnAnchors(int facing, SettlementTier tier) {
        int bossZ = tier == SettlementTier.TOWN ? -25 : -2;
        List<Spot> guards = new ArrayList<>();
        List<Spot> patrols = new ArrayList<>();
        for (int side = -1; side <= 1; side += 2) {
            // Beside each gate, just inside its ring, and beside the boss.
            for (int t = 1; t <= tier.level; t++) guards.add(turn(side * 2, 0, SettlementTier.byLevel(t).radius - 2, facing));
            guards.add(turn(side * 2, 0, bossZ, facing));
            if (tier.level > 0) {
                // The corners just inside the outermost ring.
                int r = tier.radius - 3;
                patrols.add(turn(side * r, 0, r, facing));
                patrols.add(turn(side * r, 0, -r, facing));
            }
        }
        return new Anchors(turn(0, 0, bossZ, facing), guards, patrols);
    }

    /** Logs stand upright; a beam lies along its facing. */
    public static Axis logAxis(Material mat, Facing facing) {
        if (mat != Material.LOG_BEAM) return Axis.Y;
        return facing == Facing.NORTH || facing == Facing.SOUTH ? Axis.Z : Axis.X;
    }

    /* ------------------------------------------------------------------ */
    /*  Chunks, view and tickets                                           */
    /* ------------------------------------------------------------------ */

    /** The chunks under a block rectangle, as {minX, minZ, maxX, maxZ}, inclusive. */
    public static int[] chunkBounds(int minX, int minZ, int maxX, int maxZ) {
        return new int[]{minX >> 4, minZ >> 4, maxX >> 4, maxZ >> 4};
    }

    /** The chunks under the square footprint of this radius round x, z. */
    public static int[] footprintChunkBounds(int x, int z, int radius) {
        return chunkBounds(x - radius, z - radius, x + radius, z + radius);
    }

    /**
     * True when a chunk of the footprint lies within the player's view: the square of viewDistance
     * chunks round the player's chunk, one wider, as the game's view reaches one chunk further along
     * its axes.
     */
    public static boolean isFootprintTrackedByChunkView(int x, int z, int radius, int playerChunkX, int playerChunkZ,
                                                        int viewDistance) {
        int[] b = footprintChunkBounds(x, z, radius);
        int dx = Math.max(0, Math.max(b[0] - playerChunkX, playerChunkX - b[2]));
        int dz = Math.max(0, Math.max(b[1] - playerChunkZ, playerChunkZ - b[3]));
        return Math.max(dx, dz) <= viewDistance + 1;
    }

    /** How near, in blocks, a player may come before work off screen stops: the view, plus the settlement. */
    public static int standoffDistance(int serverViewDistanceChunks, int settlementRadius) {
        return (serverViewDistanceChunks + 1) * 16 + settlementRadius;
    }

    public static boolean isOutsideStandoff(double targetX, double targetZ, double playerX, double playerZ, int standoff) {
        double dx = playerX - targetX;
        double dz = playerZ - targetZ;
        return dx * dx + dz * dz > (double) standoff * standoff;
    }

    /**
     * The chunk ticket that keeps a footprint loaded: {centre chunk x, centre chunk z, radius}. The
     * radius reaches one chunk past the farthest chunk of the footprint, so its neighbours load too.
     */
    public static int[] ticketCoverage(int cx, int cz, int footprintRadius) {
        int ccx = cx >> 4;
        int ccz = cz >> 4;
        int[] b = footprintChunkBounds(cx, cz, footprintRadius);
        int far = Math.max(Math.max(ccx - b[0], b[2] - ccx), Math.max(ccz - b[1], b[3] - ccz));
        return new int[]{ccx, ccz, far + 1};
    }

    /** The radius round home that holds every footprint the site search can pick. */
    public static int searchFootprintRadius(int settlementRadius) {
        return SEARCH_REACH + Math.max(SettlementTier.CAMP.radius, settlementRadius);
    }

    public static int searchFootprintRadius(SettlementTier target) {
        return searchFootprintRadius(target.radius);
    }

    /* ------------------------------------------------------------------ */
    /*  The layout                                                         */
    /* ------------------------------------------------------------------ */

    /** Collects the steps of a layout, one per spot, turned to the site's facing. */
    private static final class Layout {
        final int facing;
        final Map<Spot, Placement> ops = new LinkedHashMap<>();
        String zone;

        Layout(int facing) {
            this.facing = Math.floorMod(facing, 4);
        }

        void put(int x, int y, int z, Material m, Facing f, int meta) {
            Spot s = turn(x, y, z, facing);
            Placement old = ops.get(s);
            // One step a spot. A block replaces a clearing step there and moves to the end, after
            // what it stands on; otherwise the first step stays.
            if (old != null && (m == Material.AIR || old.material() != Material.AIR)) return;
            ops.remove(s);
            ops.put(s, new Placement(s.rx(), y, s.rz(), m, Facing.values()[(f.ordinal() + facing) & 3], meta, m.pass, zone));
        }

        void put(int x, int y, int z, Material m, Facing f) {
            put(x, y, z, m, f, 0);
        }

        void put(int x, int y, int z, Material m) {
            put(x, y, z, m, Facing.NORTH, 0);
        }

        /** Foundation, a floor of m, and clear air up to (not including) ry top. */
        void ground(int x0, int x1, int z0, int z1, Material m, int top) {
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    put(x, -2, z, Material.FOUNDATION_COLUMN);
                    put(x, -1, z, m);
                    for (int y = 0; y < top; y++) put(x, y, z, Material.AIR);
                }
            }
        }

        /** A floored house of h layers with a slab roof and a two-high doorway at doorX, doorZ. */
        void hut(int xa, int xb, int za, int zb, int h, Material wall, Material corner, int doorX, int doorZ) {
            int x0 = Math.min(xa, xb), x1 = Math.max(xa, xb), z0 = Math.min(za, zb), z1 = Math.max(za, zb);
            ground(x0, x1, z0, z1, Material.FLOOR, h);
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    boolean edgeX = x == x0 || x == x1, edgeZ = z == z0 || z == z1;
                    for (int y = 0; y < h; y++) {
                        if ((edgeX || edgeZ) && !(x == doorX && z == doorZ && y < 2)) {
                            put(x, y, z, edgeX && edgeZ ? corner : wall);
                        }
                    }
                }
            }
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) put(x, h, z, Material.SLAB);
            }
        }

        /**
         * A hut on one side of the avenue, its door facing the middle: a torch on its back wall and
         * the pack's banner over its door.
         */
        void sideHut(String zone, int side, int near, int far, int half, int h, Material wall, Material corner) {
            this.zone = zone;
            hut(side * near, side * far, -half, half, h, wall, corner, side * near, 0);
            put(side * (far - 1), 1, 0, Material.WALL_TORCH, in(side));
            put(side * (near - 1), 2, 0, Material.BANNER_WALL, in(side));
        }

        /** The avenue from the gate of the ring before to this ring's gate. */
        void avenue(String zone, int z0, int z1) {
            this.zone = zone;
            ground(-1, 1, z0, z1, Material.PATH, 3);
        }

        /**
         * A square ring at Chebyshev distance r with a gate gap three wide at the front. Each column
         * stands alone: posts at the corners and beside the gate with a light on top, body blocks
         * elsewhere, and crenels on every other column when asked.
         */
        void ring(String zone, int r, Material body, int h, Material post, int ph, Material top, boolean crenels) {
            this.zone = zone;
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    if (Math.max(Math.abs(x), Math.abs(z)) != r || z == r && Math.abs(x) <= 1) continue;
                    boolean isPost = Math.abs(x) == r && Math.abs(z) == r || z == r && Math.abs(x) == 2;
                    put(x, -1, z, Material.FOUNDATION_COLUMN);
                    for (int y = 0; y < (isPost ? ph : h); y++) put(x, y, z, isPost ? post : body);
                    if (isPost) {
                        put(x, ph, z, top);
                    } else if (crenels && (x + z) % 2 == 0) {
                        put(x, h, z, Material.WALL_ACCENT);
                    }
                }
            }
        }
    }

    /** The steps of tiers 1..tier, in the order they were laid out. */
    private static Map<Spot, Placement> layout(int facing, List<Integer> vassalColors, int tier) {
        Layout l = new Layout(facing);
        if (tier >= 1) camp(l);
        if (tier >= 2) outpost(l);
        if (tier >= 3) stronghold(l);
        if (tier >= 4) town(l, vassalColors);
        return l.ops;
    }

    /** A fire with seats, two lean-to tents, the banner and a lantern by the gate, and a fence. */
    private static void camp(Layout l) {
        l.zone = "camp_core";
        l.ground(-1, 1, 1, 5, Material.PATH, 4);
        l.ground(-5, 5, -5, 5, Material.GROUND, 4);
        l.put(0, 0, 0, Material.CAMPFIRE);
        for (int side = -1; side <= 1; side += 2) {
            l.put(side * 2, 0, 0, Material.LOG_BEAM, Facing.NORTH);
            for (int y = 0; y < 2; y++) {
                l.put(side * 3, y, -2, Material.LOG);
                l.put(side * 3, y, 2, Material.LOG);
                l.put(side * 4, y, -2, Material.WOOL_PRIMARY);
                l.put(side * 4, y, 2, Material.WOOL_PRIMARY);
                for (int z = -2; z <= 2; z++) l.put(side * 5, y, z, Material.WOOL_PRIMARY);
            }
            for (int x = 3; x <= 5; x++) {
                for (int z = -2; z <= 2; z++) l.put(side * x, 2, z, Material.WOOL_ACCENT);
            }
            l.put(side * 4, 3, 0, Material.FAMILY_CANOPY);
        }
        l.put(-4, 0, -1, Material.CHEST_CAMP, Facing.EAST);
        l.put(-4, 0, 1, Material.FAMILY_PROP_A);
        l.put(4, 0, -1, Material.BARREL);
        l.put(4, 0, 1, Material.FAMILY_PROP_B);
        l.put(2, 0, 4, Material.FENCE);
        l.put(2, 1, 4, Material.BANNER_STANDING, Facing.SOUTH);
        l.put(-2, 0, 4, Material.FENCE);
        l.put(-2, 1, 4, Material.LANTERN);
        l.ring("camp_ring", 6, Material.FENCE, 1, Material.LOG, 2, Material.TORCH, false);
    }

    /** Two plank huts with the outpost's chest, and a log palisade. */
    private static void outpost(Layout l) {
        l.avenue("outpost_avenue", 6, 11);
        for (int side = -1; side <= 1; side += 2) {
            l.sideHut(side < 0 ? "outpost_hut_west" : "outpost_hut_east", side, 8, 11, 3, 3, Material.PLANKS, Material.LOG);
            l.put(side * 10, 0, -2, side < 0 ? Material.CHEST_OUTPOST : Material.BARREL, in(side));
        }
        l.ring("outpost_ring", 12, Material.LOG, 3, Material.LOG, 4, Material.LANTERN, false);
    }

    /** A barracks with a barred cell and a forge, and a crenellated wall with ladders by the gate. */
    private static void stronghold(Layout l) {
        l.avenue("stronghold_avenue", 12, 18);
        l.sideHut("stronghold_barracks_west", -1, 14, 18, 6, 4, Material.WALL, Material.PILLAR);
        l.put(-17, 0, -5, Material.CHEST_STRONGHOLD, Facing.EAST);
        for (int x = 15; x <= 16; x++) {
            for (int y = 0; y < 2; y++) l.put(-x, y, 3, Material.IRON_BARS);
        }
        l.sideHut("stronghold_forge_east", 1, 14, 18, 6, 4, Material.WALL, Material.PILLAR);
        l.put(17, 0, -4, Material.WORK_PROP_A);
        l.put(17, 0, -2, Material.WORK_PROP_B);
        l.put(17, 0, 4, Material.BARREL);
        l.ring("stronghold_ring", 19, Material.WALL, 4, Material.PILLAR, 6, Material.FAMILY_LIGHT, true);
        for (int side = -1; side <= 1; side += 2) {
            for (int y = 0; y < 4; y++) l.put(side * 3, y, 18, Material.LADDER, Facing.NORTH);
        }
    }

    /** The king's hall with its throne and vassal banners, two houses, and the town wall. */
    private static void town(Layout l, List<Integer> vassalColors) {
        l.avenue("town_avenue", 19, 27);
        l.zone = "town_kings_hall";
        l.hut(-8, 8, -27, -21, 5, Material.WALL, Material.PILLAR, 0, -21);
        l.put(0, 0, -26, Material.THRONE, Facing.SOUTH);
        l.put(0, 2, -26, Material.BANNER_WALL, Facing.SOUTH);
        for (int z = -24; z <= -22; z++) l.put(0, 0, z, Material.CARPET);
        l.put(0, 4, -23, Material.CHAIN);
        l.put(0, 3, -23, Material.HANGING_LANTERN);
        for (int side = -1; side <= 1; side += 2) {
            l.put(side * 2, 0, -26, Material.CHEST_TOWN, Facing.SOUTH);
            for (int z = -24; z <= -22; z++) l.put(side * 3, 0, z, Material.STAIR, side < 0 ? Facing.WEST : Facing.EAST);
            l.put(side * 7, 2, -23, Material.WALL_TORCH, in(side));
        }
        for (int i = 0; i < Math.min(VASSAL_SLOTS, vassalColors.size()); i++) {
            l.put(slotX(i), 0, slotZ(i), Material.PILLAR);
            l.put(slotX(i), 1, slotZ(i), Material.FENCE);
            l.put(slotX(i), 2, slotZ(i), Material.VASSAL_BANNER, in(slotX(i)), vassalColors.get(i));
        }
        for (int side = -1; side <= 1; side += 2) {
            l.sideHut(side < 0 ? "town_house_west" : "town_house_east", side, 21, 26, 4, 4, Material.PLANKS, Material.LOG);
            l.put(side * 25, 0, -3, Material.BARREL);
            l.put(side * 25, 0, 3, Material.FAMILY_PROP_B);
            l.put(side * 25, 1, -1, Material.STAIR_TOP, in(side));
        }
        l.ring("town_ring", 28, Material.WALL, 5, Material.PILLAR, 7, Material.FAMILY_LIGHT, true);
    }

    /** Vassal slots pair off across the aisle, from the throne end towards the door. */
    private static int slotX(int i) {
        return i % 2 == 0 ? -6 : 6;
    }

    private static int slotZ(int i) {
        return -25 + i / 2;
    }

    /** The facing towards the middle, for something on this side of it. */
    private static Facing in(int side) {
        return side < 0 ? Facing.EAST : Facing.WEST;
    }

    /** Turns a south-gated offset a quarter turn clockwise for each step of facing. */
    private static Spot turn(int x, int y, int z, int facing) {
        for (int i = 0; i < Math.floorMod(facing, 4); i++) {
            int t = x;
            x = -z;
            z = t;
        }
        return new Spot(x, y, z);
    }

    /** Zone names start with the key of the tier that adds them. */
    private static int tierOf(String zone) {
        return SettlementTier.byKey(zone.substring(0, zone.indexOf('_'))).level;
    }

    /** Orders steps zone by zone, and by pass within a zone, keeping the layout order otherwise. */
    private static Plan toPlan(List<Placement> ops) {
        Map<String, Integer> order = new HashMap<>();
        for (Placement p : ops) order.putIfAbsent(p.zone(), order.size());
        List<Placement> sorted = new ArrayList<>(ops);
        sorted.sort(Comparator.<Placement>comparingInt(p -> order.get(p.zone())).thenComparingInt(Placement::pass));
        Map<String, Box> zones = new LinkedHashMap<>();
        for (Placement p : sorted) {
            zones.merge(p.zone(), new Box(p.rx(), p.ry(), p.rz(), p.rx(), p.ry(), p.rz()), (a, b) -> new Box(
                Math.min(a.minX(), b.minX()), Math.min(a.minY(), b.minY()), Math.min(a.minZ(), b.minZ()),
                Math.max(a.maxX(), b.maxX()), Math.max(a.maxY(), b.maxY()), Math.max(a.maxZ(), b.maxZ())));
        }
        return new Plan(List.copyOf(sorted), Collections.unmodifiableMap(zones));
    }

    private static Placement with(Placement p, Material m) {
        return new Placement(p.rx(), p.ry(), p.rz(), m, p.facing(), p.meta(), m.pass, p.zone());
    }

    private static Map<Spot, Set<Material>> owned(UUID packId, List<Integer> vassalColors, int facing, int tier,
                                                  Collection<String> skippedZones, Collection<Long> skippedColumns,
                                                  boolean ruined) {
        Map<Spot, Placement> intact = layout(facing, vassalColors, tier);
        Map<Spot, Set<Material>> out = new HashMap<>();
        for (Placement p : intact.values()) {
            if (isSkipped(p.zone(), p.rx(), p.rz(), skippedZones, skippedColumns)) continue;
            own(out, p, p.material());
            if (ruined) own(out, p, ruin(packId, p, intact));
        }
        return out;
    }

    /** A foundation column owns all it may have filled below it, down to the builder's depth of 14. */
    private static void own(Map<Spot, Set<Material>> out, Placement p, Material m) {
        if (m == Material.AIR) return;
        int depth = m == Material.FOUNDATION_COLUMN ? CampBuilder.MAX_FOUNDATION_DEPTH : 1;
        for (int d = 0; d < depth; d++) {
            out.computeIfAbsent(new Spot(p.rx(), p.ry() - d, p.rz()), s -> EnumSet.noneOf(Material.class)).add(m);
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Ruin                                                               */
    /* ------------------------------------------------------------------ */

    /**
     * What a step becomes in the pack's ruin. Each column falls to its own height, so nothing is left
     * hanging over a gap in it; floors crack; lights, cloth and banners are gone; containers, props
     * and foundations stay; weeds and webs grow on open floor.
     */
    private static Material ruin(UUID packId, Placement p, Map<Spot, Placement> intact) {
        double n = noise(packId, p.rx(), p.ry(), p.rz());
        boolean fallen = p.ry() >= 1 + (int) (noise(packId, p.rx(), Integer.MIN_VALUE, p.rz()) * 3);
        return switch (p.material()) {
            case AIR -> {
                Placement below = intact.get(new Spot(p.rx(), p.ry() - 1, p.rz()));
                Material under = below == null ? Material.AIR : below.material();
                boolean open = under == Material.FLOOR || under == Material.GROUND || under == Material.PATH;
                yield !open ? Material.AIR : n < 0.10 ? Material.RUIN_OVERGROWTH : n < 0.13 ? Material.RUIN_WEB : Material.AIR;
            }
            case FLOOR, GROUND, PATH -> n < 0.5 ? Material.RUIN_FLOOR : p.material();
            case CAMPFIRE -> Material.CAMPFIRE_UNLIT;
            case TORCH, WALL_TORCH, LANTERN, HANGING_LANTERN, FAMILY_LIGHT, BANNER_STANDING, BANNER_WALL,
                 VASSAL_BANNER, WOOL_PRIMARY, WOOL_ACCENT, CARPET, FAMILY_CANOPY, CHAIN, LADDER -> Material.AIR;
            case WALL, WALL_ACCENT, PILLAR -> fallen ? Material.AIR
                : n < 0.35 ? Material.RUIN_WALL : n < 0.6 ? Material.RUIN_WALL_ALT : p.material();
            case SLAB, STAIR, STAIR_TOP -> fallen ? Material.AIR : n < 0.5 ? Material.RUIN_SLAB : p.material();
            case LOG, LOG_BEAM, PLANKS, FENCE, IRON_BARS -> fallen ? Material.AIR : p.material();
            default -> p.material();
        };
    }

    /** A number in [0, 1) fixed by the pack and the spot, so every plan of the ruin agrees on it. */
    private static double noise(UUID packId, int x, int y, int z) {
        long h = packId.getMostSignificantBits() * 31 + packId.getLeastSignificantBits();
        h = (h * 0x9E3779B97F4A7C15L + x) * 0x9E3779B97F4A7C15L + y;
        h = h * 0x9E3779B97F4A7C15L + z;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return (h >>> 11) * 0x1.0p-53;
    }
}
