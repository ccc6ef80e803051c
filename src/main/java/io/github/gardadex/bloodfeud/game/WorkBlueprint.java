package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.feud.Family;
import io.github.gardadex.bloodfeud.feud.Worksite;
import io.github.gardadex.bloodfeud.game.camp.FamilyPalette;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1767;
import net.minecraft.class_2215;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2421;
import net.minecraft.class_2465;
import net.minecraft.class_2482;
import net.minecraft.class_2680;
import net.minecraft.class_2771;
import net.minecraft.class_2960;
import net.minecraft.class_3481;
import net.minecraft.class_5556;
import net.minecraft.class_7923;

/**
 * A worksite, written out as the list of blocks it should be. Pure data:
 * it can be placed, re-checked, and counted from the same description.
 *
 * Every position is measured from the site's origin, facing its own way.
 */
final class WorkBlueprint {

    /**
     * Only used by code outside this file; no step here reads it.
     */
    static final int LEVEL = 2;
    /**
     * The jetty runs from lz 1 to this value. The lantern only lands on a rail post while this
     * stays even, because posts go on even boards.
     */
    static final int JETTY = 6; // how far the jetty reaches out

    enum Role {
        CLEAR,
        FILL,    // the layers under the floor, filled with dirt where hollow
        GROUND,  // the floor of the site itself
        PART,    // structure: fences, posts, fittings
        CROP,    // planted, or planted and then grown
        BARREL,  // the job's belongings
        BANNER   // the site's banner
    }

    /**
     * One block of the plan. The position is absolute; the grid has already
     * turned the site's local offsets into world coordinates.
     */
    record Step(class_2338 pos, class_2680 state, Role role) {
        /**
         * Does the real block count as this step already done? Clearing always
         * passes, fill passes for any solid block without fluid, farmland
         * accepts plain dirt, and a banner accepts any banner; everything else
         * must be the planned block.
         */
        boolean matches(class_2680 state) {
            // Clearing never holds a site back: any real block, even a leftover one, counts as
            // done.
            if (this.role == Role.CLEAR) return true;
            if (this.role == Role.FILL) {
                // Any block passes here, not just dirt, as long as it is not air, fails the second
                // test and holds no fluid.
                return !state.method_26215() && !state.method_45474() && state.method_26227().method_15769();
            }
            // Only the block type is compared, never its properties. Crop age, gate facing, log
            // axis, slab half and cauldron level do not matter here.
            if (state.method_27852(this.state.method_26204())) return true;
            // Untilled dirt still counts as farmland.
            if (this.state.method_27852(class_2246.field_10362)) return state.method_27852(class_2246.field_10566);
            // Any banner colour will do.
            if (this.role == Role.BANNER) return state.method_26204() instanceof class_2215;
            return false;
        }
    }

    /** The radius of a site: how far from the centre anything belongs. */
    static int radius(Worksite.Kind kind) {
        // These match the corner posts placed in steps() and the extents each job builds, 9x9 for
        // FARM and PEN and 7x7 for LUMBER.
        return switch (kind) {
            case FARM, PEN -> 4;
            case LUMBER -> 3;
            case FISHERY -> 1;
        };
    }

    /**
     * The whole blueprint: the job's own blocks, then a post with the
     * worksite's banner. 'facing' is the horizontal direction the site faces;
     * 'variant' is the crop kind, or the wood id, and is ignored where it
     * doesn't apply. Nether sites use nether materials for the same plan.
     */
    static List<Step> steps(Worksite.Kind kind, class_2338 origin, class_2350 facing,
                            Family family, int banner, String variant, boolean nether) {
        List<Step> out = new ArrayList<>();
        FamilyPalette pal = FamilyPalette.of(family);
        Grid g = new Grid(origin, facing);

        switch (kind) {
            case FARM -> farm(out, g, pal, variant, nether);
            case PEN -> pen(out, g, pal, nether);
            case LUMBER -> lumber(out, g, pal, variant);
            case FISHERY -> fishery(out, g, pal);
        }

        // A post at the site's corner with the banner on top.
        class_2338 post = switch (kind) {
            // (-4, 4) is the corner ring() leaves empty; the two must stay in step or the post and
            // a fence corner collide.
            case FARM, PEN -> g.at(-4, 1, 4);
            case LUMBER -> g.at(-3, 1, 3);
            // Beside the jetty's root, since the fishery has no ring.
            case FISHERY -> g.at(-1, 1, 0);
        };
        out.add(new Step(post, pal.pillar.method_9564(), Role.PART));
        // The banner stands at ly 2, directly on the post.
        out.add(new Step(post.method_10084(), banner(banner, facing), Role.BANNER));

        return out;
    }

    static class_2680 banner(int color, class_2350 facing) {
        // Banner rotation is one of 16 steps, so 4 is a quarter turn. Any facing not named,
        // including a vertical one, gets 12.
        int rotation = switch (facing) {
            case field_11035 -> 0;
            case field_11039 -> 4;
            case field_11043 -> 8;
            default -> 12;
        };
        // floorMod keeps any int as a valid colour index: -1 gives 15 and 17 gives 1.
        return class_2215.method_9398(class_1767.method_7791(Math.floorMod(color, 16)))
                .method_9564().method_11657(class_2215.field_9924, rotation);
    }

    /**
     * Local coordinates to world: lx runs to the right of 'forward', lz
     * along it, ly straight up.
     */
    record Grid(class_2338 origin, class_2350 forward) {
        /**
         * For example, with forward stepping +z and right stepping -x, at(2, 1, 3) is origin plus
         * (-2, 1, 3).
         */
        class_2338 at(int lx, int ly, int lz) {
            class_2350 right = forward.method_10170();
            return origin.method_10069(right.method_10148() * lx + forward.method_10148() * lz,
                    ly,
                    right.method_10165() * lx + forward.method_10165() * lz);
        }
    }

    /** Clear the work height and make sure the ground underneath is solid. */
    private static void clearAbove(List<Step> out, Grid g, int r, int height) {
        // At r = 4 and height 3 this adds 9x9x3 = 243 clear steps, plus 9x9x2 = 162 fill steps
        // below.
        for (int ly = 1; ly <= height; ly++) {
            for (int lx = -r; lx <= r; lx++) {
                for (int lz = -r; lz <= r; lz++) {
                    out.add(new Step(g.at(lx, ly, lz), class_2246.field_10124.method_9564(), Role.CLEAR));
                }
            }
        }
        // The two layers under the floor.
        for (int ly = -2; ly <= -1; ly++) {
            for (int lx = -r; lx <= r; lx++) {
                for (int lz = -r; lz <= r; lz++) {
                    out.add(new Step(g.at(lx, ly, lz), class_2246.field_10566.method_9564(), Role.FILL));
                }
            }
        }
    }

    /**
     * The fence around a 9x9 site: pillar posts at the corners and a gate in
     * the middle of the front side.
     */
    private static void ring(List<Step> out, Grid g, FamilyPalette pal) {
        for (int lx = -4; lx <= 4; lx++) {
            for (int lz = -4; lz <= 4; lz++) {
                boolean edge = Math.abs(lx) == 4 || Math.abs(lz) == 4;
                if (!edge) continue;
                if (Math.abs(lx) == 4 && Math.abs(lz) == 4) {
                    // Of the 32 edge cells, 31 get a block.
                    if (lx == -4 && lz == 4) continue; // the banner post stands here
                    out.add(new Step(g.at(lx, 1, lz), pal.pillar.method_9564(), Role.PART));
                    continue;
                }
                // the gate, the rail
                class_2680 s = (lx == 0 && lz == 4) ? gate(pal, g.forward())
                        : pal.fence.method_9564();
                out.add(new Step(g.at(lx, 1, lz), s, Role.PART));
            }
        }
    }

    private static class_2680 gate(FamilyPalette pal, class_2350 forward) {
        class_2248 gate = gateFor(pal.fence);
        return gate.method_9564()
                .method_11657(class_2349.field_11177, forward);
    }

    /**
     * The gate a family's fence implies: "x_fence" becomes "x_fence_gate"
     * when that block exists and is a gate; otherwise a default gate.
     */
    static class_2248 gateFor(class_2248 fence) {
        class_2960 id = class_7923.field_41175.method_10221(fence);
        if (id.method_12832().endsWith("_fence")) {
            class_2960 gate = class_2960.method_60655(id.method_12836(),
                    id.method_12832() + "_gate");
            class_2248 b = class_7923.field_41175.method_10223(gate);
            // A missing id or a block that isn't a gate both fall through to the default gate.
            if (b instanceof class_2349) return b;
        }
        return class_2246.field_10291;
    }

    /* ------------------------------------------------------------------ */
    /*  The jobs                                                           */
    /* ------------------------------------------------------------------ */

    private static void farm(List<Step> out, Grid g, FamilyPalette pal, String variant, boolean nether) {
        clearAbove(out, g, 4, 3);
        class_2680 crop = crop(variant, nether);

        // The floor: farmland with a water channel down its middle, edged by
        // grass. A nether plot uses nether ground inside and around it.
        for (int lx = -4; lx <= 4; lx++) {
            for (int lz = -4; lz <= 4; lz++) {
                class_2680 s;
                boolean inside = Math.abs(lx) <= 3 && Math.abs(lz) <= 3;
                if (nether) {
                    // In a nether plot lz 0 stays inside ground, so the crop row loop plants it
                    // too.
                    s = inside ? class_2246.field_10114.method_9564() : class_2246.field_22090.method_9564();
                } else {
                    s = !inside ? class_2246.field_10219.method_9564()
                            : (lz == 0 ? class_2246.field_10382.method_9564()
                            : class_2246.field_10362.method_9564());
                }
                out.add(new Step(g.at(lx, 0, lz), s, Role.GROUND));
            }
        }
        ring(out, g, pal);
        // Stores in one back corner, a fitting in the other.
        out.add(new Step(g.at(-3, 1, -3), class_2246.field_16328.method_9564(), Role.BARREL));
        // These two take the back corners that the crop loop skips at lz -3.
        out.add(new Step(g.at(3, 1, -3), class_2246.field_17563.method_9564(), Role.PART));
        // The crop rows.
        for (int lz = -3; lz <= 3; lz++) {
            for (int lx = -3; lx <= 3; lx++) {
                // Overworld plots get 49 - 7 - 2 = 40 crops and nether plots 47. An overworld farm
                // counts 81 + 31 + 2 + 40 + 2 = 156.
                if (lz == 0 && !nether) continue; // the water channel
                if (lz == -3 && Math.abs(lx) == 3) continue; // the back corners are taken
                out.add(new Step(g.at(lx, 1, lz), crop, Role.CROP));
            }
        }
    }

    /** The block to plant. Nether sites plant nether wart. */
    static class_2680 crop(String variant, boolean nether) {
        if (nether) return class_2246.field_9974.method_9564();
        class_2248 b = switch (variant) {
            case "carrots" -> class_2246.field_10609;
            case "potatoes" -> class_2246.field_10247;
            case "beetroots" -> class_2246.field_10341;
            // Any variant not listed here falls back to the default crop.
            default -> class_2246.field_10293;
        };
        return b.method_9564();
    }

    /** A crop counts as done when it can yield: the age is the whole story. */
    static boolean ripe(class_2680 s) {
        // Blocks of this class decide ripeness themselves. Wart is ripe at age 3, and any other
        // block never is.
        if (s.method_26204() instanceof class_2302 c) return c.method_9825(s);
        if (s.method_27852(class_2246.field_9974)) return s.method_11654(class_2421.field_11306) >= 3;
        return false;
    }

    private static void pen(List<Step> out, Grid g, FamilyPalette pal, boolean nether) {
        // The cauldron, feeders and barrel all sit inside the ring, away from the gate cell at (0,
        // 4) and the banner corner.
        clearAbove(out, g, 4, 3);
        // A plain yard for the animals.
        class_2680 ground = nether ? class_2246.field_22120.method_9564()
                : class_2246.field_10219.method_9564();
        for (int lx = -4; lx <= 4; lx++) {
            for (int lz = -4; lz <= 4; lz++) {
                out.add(new Step(g.at(lx, 0, lz), ground, Role.GROUND));
            }
        }
        ring(out, g, pal);
        // A full cauldron, two feed blocks, and the stores.
        out.add(new Step(g.at(-2, 1, -2),
                class_2246.field_27097.method_9564()
                        .method_11657(class_5556.field_27206, 3),
                Role.PART));
        out.add(new Step(g.at(1, 1, -2), class_2246.field_10359.method_9564(), Role.PART));
        out.add(new Step(g.at(2, 1, -2), class_2246.field_10359.method_9564(), Role.PART));
        out.add(new Step(g.at(2, 1, 2), class_2246.field_16328.method_9564(), Role.BARREL));
    }

    private static void lumber(List<Step> out, Grid g, FamilyPalette pal, String variant) {
        // The roof at ly 3 is within the cleared height. CLEAR always matches, so the roof and log
        // pile never conflict with it.
        clearAbove(out, g, 3, 3);
        // The yard's floor.
        for (int lx = -3; lx <= 3; lx++) {
            for (int lz = -3; lz <= 3; lz++) {
                out.add(new Step(g.at(lx, 0, lz), class_2246.field_10253.method_9564(), Role.GROUND));
            }
        }
        class_2248 log = log(variant);
        class_2248 stripped = stripped(variant);
        // The chopping block is a log on end: the default axis points up.
        out.add(new Step(g.at(0, 1, 0), stripped.method_9564(), Role.PART));
        // A log pile, two high, lying along the site's facing axis.
        class_2350.class_2351 along = g.forward().method_10166();
        for (int lx = -3; lx <= -2; lx++) {
            for (int lz = -3; lz <= -1; lz++) {
                for (int ly = 1; ly <= 2; ly++) {
                    // The pile is 2 x 3 x 2 = 12 logs. The axis is set only when the block has
                    // that property, so a block without one keeps its default state.
                    class_2680 s = log.method_9564();
                    if (s.method_28498(class_2465.field_11459)) {
                        s = s.method_11657(class_2465.field_11459, along);
                    }
                    out.add(new Step(g.at(lx, ly, lz), s, Role.PART));
                }
            }
        }
        // A fitting and the barrel.
        out.add(new Step(g.at(2, 1, -3), class_2246.field_16335.method_9564(), Role.PART));
        out.add(new Step(g.at(3, 1, -3), class_2246.field_16328.method_9564(), Role.BARREL));
        // The shed: two fence posts under a roof of top slabs.
        for (int ly = 1; ly <= 2; ly++) {
            // The posts are two high so the slabs at ly 3 rest on them; the fitting and barrel at
            // lz -3 end up under that roof.
            out.add(new Step(g.at(1, ly, -1), pal.fence.method_9564(), Role.PART));
            out.add(new Step(g.at(3, ly, -1), pal.fence.method_9564(), Role.PART));
        }
        class_2680 roof = pal.slab.method_9564();
        // Slabs without that property are placed in their default state.
        if (roof.method_28498(class_2482.field_11501)) {
            roof = roof.method_11657(class_2482.field_11501, class_2771.field_12681);
        }
        for (int lx = 1; lx <= 3; lx++) {
            for (int lz = -3; lz <= -1; lz++) {
                out.add(new Step(g.at(lx, 3, lz), roof, Role.PART));
            }
        }
    }

    // Looked up by name in the block registry, falling back to oak when the
    // variant names no log.

    static class_2248 log(String variant) {
        class_2248 b = class_7923.field_41175.method_10223(
                class_2960.method_60656(variant + (stem(variant) ? "_stem" : "_log")));
        // The result is checked against a block tag rather than for absence. An unknown name falls
        // back to the default log.
        return b.method_9564().method_26164(class_3481.field_15475) ? b : class_2246.field_10431;
    }

    static class_2248 stripped(String variant) {
        class_2248 b = class_7923.field_41175.method_10223(
                class_2960.method_60656("stripped_" + variant + (stem(variant) ? "_stem" : "_log")));
        // The same tag check applies here, with a default stripped log as the fallback.
        return b.method_9564().method_26164(class_3481.field_15475) ? b : class_2246.field_10519;
    }

    /** Nether trees keep their trunks in the name. */
    static boolean stem(String variant) {
        // Exact, case-sensitive match; any other spelling gets the "_log" suffix.
        return variant.equals("crimson") || variant.equals("warped");
    }

    /** A plank jetty two wide, railed on one side, with a lantern at its end. */
    private static void fishery(List<Step> out, Grid g, FamilyPalette pal) {
        // There is no clearAbove and no FILL here: 12 cleared cells and 12 planks, so the boards
        // can lie over water.
        for (int lz = 1; lz <= JETTY; lz++) {
            for (int lx = 0; lx <= 1; lx++) {
                out.add(new Step(g.at(lx, 1, lz),
                        class_2246.field_10124.method_9564(), Role.CLEAR));
                out.add(new Step(g.at(lx, 0, lz), pal.planks.method_9564(), Role.GROUND));
            }
        }
        // Rail posts on every second board.
        for (int lz = 2; lz <= JETTY; lz += 2) {
            out.add(new Step(g.at(1, 1, lz), pal.fence.method_9564(), Role.PART));
        }
        // The lantern sits on the last rail post.
        out.add(new Step(g.at(1, 2, JETTY), class_2246.field_16541.method_9564(), Role.PART));
        // The barrel stands behind the origin, on the landward side of the jetty.
        out.add(new Step(g.at(0, 1, -1), class_2246.field_16328.method_9564(), Role.BARREL));
    }

    /** Not counting the clearing: how many blocks of real work this is. */
    static int counted(List<Step> steps) {
        int n = 0;
        for (Step s : steps) {
            // Clearing and fill always match, so they would inflate progress without marking any
            // work.
            if (s.role() != Role.CLEAR && s.role() != Role.FILL) n++;
        }
        return n;
    }
}
