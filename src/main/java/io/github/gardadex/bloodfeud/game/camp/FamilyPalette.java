/*
 * Maps each feud family to a fixed set of blocks and turns camp blueprint placements into concrete
 * block states using those blocks plus a pack color. of(Family) returns one of six prebuilt
 * palettes held in a nested holder class. resolve(op, packColor) switches on the placement's
 * material and sets the facing, half, axis, lit and hanging properties on the chosen block. It
 * derives wool, carpet and banner colors from packColor or the op's meta. blocks(material) runs
 * resolve over all sixteen colors to list every block a material can produce, and caches the
 * result per palette in the only mutable state.
 */
package io.github.gardadex.bloodfeud.game.camp;

import io.github.gardadex.bloodfeud.feud.Family;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1767;
import net.minecraft.class_2215;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2350;
import net.minecraft.class_2399;
import net.minecraft.class_2465;
import net.minecraft.class_2510;
import net.minecraft.class_2546;
import net.minecraft.class_2555;
import net.minecraft.class_2680;
import net.minecraft.class_2760;
import net.minecraft.class_3708;
import net.minecraft.class_3749;
import net.minecraft.class_3922;

/**
 * Per-family block palette. {@link #of(Family)} returns a shared instance per family
 * — no per-call allocation.
 */
public final class FamilyPalette {

    /**
     * One block per blueprint role. A palette may reuse one block for several roles; in ROTTEN,
     * for example, foundation and wall are the same block.
     */
    public final class_2248 foundation;
    public final class_2248 ground;
    public final class_2248 path;
    public final class_2248 floor;
    public final class_2248 log;
    public final class_2248 pillar;
    public final class_2248 planks;
    public final class_2248 wall;
    public final class_2248 wallAccent;
    public final class_2248 slab;
    public final class_2248 stair;
    public final class_2248 fence;
    public final class_2248 campfire;
    public final class_2248 lantern;
    public final class_2248 torch;
    public final class_2248 wallTorch;
    public final class_2248 familyPropA;
    public final class_2248 familyPropB;
    public final class_2248 familyCanopy;
    public final class_2248 familyLight;
    public final class_2248 workPropA;
    public final class_2248 workPropB;
    public final class_2248 throne;
    public final class_2248 ruinFloor;
    public final class_2248 ruinWall;
    public final class_2248 ruinWallAlt;
    public final class_2248 ruinSlab;
    public final class_2248 ruinOvergrowth;
    public final class_2248 ruinWeb;

    /**
     * Parameters follow the field declaration order, and every Palettes entry passes them by
     * position. Adding or reordering a role means editing all six argument lists at the same slot.
     */
    private FamilyPalette(class_2248 foundation, class_2248 ground, class_2248 path, class_2248 floor,
                          class_2248 log, class_2248 pillar, class_2248 planks, class_2248 wall, class_2248 wallAccent,
                          class_2248 slab, class_2248 stair, class_2248 fence, class_2248 campfire, class_2248 lantern,
                          class_2248 torch, class_2248 wallTorch, class_2248 familyPropA, class_2248 familyPropB,
                          class_2248 familyCanopy, class_2248 familyLight, class_2248 workPropA, class_2248 workPropB,
                          class_2248 throne, class_2248 ruinFloor, class_2248 ruinWall, class_2248 ruinWallAlt, class_2248 ruinSlab, class_2248 ruinOvergrowth, class_2248 ruinWeb) {
        this.foundation = foundation;
        this.ground = ground;
        this.path = path;
        this.floor = floor;
        this.log = log;
        this.pillar = pillar;
        this.planks = planks;
        this.wall = wall;
        this.wallAccent = wallAccent;
        this.slab = slab;
        this.stair = stair;
        this.fence = fence;
        this.campfire = campfire;
        this.lantern = lantern;
        this.torch = torch;
        this.wallTorch = wallTorch;
        this.familyPropA = familyPropA;
        this.familyPropB = familyPropB;
        this.familyCanopy = familyCanopy;
        this.familyLight = familyLight;
        this.workPropA = workPropA;
        this.workPropB = workPropB;
        this.throne = throne;
        this.ruinFloor = ruinFloor;
        this.ruinWall = ruinWall;
        this.ruinWallAlt = ruinWallAlt;
        this.ruinSlab = ruinSlab;
        this.ruinOvergrowth = ruinOvergrowth;
        this.ruinWeb = ruinWeb;
    }

    /**
     * Holder class: the JVM initialises it on first access to one of its fields, normally through
     * of(). The six palettes are therefore built once, lazily, and safely across threads.
     */
    private static final class Palettes {
        /**
         * Arguments are positional. The first row is foundation, ground, path, floor. The later
         * rows are log, pillar, planks; wall, wallAccent, slab; stair, fence, campfire; lantern,
         * torch, wallTorch; familyPropA, familyPropB, familyCanopy; familyLight, workPropA,
         * workPropB; throne, ruinFloor, ruinWall; and ruinWallAlt, ruinSlab, ruinOvergrowth. The
         * last line is ruinWeb alone.
         */
        static final FamilyPalette ROTTEN = new FamilyPalette(
            class_2246.field_9989, class_2246.field_10253, class_2246.field_37556, class_2246.field_9975,
            class_2246.field_10431, class_2246.field_10037, class_2246.field_10161,
            class_2246.field_9989, class_2246.field_10445, class_2246.field_10071,
            class_2246.field_10569, class_2246.field_10620, class_2246.field_17350,
            class_2246.field_16541, class_2246.field_10336, class_2246.field_10099,
            class_2246.field_10166, class_2246.field_10065, class_2246.field_28680,
            class_2246.field_16541, class_2246.field_16337, class_2246.field_16329,
            class_2246.field_10569, class_2246.field_10253, class_2246.field_10065,
            class_2246.field_10416, class_2246.field_10405, class_2246.field_28680,
            class_2246.field_10343
        );
        /**
         * Log, pillar and familyPropA share one block here. Lantern, familyCanopy and familyLight
         * share another, which is one of the two blocks the FAMILY_LIGHT case gives a hanging
         * property.
         */
        static final FamilyPalette BONES = new FamilyPalette(
            class_2246.field_29031, class_2246.field_10255, class_2246.field_27165, class_2246.field_28892,
            class_2246.field_10166, class_2246.field_10166, class_2246.field_10075,
            class_2246.field_10056, class_2246.field_29031, class_2246.field_28890,
            class_2246.field_28901, class_2246.field_10132, class_2246.field_23860,
            class_2246.field_22110, class_2246.field_22092, class_2246.field_22093,
            class_2246.field_10166, class_2246.field_16331, class_2246.field_22110,
            class_2246.field_22110, class_2246.field_22422, class_2246.field_16331,
            class_2246.field_28901, class_2246.field_10255, class_2246.field_29222,
            class_2246.field_29031, class_2246.field_28890, class_2246.field_10343,
            class_2246.field_10343
        );
        static final FamilyPalette ILLAGERS = new FamilyPalette(
            class_2246.field_10445, class_2246.field_10255, class_2246.field_10194, class_2246.field_10075,
            class_2246.field_10010, class_2246.field_10010, class_2246.field_10075,
            class_2246.field_10445, class_2246.field_10056, class_2246.field_10500,
            class_2246.field_10616, class_2246.field_10132, class_2246.field_17350,
            class_2246.field_16541, class_2246.field_10336, class_2246.field_10099,
            class_2246.field_10576, class_2246.field_10359, class_2246.field_16541,
            class_2246.field_16541, class_2246.field_16337, class_2246.field_16329,
            class_2246.field_10616, class_2246.field_10253, class_2246.field_10416,
            class_2246.field_9989, class_2246.field_10351, class_2246.field_28680,
            class_2246.field_10343
        );
        /**
         * familyCanopy and ruinWeb use the same block that the CHAIN case places. ruinSlab and
         * ruinOvergrowth share a block, and familyLight is one of the two lantern-like blocks
         * checked in resolve.
         */
        static final FamilyPalette NETHER = new FamilyPalette(
            class_2246.field_23869, class_2246.field_23869, class_2246.field_22091, class_2246.field_23874,
            class_2246.field_22091, class_2246.field_23151, class_2246.field_22126,
            class_2246.field_23874, class_2246.field_23880, class_2246.field_23877,
            class_2246.field_23878, class_2246.field_22132, class_2246.field_23860,
            class_2246.field_22110, class_2246.field_22092, class_2246.field_22093,
            class_2246.field_23880, class_2246.field_10092, class_2246.field_23985,
            class_2246.field_22110, class_2246.field_16329, class_2246.field_16337,
            class_2246.field_23878, class_2246.field_22090, class_2246.field_23875,
            class_2246.field_23869, class_2246.field_23872, class_2246.field_23872,
            class_2246.field_23985
        );
        /**
         * Several roles here (familyPropA, familyCanopy, workPropA, ruinOvergrowth, ruinWeb)
         * resolve to one block, the same one the other palettes use for ruinWeb. familyLight
         * equals torch, so FAMILY_LIGHT takes the plain default-state branch in resolve. workPropB
         * is the block the BARREL case uses.
         */
        static final FamilyPalette SPIDERS = new FamilyPalette(
            class_2246.field_9989, class_2246.field_10520, class_2246.field_37556, class_2246.field_10075,
            class_2246.field_10010, class_2246.field_10037, class_2246.field_9975,
            class_2246.field_9989, class_2246.field_10075, class_2246.field_10500,
            class_2246.field_10616, class_2246.field_10132, class_2246.field_17350,
            class_2246.field_16541, class_2246.field_10523, class_2246.field_10301,
            class_2246.field_10343, class_2246.field_10520, class_2246.field_10343,
            class_2246.field_10523, class_2246.field_10343, class_2246.field_16328,
            class_2246.field_10616, class_2246.field_10520, class_2246.field_9989,
            class_2246.field_10416, class_2246.field_10405, class_2246.field_10343,
            class_2246.field_10343
        );
        /**
         * path and wall share a block, as do familyPropA and workPropA. familyLight is the first
         * block the FAMILY_LIGHT check in resolve tests for.
         */
        static final FamilyPalette WITCHES = new FamilyPalette(
            class_2246.field_9989, class_2246.field_10520, class_2246.field_37557, class_2246.field_9975,
            class_2246.field_10037, class_2246.field_10037, class_2246.field_9975,
            class_2246.field_37557, class_2246.field_9989, class_2246.field_10071,
            class_2246.field_10569, class_2246.field_10020, class_2246.field_17350,
            class_2246.field_16541, class_2246.field_10336, class_2246.field_10099,
            class_2246.field_10593, class_2246.field_10138, class_2246.field_10324,
            class_2246.field_16541, class_2246.field_10593, class_2246.field_10333,
            class_2246.field_10569, class_2246.field_37576, class_2246.field_9989,
            class_2246.field_37556, class_2246.field_37562, class_2246.field_28680,
            class_2246.field_10343
        );
    }

    /** Resolve the palette for a family. Returns a canonical singleton — cheap. */
    public static FamilyPalette of(Family family) {
        // The switch covers every Family constant with no default, so a new constant fails to
        // compile until it gets a palette here. A null family throws NullPointerException.
        return switch (family) {
            case ROTTEN -> Palettes.ROTTEN;
            case BONES -> Palettes.BONES;
            case ILLAGERS -> Palettes.ILLAGERS;
            case NETHER -> Palettes.NETHER;
            case SPIDERS -> Palettes.SPIDERS;
            case WITCHES -> Palettes.WITCHES;
        };
    }

    /** Set of distinct block instances this palette maps to, per material, across every color. */
    private final Map<CampBlueprint.Material, Set<class_2248>> placed =
        new EnumMap<>(CampBlueprint.Material.class);

    /** Returns the set of blocks ops of {@code material} could resolve to via {@link #resolve}. Cached. */
    public synchronized Set<class_2248> blocks(CampBlueprint.Material material) {
        // The method is synchronized because EnumMap is not thread-safe and every caller of a
        // given family shares one palette. Each material is computed once per palette, and the
        // cache lasts as long as the palette, which is for the life of the class.
        return placed.computeIfAbsent(material, m -> {
            // Cover every packColor (0..15) with meta 0 and meta equal to the color, since the resolver
            // consults both for the color.
            Set<class_2248> out = new HashSet<>();
            // This makes up to 32 resolve calls per material. When color is 0 both metas are 0,
            // and the set absorbs the duplicate.
            for (int color = 0; color < 16; color++) {
                // Meta matters only to materials that read it. WOOL_PRIMARY uses meta when it is
                // positive and packColor otherwise; VASSAL_BANNER uses only meta, so without meta
                // = color it would only ever report the color-0 banner. All other materials ignore
                // meta.
                for (int meta : new int[]{0, color}) {
                    // resolve reads only material, facing and meta, so the coordinates and
                    // trailing string are placeholders. Fixing the facing to NORTH changes state
                    // properties, not which block is returned.
                    var op = new CampBlueprint.Placement(0, 0, 0, m, CampBlueprint.Facing.NORTH, meta, m.pass, "");
                    out.add(resolve(op, color).method_26204());
                }
            }
            // The immutable copy keeps callers from modifying the cached set.
            return Set.copyOf(out);
        });
    }

    /** Resolve a blueprint op to a concrete block state using this palette. */
    public class_2680 resolve(CampBlueprint.Placement op, int packColor) {
        // floorMod keeps any int in 0..15 before the lookup by id. For example, -1 becomes 15 and
        // 17 becomes 1.
        class_1767 primary = class_1767.method_7791(Math.floorMod(packColor, 16));
        // accent and dir are computed for every op, although only the color and directional cases
        // use them.
        class_1767 accent = accentColor(primary);
        class_2350 dir = toDirection(op.facing());

        return switch (op.material()) {
            case AIR -> class_2246.field_10124.method_9564();
            case FOUNDATION_COLUMN -> foundation.method_9564();
            case GROUND -> ground.method_9564();
            case PATH -> path.method_9564();
            case FLOOR -> floor.method_9564();
            // LOG and LOG_BEAM share a block and differ only in the material passed to
            // CampBlueprint.logAxis, which chooses the axis from material and facing.
            case LOG -> logState(log, logAxis(CampBlueprint.Material.LOG, op.facing()));
            case LOG_BEAM -> logState(log, logAxis(CampBlueprint.Material.LOG_BEAM, op.facing()));
            case PILLAR -> pillar.method_9564();
            case PLANKS -> planks.method_9564();
            case WALL -> wall.method_9564();
            case WALL_ACCENT -> wallAccent.method_9564();
            case SLAB -> slab.method_9564();
            // STAIR and STAIR_TOP set the same facing from dir and differ only in the half
            // property value.
            case STAIR -> stair.method_9564()
                .method_11657(class_2510.field_11571, dir)
                .method_11657(class_2510.field_11572, class_2760.field_12617);
            case STAIR_TOP -> stair.method_9564()
                .method_11657(class_2510.field_11571, dir)
                .method_11657(class_2510.field_11572, class_2760.field_12619);
            case FENCE -> fence.method_9564();
            case IRON_BARS -> class_2246.field_10576.method_9564();
            case CHAIN -> class_2246.field_23985.method_9564();
            // The color comes from meta when meta is positive, otherwise from packColor. For
            // example, meta 5 with packColor 2 gives color 5, meta 0 or -3 with packColor 2 gives
            // 2, and meta 20 gives 4 after floorMod.
            case WOOL_PRIMARY -> wool(class_1767.method_7791(Math.floorMod(op.meta() > 0 ? op.meta() : packColor, 16))).method_9564();
            // accentColor never returns its input, so accent wool always differs from the pack's
            // primary color.
            case WOOL_ACCENT -> wool(accent).method_9564();
            case CARPET -> carpet(primary).method_9564();
            // A standing banner's rotation is the 0..15 value from bannerRotation, not a
            // direction.
            case BANNER_STANDING -> class_2215.method_9398(primary).method_9564()
                .method_11657(class_2215.field_9924, bannerRotation(dir));
            case BANNER_WALL -> wallBanner(primary).method_9564()
                .method_11657(class_2546.field_11722, dir);
            // A vassal banner ignores packColor entirely, and its color is meta mod 16. A meta of
            // 0 gives the color with id 0.
            case VASSAL_BANNER -> class_2215.method_9398(class_1767.method_7791(Math.floorMod(op.meta(), 16))).method_9564()
                .method_11657(class_2215.field_9924, bannerRotation(dir));
            case CAMPFIRE -> campfire.method_9564().method_11657(class_3922.field_17352, true);
            case TORCH -> torch.method_9564();
            case WALL_TORCH -> wallTorch.method_9564().method_11657(class_2555.field_11731, dir);
            case LANTERN -> lantern.method_9564().method_11657(class_3749.field_16545, false);
            case HANGING_LANTERN -> lantern.method_9564().method_11657(class_3749.field_16545, true);
            // Only the two lantern-like blocks get the hanging property, set to false. ROTTEN,
            // ILLAGERS and WITCHES use the first and BONES and NETHER the second, while SPIDERS'
            // familyLight keeps its default state.
            case FAMILY_LIGHT -> familyLight == class_2246.field_16541 || familyLight == class_2246.field_22110
                ? familyLight.method_9564().method_11657(class_3749.field_16545, false)
                : familyLight.method_9564();
            case LADDER -> class_2246.field_9983.method_9564().method_11657(class_2399.field_11253, dir);
            // The barrel's facing is fixed and does not follow the op's facing.
            case BARREL -> class_2246.field_16328.method_9564().method_11657(class_3708.field_16320, class_2350.field_11036);
            // All four chest tiers resolve to the same block facing dir. This method does not tell
            // them apart.
            case CHEST_CAMP, CHEST_TOWN, CHEST_OUTPOST, CHEST_STRONGHOLD ->
                class_2246.field_10034.method_9564().method_11657(class_2281.field_10768, dir);
            // The throne uses the opposite of dir, so it faces the other way from a STAIR with the
            // same blueprint facing, and it always sits on the bottom half.
            case THRONE -> throne.method_9564()
                .method_11657(class_2510.field_11571, dir.method_10153())
                .method_11657(class_2510.field_11572, class_2760.field_12617);
            case FAMILY_PROP_A -> familyPropA.method_9564();
            case FAMILY_PROP_B -> familyPropB.method_9564();
            case FAMILY_CANOPY -> familyCanopy.method_9564();
            case WORK_PROP_A -> workPropA.method_9564();
            case WORK_PROP_B -> workPropB.method_9564();
            case RUIN_FLOOR -> ruinFloor.method_9564();
            case RUIN_WALL -> ruinWall.method_9564();
            case RUIN_WALL_ALT -> ruinWallAlt.method_9564();
            case RUIN_SLAB -> ruinSlab.method_9564();
            // Same block as CAMPFIRE, with the lit property false instead of true.
            case CAMPFIRE_UNLIT -> campfire.method_9564().method_11657(class_3922.field_17352, false);
            case RUIN_OVERGROWTH -> ruinOvergrowth.method_9564();
            case RUIN_WEB -> ruinWeb.method_9564();
        };
    }

    /**
     * Converts the blueprint's axis choice into the game's axis enum. Public so other code can get
     * the same axis resolve applies to logs.
     */
    public static class_2350.class_2351 logAxis(CampBlueprint.Material mat, CampBlueprint.Facing facing) {
        return switch (CampBlueprint.logAxis(mat, facing)) {
            case X -> class_2350.class_2351.field_11048;
            case Z -> class_2350.class_2351.field_11051;
            case Y -> class_2350.class_2351.field_11052;
        };
    }

    /** Applies the axis only when the block has an axis property. */
    private static class_2680 logState(class_2248 block, class_2350.class_2351 axis) {
        // The axis is set only when the block has the axis property, so a palette whose log block
        // lacks it still resolves to that block's default state.
        if (block.method_9564().method_28498(class_2465.field_11459)) {
            return block.method_9564().method_11657(class_2465.field_11459, axis);
        }
        return block.method_9564();
    }

    /**
     * Maps the four blueprint facings to the four horizontal directions, and the switch is
     * exhaustive over Facing.
     */
    public static class_2350 toDirection(CampBlueprint.Facing f) {
        return switch (f) {
            case NORTH -> class_2350.field_11043;
            case EAST -> class_2350.field_11034;
            case SOUTH -> class_2350.field_11035;
            case WEST -> class_2350.field_11039;
        };
    }

    /**
     * Standing banners use sixteen rotation steps, so 0, 4, 8 and 12 are quarter turns; NORTH maps
     * to 8 and EAST to 12. The default covers the vertical directions, which toDirection never
     * produces.
     */
    private static int bannerRotation(class_2350 dir) {
        return switch (dir) {
            case field_11043 -> 8;
            case field_11034 -> 12;
            case field_11035 -> 0;
            case field_11039 -> 4;
            default -> 0;
        };
    }

    /**
     * Six primary colors map to one accent, three map to a second, and all others to a third. Each
     * accent is outside its own input group, so for all sixteen colors the accent differs from the
     * primary.
     */
    private static class_1767 accentColor(class_1767 primary) {
        return switch (primary) {
            case field_7952, field_7967, field_7947, field_7961, field_7954, field_7951 -> class_1767.field_7963;
            case field_7963, field_7944, field_7957 -> class_1767.field_7967;
            default -> class_1767.field_7952;
        };
    }

    /**
     * Covers all sixteen dye colors, so there is no default. carpet and wallBanner below follow
     * the same color order, with one block per color.
     */
    public static class_2248 wool(class_1767 color) {
        return switch (color) {
            case field_7952 -> class_2246.field_10446;
            case field_7967 -> class_2246.field_10222;
            case field_7947 -> class_2246.field_10490;
            case field_7961 -> class_2246.field_10028;
            case field_7954 -> class_2246.field_10459;
            case field_7951 -> class_2246.field_10294;
            case field_7963 -> class_2246.field_10146;
            case field_7944 -> class_2246.field_10423;
            case field_7957 -> class_2246.field_10113;
            case field_7946 -> class_2246.field_10095;
            case field_7958 -> class_2246.field_10215;
            case field_7955 -> class_2246.field_10619;
            case field_7945 -> class_2246.field_10259;
            case field_7966 -> class_2246.field_10514;
            case field_7942 -> class_2246.field_10170;
            case field_7964 -> class_2246.field_10314;
        };
    }

    /**
     * Used for CARPET with the pack's primary color only. meta is not consulted.
     */
    public static class_2248 carpet(class_1767 color) {
        return switch (color) {
            case field_7952 -> class_2246.field_10466;
            case field_7967 -> class_2246.field_10209;
            case field_7947 -> class_2246.field_10512;
            case field_7961 -> class_2246.field_10040;
            case field_7954 -> class_2246.field_10393;
            case field_7951 -> class_2246.field_10290;
            case field_7963 -> class_2246.field_10106;
            case field_7944 -> class_2246.field_10591;
            case field_7957 -> class_2246.field_10473;
            case field_7946 -> class_2246.field_9977;
            case field_7958 -> class_2246.field_10482;
            case field_7955 -> class_2246.field_10433;
            case field_7945 -> class_2246.field_10510;
            case field_7966 -> class_2246.field_10043;
            case field_7942 -> class_2246.field_10338;
            case field_7964 -> class_2246.field_10536;
        };
    }

    /**
     * Used for BANNER_WALL with the primary color. Standing banners instead get their block from
     * the banner class's own color lookup.
     */
    public static class_2248 wallBanner(class_1767 color) {
        return switch (color) {
            case field_7952 -> class_2246.field_10202;
            case field_7967 -> class_2246.field_10604;
            case field_7947 -> class_2246.field_10139;
            case field_7961 -> class_2246.field_10318;
            case field_7954 -> class_2246.field_10531;
            case field_7951 -> class_2246.field_10050;
            case field_7963 -> class_2246.field_10537;
            case field_7944 -> class_2246.field_10267;
            case field_7957 -> class_2246.field_10370;
            case field_7946 -> class_2246.field_10599;
            case field_7958 -> class_2246.field_10274;
            case field_7955 -> class_2246.field_10372;
            case field_7945 -> class_2246.field_10054;
            case field_7966 -> class_2246.field_10067;
            case field_7942 -> class_2246.field_10594;
            case field_7964 -> class_2246.field_10279;
        };
    }
}
