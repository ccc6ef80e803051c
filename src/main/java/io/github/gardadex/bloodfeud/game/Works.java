/*
 * Drives every worksite in the world, one tick at a time. Each tick a round-robin pass over all
 * packs' sites does one of two things under shared budgets. For an unsited site it searches the
 * cell one spot per call, through candidates, room and shore. For a sited site it lays steps from
 * the cached plan and checks what still stands. Progress lives in the Placed records of
 * live.data().worksBuilt, so tick, crewTick and takeDown all move or reset the same done counter.
 * Every 20 ticks crews hires or dismisses one mob per site, and every 40 ticks barrels matches
 * barrel contents to stock.
 */
package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.feud.Family;
import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.Worksite;
import io.github.gardadex.bloodfeud.feud.strategy.Resource;
import io.github.gardadex.bloodfeud.feud.territory.Territory;
import io.github.gardadex.bloodfeud.game.camp.CampBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1707;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2215;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2498;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3719;
import net.minecraft.class_6880;
import net.minecraft.class_6908;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Worksites in the world: siting, building, mending, work crews, barrels and theft.
 */
final class Works {
    // ---- throttles ----
    /** Blocks placed per tick across all sites. */
    static final int OPS_PER_TICK = 6;
    /** Steps looked at per tick across all sites. */
    static final int LOOKS_PER_TICK = 48;
    /** First-time siting attempts per tick (finding room means sampling surface heights). */
    static final int SITE_TRIES_PER_TICK = 2;
    /** Ticks between two placements of one crew. */
    static final int CREW_STEP = 6;
    /** In reach before a crew stops walking and starts laying. */
    static final double CREW_REACH = 7.0;
    /** Items of the site's product per unit of stock. */
    static final int ITEMS_PER_UNIT = 8;
    /** How near a player must stand to a barrel to be blamed for what went missing. */
    static final double BARREL_RANGE = 6.0;
    /** Margin around a site's footprint that must be unbuilt. */
    static final int CLEAR = 2;
    /** How long a crew keeps working a site nobody sees. */
    static final long UNSEEN_LEAVE = 600;

    /** Marks a crew mob. */
    static final String CREW_TAG = "bloodfeud.workcrew";

    /**
     * Feud state, levels, saved data and change notices all come through here; methods call
     * live.feud() afresh on each entry rather than holding a feud.
     */
    private final Live live;

    /** Whether a player can see a site; unseen sites mend themselves. */
    private CampBuilder.Sight sight = CampBuilder::seenByPlayer;

    Works(Live live) {
        this.live = live;
    }

    /**
     * Replaces the test behind seen(). That one answer decides whether unseen sites mend
     * themselves in work, whether crews are hired, and when idle crews are sent home.
     */
    void setSight(CampBuilder.Sight sight) {
        this.sight = sight;
    }

    /**
     * Walks every crew record and compares mob ids. There is at most one record per site, because
     * crews is keyed by site id.
     */
    boolean isCrew(UUID mob) {
        for (Crew c : crews.values()) {
            if (c.mob.equals(mob)) return true;
        }
        return false;
    }

    /** Build progress of a site and who owned it at build time. */
    static final class Placed {
        final String dimension;
        final Family family;
        /**
         * Changes only through rebanner, when the pack's colour no longer matches. The family
         * stays the one captured when the record was first made.
         */
        int color;
        /**
         * Index into the site's plan: every step before it has been handled, whether laid or
         * skipped. work and crewTick advance this one shared counter. takeDown resets it by
         * dropping the record, and load clamps negative saved values to 0.
         */
        int done;

        Placed(String dimension, Family family, int color, int done) {
            this.dimension = dimension;
            this.family = family;
            this.color = color;
            this.done = done;
        }
    }

    /** One hired mob working a site. */
    private static final class Crew {
        final UUID mob;
        /**
         * Worksite id, the same value as this crew's key in crews.
         */
        final long site;
        /**
         * Last tick the mob was found alive. crews() drops the record once the mob has been
         * missing for more than 200 ticks.
         */
        long lastSeen;
        /**
         * Earliest tick for the crew's next action. It starts at 0, so a new crew acts on the
         * first crewTick after it is hired.
         */
        long nextStep;

        Crew(UUID mob, long site, long now) {
            this.mob = mob;
            this.site = site;
            this.lastSeen = now;
        }
    }

    // ---- memos: derived, recomputable ----
    private final Map<Long, List<WorkBlueprint.Step>> steps = new HashMap<>();
    /**
     * Packed position the cached plan was built for. A site whose pos no longer matches gets a
     * fresh plan in steps().
     */
    private final Map<Long, Long> stepsFor = new HashMap<>();
    /**
     * Index of the next candidate spot for each unsited site during the current search pass.
     */
    private final Map<Long, Integer> searched = new HashMap<>();
    /**
     * Sites whose current search pass met an unloaded spot, so the pass cannot prove the cell has
     * no room.
     */
    private final Set<Long> unknown = new HashSet<>();
    /**
     * Number of finished passes that were incomplete because of unloaded spots, per site.
     */
    private final Map<Long, Integer> passes = new HashMap<>();
    /** Search passes that skipped unloaded chunks before a site gives up on its cell. */
    static final int MAX_PASSES = 3;
    /** Refusal counts by first word, for the report. */
    final Map<String, Integer> refusals = new TreeMap<>();
    /**
     * Item count in each barrel after its last sync. A missing entry means no baseline, so the
     * next sync neither robs nor credits.
     */
    private final Map<Long, Integer> barrelSeen = new HashMap<>();
    /**
     * Missing counted blocks at the last standing check, so that only new losses beyond this count
     * can wreck a site again.
     */
    private final Map<Long, Integer> missingSeen = new HashMap<>();
    /**
     * One crew per site, keyed by site id.
     */
    private final Map<Long, Crew> crews = new HashMap<>();
    /**
     * Moves the start of the tick pass by one each tick, so sites early in the list cannot use up
     * the budgets every time.
     */
    private int cursor;

    // ---- telemetry ----
    long fastSteps;
    long crewSteps;
    long sited;
    long noRoom;
    long robberies;
    long wrecks;
    long siteCalls;
    long unloadedSkips;
    /**
     * Total, worst and count of tick timings, from which report works out mean and max
     * milliseconds.
     */
    long nanos;
    long maxNanos;
    long ticks;

    /** Per-tick pass: siting, building, mending, crews and barrels. */
    void tick(MinecraftServer server, long gt) {
        // Timing is taken in finally, so early returns are still counted.
        long t0 = System.nanoTime();
        try {
            Feud f = live.feud();
            // When the feud is not working, all crews are removed and no site is touched.
            if (!f.working()) {
                if (!crews.isEmpty()) clearAll(server);
                return;
            }
            // Flattens pack and site pairs into one list, so the cursor can index across packs.
            List<Object[]> all = new ArrayList<>();
            for (Pack p : f.packs.values())
                for (Worksite w : p.worksites) all.add(new Object[]{p, w});
            if (all.isEmpty()) return;
            int ops = OPS_PER_TICK;
            int looks = LOOKS_PER_TICK;
            int tries = SITE_TRIES_PER_TICK;
            // The loop ends only when both placements and siting tries are spent. looks is not in
            // the condition; it can go negative after a standing check. Later sites then lay
            // nothing this tick but may still run their own check.
            for (int i = 0; i < all.size() && (ops > 0 || tries > 0); i++) {
                // floorMod keeps the index in range as cursor grows. For example, with 5 sites,
                // cursor 7 and i 0 the pass starts at index 2.
                Object[] e = all.get(Math.floorMod(cursor + i, all.size()));
                Pack p = (Pack) e[0];
                Worksite w = (Worksite) e[1];
                class_3218 level = live.level(p.dimension);
                // The cell's coordinates are used directly as chunk coordinates. A null chunk
                // means the cell is not loaded.
                if (level == null || level.method_14178().method_21730(Territory.cx(w.cell), Territory.cz(w.cell)) == null) {
                    // Only skips of unsited sites are counted, for the report.
                    if (w.pos == Worksite.NOWHERE) unloadedSkips++;
                    continue; // a site in an unloaded cell is left alone
                }
                if (w.pos == Worksite.NOWHERE) {
                    // Siting is held to SITE_TRIES_PER_TICK calls, because each room() call
                    // samples many column heights.
                    if (tries > 0) {
                        tries--;
                        siteCalls++;
                        site(level, f, p, w);
                    }
                    continue;
                }
                // Once ops is spent, the remaining sited sites are neither laid nor checked this
                // tick.
                if (ops > 0) {
                    int[] used = work(server, level, f, p, w, gt, ops, looks);
                    ops -= used[0];
                    looks -= used[1];
                }
            }
            cursor++;
            // The offsets keep these from sharing a tick: any tick with gt % 40 == 21 has gt % 20
            // == 1, not 9.
            if (gt % 20L == 9L) crews(server, f, gt);
            if (gt % 40L == 21L) barrels(f);
            // Drops progress records of sites the feud no longer has, unless a crew still holds
            // that site id.
            live.data().worksBuilt.keySet()
                .removeIf(id -> f.worksite(id) == null && !crews.containsKey(id));
        } finally {
            long took = System.nanoTime() - t0;
            nanos += took;
            maxNanos = Math.max(maxNanos, took);
            ticks++;
        }
    }

    /** Builds up to the site's built share, then checks what still stands. Returns {ops, looks} spent. */
    private int[] work(MinecraftServer server, class_3218 level, Feud f, Pack p, Worksite w, long gt, int ops, int looks) {
        // Null only for an unsited site. tick calls this only for sited ones, but the check keeps
        // the method usable elsewhere.
        List<WorkBlueprint.Step> s = steps(level, p, w);
        if (s == null) return new int[]{0, 0};

        Placed placed = placed(p, w);
        // the pack's colour changed since the site was set up: repaint its banners
        if (placed.color != p.color) {
            // rebanner updates placed.color and drops the cached plan, so the second steps() call
            // builds a plan in the new colour.
            rebanner(level, p, w, placed, s);
            s = steps(level, p, w); // lay the rest in the new colour
        }
        // Size of the block set the site's condition is measured against.
        int counted = WorkBlueprint.counted(s);
        // A partial build lays only its share. For example, built 0.5 over 120 steps gives a
        // target of 60, while a whole site targets all 120.
        int target = w.whole() ? s.size() : (int) Math.floor(w.built * s.size());
        int put = 0;
        int looked = 0;
        // Stops at the target, at the placement budget or at the look budget, whichever comes
        // first.
        while (placed.done < target && put < ops && looked < looks) {
            WorkBlueprint.Step st = s.get(placed.done);
            looked++;
            // a step in an unloaded chunk waits
            if (!loaded(level, st.pos())) return new int[]{put, looked};
            // done advances whether or not place() changed a block. put counts only real changes
            // against the placement budget, while looked counts every step.
            if (place(level, st)) put++;
            placed.done++;
            fastSteps++;
            live.changed();
        }
        if (placed.done >= s.size() && !w.whole()) f.building(w, 1.0); // fully laid: mark it whole
        // Standing check every 100 ticks: losses below the condition wreck it; unseen sites mend themselves.
        if (placed.done >= s.size() && (gt + w.id) % 100L == 0) {
            int missing = 0;
            List<WorkBlueprint.Step> gone = new ArrayList<>();
            for (WorkBlueprint.Step st : s) {
                if (st.role() == WorkBlueprint.Role.CLEAR || st.role() == WorkBlueprint.Role.FILL) continue;
                // Any unloaded step abandons the check and charges the whole plan size to the look
                // budget.
                if (!loaded(level, st.pos())) return new int[]{put, looked + s.size()};
                if (!st.matches(level.method_8320(st.pos()))) {
                    gone.add(st);
                    // Crops go into gone so they can be replanted, but they never count toward
                    // missing.
                    if (st.role() != WorkBlueprint.Role.CROP) missing++;
                }
            }
            int seenBefore = missingSeen.getOrDefault(w.id, 0);
            // For example, counted 80 with missing 10 gives a standing of 0.875. With a condition
            // of 0.9 that is below, so it is a wreck if 10 exceeds the previous count.
            double standing = 1 - missing / (double) Math.max(1, counted);
            // Requiring more missing than last time stops the same losses wrecking the site again.
            // The 1e-9 keeps a standing equal to the condition from reading as below it.
            if (missing > seenBefore && standing < w.condition - 1e-9) {
                // new losses that bring it below its condition
                f.wrecked(p, w, null, null, standing, live.now());
                wrecks++;
                live.changed();
            }
            missingSeen.put(w.id, missing);
            // seen() also stamps seenAt, which crews() uses to decide when a crew has been unseen
            // for too long.
            if (!seen(server, level, w, gt)) {
                // Number of counted blocks that may stay missing. For example, condition 0.875
                // with counted 80 gives floor(10 + 1e-9) = 10. The small term keeps a product such
                // as 9.9999999 from rounding down.
                int allowed = (int) Math.floor((1 - w.condition) * counted + 1e-9);
                int back = 0;
                for (WorkBlueprint.Step st : gone) {
                    // damage within the condition stays; crops are replanted without counting
                    if (st.role() != WorkBlueprint.Role.CROP && missing - back <= allowed) continue;
                    if (place(level, st) && st.role() != WorkBlueprint.Role.CROP) back++;
                }
                if (back > 0) {
                    // Reports the new standing share and lowers the remembered count, so blocks
                    // lost again count as new losses.
                    f.mended(w, 1 - (missing - back) / (double) Math.max(1, counted));
                    missingSeen.put(w.id, missing - back);
                }
            }
        }
        return new int[]{put, looked};
    }

    /** Whether a player can see the site now; remembers when one last did. */
    private boolean seen(MinecraftServer server, class_3218 level, Worksite w, long gt) {
        // The sight radius is the site's footprint radius plus a two-block margin.
        boolean seen = sight.seen(server, level, class_2338.method_10092(w.pos), WorkBlueprint.radius(w.kind) + 2);
        if (seen) seenAt.put(w.id, gt);
        return seen;
    }

    private static boolean loaded(class_3218 level, class_2338 pos) {
        // Shifting by 4 turns block coordinates into chunk coordinates. A null chunk is taken as
        // not loaded.
        return level.method_14178().method_21730(pos.method_10263() >> 4, pos.method_10260() >> 4) != null;
    }

    /** Lays one step: clears natural clutter except fluids, fills air or replaceable natural blocks, places the rest. */
    static boolean place(class_3218 level, WorkBlueprint.Step st) {
        class_2338 at = st.pos();
        class_2680 now = level.method_8320(at);
        // Returns true only if something was removed. Air, non-natural blocks and the two excluded
        // fluid blocks are left as they are.
        if (st.role() == WorkBlueprint.Role.CLEAR) {
            if (now.method_26215() || !Markers.natural(now) || now.method_27852(class_2246.field_10382)
                || now.method_27852(class_2246.field_10164)) return false;
            level.method_8652(at, class_2246.field_10124.method_9564(), 3);
            return true;
        }
        // FILL never overwrites built blocks. It only places into air or into natural blocks that
        // are replaceable.
        if (st.role() == WorkBlueprint.Role.FILL) {
            if (st.matches(now)) return false;
            if (now.method_26215() || (now.method_45474() && Markers.natural(now))) {
                level.method_8652(at, st.state(), 3);
                return true;
            }
            return false;
        }
        if (st.matches(now)) {
            // farmland that is still plain dirt gets tilled again
            if (!st.state().method_27852(class_2246.field_10362) || !now.method_27852(class_2246.field_10566)) return false;
        }
        if (!now.method_26215() && !Markers.natural(now) && !ours(now) && level.method_8321(at) != null) return false;
        if (!now.method_26215() && !Markers.natural(now) && !ours(now)) return false; // never build through someone else's build
        class_2680 s = st.state();
        if (st.role() == WorkBlueprint.Role.PART) s = class_2248.method_9510(s, level, at);
        level.method_8652(at, s, 3);
        // True means a block was set. work counts it against ops and crewTick plays a sound for
        // it.
        return true;
    }

    /** Blocks a site may lay over. */
    private static boolean ours(class_2680 now) {
        // Beside natural blocks, only these blocks and block tags may be laid over. For such a
        // block place() skips its block-entity check.
        return now.method_27852(class_2246.field_10362) || now.method_26164(class_3481.field_20341)
            || now.method_27852(class_2246.field_9974) || now.method_26164(class_3481.field_15501)
            || now.method_27852(class_2246.field_10114) || now.method_27852(class_2246.field_10253);
    }

    /** Whether every step of the site has been laid. */
    boolean standing(class_3218 level, Pack p, Worksite w) {
        // False until both the plan and the progress record exist. It means that done has reached
        // the end of the plan, not that every block still stands.
        List<WorkBlueprint.Step> s = steps(level, p, w);
        Placed pl = live.data().worksBuilt.get(w.id);
        return s != null && pl != null && pl.done >= s.size();
    }

    private Placed placed(Pack p, Worksite w) {
        // computeIfAbsent captures the pack's dimension, family and colour when a site is first
        // seen. Later colour changes are handled by rebanner.
        return live.data().worksBuilt.computeIfAbsent(w.id,
            k -> new Placed(p.dimension, p.family, p.color, 0));
    }

    private void rebanner(class_3218 level, Pack p, Worksite w, Placed placed, List<WorkBlueprint.Step> s) {
        // The colour is updated before the cache is cleared, so the next steps() call builds the
        // plan with the new colour.
        placed.color = p.color;
        steps.remove(w.id); // the plan carries the colour: rebuild it, and repaint the standing banners
        for (WorkBlueprint.Step st : s) {
            // Only banner steps in loaded chunks that still hold a block of the banner type are
            // replaced. Banner steps not yet laid get the new colour from the rebuilt plan.
            if (st.role() != WorkBlueprint.Role.BANNER || !loaded(level, st.pos())) continue;
            if (level.method_8320(st.pos()).method_26204() instanceof class_2215)
                level.method_8652(st.pos(), WorkBlueprint.banner(p.color,
                    class_2350.method_10139(w.facing)), 3);
        }
        live.changed();
    }

    /** The full plan for a site, or null while it is unsited; rebuilt when the site moves. */
    List<WorkBlueprint.Step> steps(class_3218 level, Pack p, Worksite w) {
        if (w.pos == Worksite.NOWHERE) return null;
        List<WorkBlueprint.Step> s = steps.get(w.id);
        // The cache is used only while the site has not moved from the position the plan was built
        // for.
        if (s != null && stepsFor.getOrDefault(w.id, Long.MIN_VALUE) == w.pos) return s;
        Placed placed = placed(p, w);
        // The plan takes family and colour from the Placed record rather than from the pack. The
        // last argument is the same dimension flag that room() treats as the nether.
        s = WorkBlueprint.steps(w.kind, class_2338.method_10092(w.pos), class_2350.method_10139(w.facing),
            placed.family, placed.color, w.variant, level.method_8597().comp_644());
        steps.put(w.id, s);
        stepsFor.put(w.id, w.pos);
        return s;
    }

    // ---- siting ----

    private void site(class_3218 level, Feud f, Pack p, Worksite w) {
        // one candidate spot per call; the search picks up where it left off
        List<int[]> spots = candidates(w.kind);
        // Where this site's current pass left off; 0 starts a new pass.
        int i = searched.getOrDefault(w.id, 0);
        // Pass finished with no spot found. If it met unloaded spots it counts as incomplete, and
        // only the third incomplete pass (merge returns 3, not below MAX_PASSES) gives up. A
        // complete pass gives up at once.
        if (i >= spots.size()) {
            searched.remove(w.id);
            if (unknown.remove(w.id)) {
                // a pass that skipped unloaded chunks may have missed the only spot
                if (passes.merge(w.id, 1, Integer::sum) < MAX_PASSES) return;
            }
            passes.remove(w.id);
            f.noRoom(p, w);
            noRoom++;
            live.changed();
            return;
        }
        // The cell's chunk origin plus the spot's offset. For example, cell chunk (2, -1) with
        // spot (7, 8) gives x 39 and z -8.
        int x = Territory.cx(w.cell) * 16 + spots.get(i)[0];
        int z = Territory.cz(w.cell) * 16 + spots.get(i)[1];
        Object[] found = room(level, w.kind, x, z, p);
        // The index advances before the result is checked, so a refused or unloaded spot is not
        // tried again in this pass.
        searched.put(w.id, i + 1);
        if (found == NOT_LOADED) {
            unknown.add(w.id); // an unloaded spot is unknown, not empty
            refusals.merge("unloaded", 1, Integer::sum);
            return;
        }
        // A refused spot needs nothing more; the next call tries the next candidate.
        if (found == null) return;
        class_2338 pos = (class_2338) found[0];
        class_2350 facing = (class_2350) found[1];
        // Records the packed anchor, the facing's horizontal index and the variant chosen by
        // room().
        f.sited(w, pos.method_10063(), facing.method_10161(), (String) found[2]);
        searched.remove(w.id);
        unknown.remove(w.id);
        sited++;
        live.changed();
    }

    /** The spots in a cell a site fits in, nearest the centre first. */
    static List<int[]> candidates(Worksite.Kind kind) {
        // A fishery uses radius 0, so every column of the cell is a candidate. Other kinds keep
        // their footprint inside the cell: radius 3 gives x and z from 3 to 12, which is 100
        // spots.
        int r = kind == Worksite.Kind.FISHERY ? 0 : WorkBlueprint.radius(kind);
        List<int[]> out = new ArrayList<>();
        for (int x = r; x <= 15 - r; x++)
            for (int z = r; z <= 15 - r; z++) out.add(new int[]{x, z});
        // Distance is measured from the cell centre at 7.5. The four central spots tie, and the
        // stable sort keeps them in x-then-z order.
        out.sort(Comparator.comparingDouble(o -> Math.hypot(o[0] - 7.5, o[1] - 7.5)));
        return out;
    }

    /** Why the last refused room() call refused. */
    String refusedWhy = "-";

    /**
     * Keeps the full reason for the report and counts it under its first word, so every "built
     * ..." reason is counted as "built".
     */
    private Object[] refused(String why) {
        refusedWhy = why;
        int cut = why.indexOf(' ');
        refusals.merge(cut < 0 ? why : why.substring(0, cut), 1, Integer::sum);
        return null;
    }

    /** distinguishes "this spot is no" from "these chunks are not here" */
    static final Object[] NOT_LOADED = new Object[0];

    private static final int JETTY_REACH = 8;

    /** {anchor, facing, variant} for a site at these centre coordinates, null while it is not good ground, or NOT_LOADED. */
    Object[] room(class_3218 level, Worksite.Kind kind, int x, int z, Pack p) {
        // The centre column's surface height from the chunk's heightmap. It is the reference for
        // the steepness and headroom tests.
        class_2818 here = chunk(level, x, z);
        if (here == null) return NOT_LOADED;
        int y = here.method_12005(class_2902.class_2903.field_13203, x & 15, z & 15);
        class_2338 ground = new class_2338(x, y, z);
        boolean nether = level.method_8597().comp_644();
        // Spacing from other sites is checked before any ground is sampled.
        if (crowded(level, ground, kind)) return refused("crowded");
        if (kind == Worksite.Kind.FISHERY) {
            Object[] at = shore(level, ground);
            return at == null ? refused("noshore") : at;
        }

        int r = WorkBlueprint.radius(kind);
        // the footprint needs level, firm, dry ground with room above; footprint and margin must be unbuilt
        for (int dx = -r - CLEAR; dx <= r + CLEAR; dx++) {
            for (int dz = -r - CLEAR; dz <= r + CLEAR; dz++) {
                class_2818 c = chunk(level, x + dx, z + dz);
                // Any unloaded column makes the whole spot unknown rather than refused, so site()
                // marks the search incomplete.
                if (c == null) return NOT_LOADED;
                boolean inside = Math.abs(dx) <= r && Math.abs(dz) <= r;
                // each column presents its own surface
                int top = c.method_12005(class_2902.class_2903.field_13203, (x + dx) & 15, (z + dz) & 15);
                class_2338.class_2339 at = new class_2338.class_2339(x + dx, top, z + dz);
                class_2680 g = c.method_8320(at);
                if (inside) {
                    // Each inside column's surface may differ from the centre by at most 2 blocks.
                    if (Math.abs(top - y) > 2) return refused("steep");
                    if (!Markers.firm(g) || !g.method_26227().method_15769()) return refused("ground " + g);
                    // a farm outside the nether needs earth
                    if (kind == Worksite.Kind.FARM && !nether && !g.method_26164(class_3481.field_29822)
                        && !g.method_27852(class_2246.field_10219)) return refused("not earth " + g);
                    // no fluid in the room above; firm up to the surface, then only air, replaceable or tagged blocks
                    for (int ly = y + 1; ly <= y + 3; ly++) {
                        // at is mutable; setting its y here moves the position that the later loop
                        // also reuses.
                        class_2680 s = c.method_8320(at.method_33098(ly));
                        if (!s.method_26227().method_15769()) return refused("in the way " + s);
                        if (ly <= top) {
                            if (!Markers.firm(s)) return refused("in the way " + s);
                        } else if (!s.method_26215() && !s.method_45474() && !s.method_26164(class_3481.field_15503)) {
                            return refused("in the way " + s);
                        }
                    }
                }
                // never build through block entities or unnatural blocks
                for (int ly = Math.min(top, y) - 1; ly <= y + 3; ly++) {
                    at.method_33098(ly);
                    if (c.method_8321(at) != null || !Markers.natural(c.method_8320(at)))
                        return refused("built " + c.method_8320(at) + "@" + at.method_23854());
                }
            }
        }
        // Fisheries returned earlier, so the default case covers the other kinds with an empty
        // variant.
        String variant;
        switch (kind) {
            case FARM -> variant = nether ? "nether_wart" : crop(level.method_23753(ground));
            case PEN -> variant = animal(level.method_23753(ground));
            case LUMBER -> variant = wood(level, ground);
            default -> variant = "";
        }
        // Only wood() can return null here, which is why the refusal is "no trees".
        if (variant == null) return refused("no trees");
        // The anchor is the centre column's surface block, and the site faces the pack's camp.
        return new Object[]{ground, towardHome(ground, p), variant};
    }

    /** No site may reach into another site's ground, fisheries counting their water. */
    private boolean crowded(class_3218 level, class_2338 at, Worksite.Kind kind) {
        String dim = Live.dim(level);
        // Reach is this site's radius, plus the jetty for a fishery, plus the CLEAR margin.
        // Another site adds its own radius and jetty but no margin. For example, two farms of
        // radius 3 are crowded when their centres are within 8 blocks on both axes.
        int reach = WorkBlueprint.radius(kind) + (kind == Worksite.Kind.FISHERY ? WorkBlueprint.JETTY : 0) + CLEAR;
        for (Pack o : live.feud().packs.values()) {
            if (!o.dimension.equals(dim)) continue;
            for (Worksite w : o.worksites) {
                // Unsited sites are skipped, and that includes the site now being searched for.
                if (w.pos == Worksite.NOWHERE) continue;
                class_2338 b = class_2338.method_10092(w.pos);
                int other = WorkBlueprint.radius(w.kind) + (w.kind == Worksite.Kind.FISHERY ? WorkBlueprint.JETTY : 0);
                if (Math.abs(b.method_10263() - at.method_10263()) <= reach + other
                    && Math.abs(b.method_10260() - at.method_10260()) <= reach + other)
                    return true;
            }
        }
        return false;
    }

    /** The site faces the pack's camp. */
    private static class_2350 towardHome(class_2338 at, Pack p) {
        int dx = p.campX() - at.method_10263();
        int dz = p.campZ() - at.method_10260();
        // The larger axis wins, and a tie goes to the z axis. For example, dx 5 and dz -5 take the
        // negative-z branch.
        if (Math.abs(dx) > Math.abs(dz)) return dx > 0 ? class_2350.field_11034 : class_2350.field_11039;
        return dz > 0 ? class_2350.field_11035 : class_2350.field_11043;
    }

    /** A fishery needs firm dry ground on a shore with still water in front: {anchor, facing, fish}, null, or NOT_LOADED. */
    private static Object[] shore(class_3218 level, class_2338 ground) {
        // the chunks around the spot must be loaded
        for (int dx = -8; dx <= 8; dx += 8) for (int dz = -8; dz <= 8; dz += 8) {
            if (chunk(level, ground.method_10263() + dx, ground.method_10260() + dz) == null) return NOT_LOADED;
        }
        class_2818 c = chunk(level, ground.method_10263(), ground.method_10260());
        // Never null here, because the centre point was among the ones just sampled.
        class_2680 g = c.method_8320(ground);
        if (!Markers.firm(g) || !g.method_26227().method_15769()) return null;
        // Directions are tried in the order of the horizontal set, and the first one that passes
        // every test is used.
        for (class_2350 d : class_2350.class_2353.field_11062) {
            WorkBlueprint.Grid grid = new WorkBlueprint.Grid(ground, d);
            // 2x6 of water source blocks in front, with air above
            boolean ok = true;
            for (int lz = 1; lz <= WorkBlueprint.JETTY && ok; lz++) for (int lx = 0; lx <= 1 && ok; lx++) {
                class_2338 at = grid.at(lx, 0, lz);
                // An unloaded water block fails only this direction; it does not make the spot
                // NOT_LOADED.
                if (!loaded(level, at)) ok = false;
                else {
                    class_2680 s = level.method_8320(at);
                    ok = s.method_27852(class_2246.field_10382) && s.method_26227().method_15771()
                        && level.method_8320(at.method_10084()).method_26215();
                }
            }
            if (!ok) continue;
            // the land behind and beside the anchor is firm with two blocks of headroom
            for (class_2338 at : new class_2338[]{grid.at(0, 0, -1), grid.at(-1, 0, 0)}) {
                if (!loaded(level, at)) { ok = false; break; }
                class_2680 s = level.method_8320(at);
                if (!Markers.firm(s) || !level.method_8320(at.method_10084()).method_26215()
                    || !level.method_8320(at.method_10086(2)).method_26215()) ok = false;
            }
            if (!ok) continue;
            // the box around the anchor is untouched natural ground
            for (int dx = -2; dx <= 2 && ok; dx++) for (int dz = -2; dz <= 2 && ok; dz++) for (int dy = -1; dy <= 3 && ok; dy++) {
                class_2338 at = ground.method_10069(dx, dy, dz);
                if (!loaded(level, at) || level.method_8321(at) != null
                    || !Markers.natural(level.method_8320(at))) ok = false;
            }
            if (!ok) continue;
            // tagged or cold biomes give salmon, the rest cod
            class_6880<class_1959> b = level.method_23753(ground);
            // The 0.3 temperature threshold is the same one crop() and animal() use for cold
            // biomes.
            String fish = !b.method_40220(class_6908.field_36511) && !(b.comp_349().method_8712() < 0.3) ? "cod" : "salmon";
            return new Object[]{ground, d, fish};
        }
        return null;
    }

    private static class_2818 chunk(class_3218 level, int x, int z) {
        return level.method_14178().method_21730(x >> 4, z >> 4);
    }

    /** The crop a farm grows, by biome. */
    static String crop(class_6880<class_1959> b) {
        // Rules are tested in order. A cold biome gives carrots even if it also carries a potato
        // tag.
        if (b.comp_349().method_8712() < 0.3) return "carrots";
        if (b.method_40220(class_6908.field_36517) || b.method_40220(class_6908.field_36515)) return "potatoes";
        if (!b.method_40220(class_6908.field_37392) && b.comp_349().method_48163()) return "wheat";
        return "beetroots";
    }

    /** The herd a pen runs, by biome. */
    static String animal(class_6880<class_1959> b) {
        // The first matching rule wins, and chicken is the fallback for every other biome.
        if (b.method_40225(class_1972.field_9451) || b.method_40225(class_1972.field_9455)
            || b.method_40225(class_1972.field_34470) || b.method_40220(class_6908.field_37392))
            return "cow";
        if (b.method_40220(class_6908.field_36514) || b.method_40225(class_1972.field_35116)
            || b.comp_349().method_8712() < 0.3) return "sheep";
        if (b.method_40220(class_6908.field_36517) || b.method_40220(class_6908.field_36515)) return "pig";
        return "chicken";
    }

    /** The most common wood among surface logs nearby, or null with fewer than three logs. */
    static String wood(class_3218 level, class_2338 at) {
        Map<String, Integer> found = new HashMap<>();
        int trees = 0;
        // Samples only the surface block of each column in a 25 by 25 square and skips unloaded
        // chunks. trees counts sampled log columns, not distinct trees.
        for (int dx = -12; dx <= 12; dx++) for (int dz = -12; dz <= 12; dz++) {
            class_2818 c = chunk(level, at.method_10263() + dx, at.method_10260() + dz);
            if (c == null) continue;
            int top = c.method_12005(class_2902.class_2903.field_13203, (at.method_10263() + dx) & 15,
                (at.method_10260() + dz) & 15);
            class_2680 s = c.method_8320(new class_2338(at.method_10263() + dx, top, at.method_10260() + dz));
            if (s.method_26164(class_3481.field_15475)) {
                String id = class_7923.field_41175.method_10221(s.method_26204()).method_12832();
                if (id.startsWith("stripped_")) continue;
                // Suffixes are stripped, so "birch_log" and "birch_wood" both count as "birch".
                found.merge(id.replace("_log", "").replace("_stem", "").replace("_wood", "")
                    .replace("_hyphae", ""), 1, Integer::sum);
                trees++;
            }
        }
        if (trees < 3) return null;
        // Ties in count go to the larger name, since max uses the key as tie-break. For example,
        // oak 4 and birch 4 give "oak".
        return found.entrySet().stream().max(Map.Entry.<String, Integer>comparingByValue()
            .thenComparing(Map.Entry.comparingByKey()))
            .map(Map.Entry::getKey).orElse("oak");
    }

    // ---- crews ----

    private final Map<Long, Long> seenAt = new HashMap<>();

    private void crews(MinecraftServer server, Feud f, long gt) {
        // every seen site that needs work gets one hand, if the pack can spare it
        for (Pack p : f.packs.values()) {
            class_3218 level = live.level(p.dimension);
            if (level == null) continue;
            for (Worksite w : p.worksites) {
                // Sites that are unsited or already have a crew are skipped.
                if (w.pos == Worksite.NOWHERE || crews.containsKey(w.id)) continue;
                if (!loaded(level, class_2338.method_10092(w.pos))) continue;
                if (!due(level, p, w)) continue;
                // Hiring needs a player to see the site and the pack to have at least two grunts.
                if (!seen(server, level, w, gt) || p.grunts < 2) continue;
                // The mob appears one block above the site's anchor. A null result means no hire
                // this round.
                class_1308 mob = live.hireMiner(level, p, class_2338.method_10092(w.pos).method_10084());
                if (mob == null) continue;
                mob.method_5780(CREW_TAG);
                mob.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8406));
                // The new crew's lastSeen is now and its nextStep is 0.
                crews.put(w.id, new Crew(mob.method_5667(), w.id, gt));
            }
        }
        // drop dead crews; send home crews whose site is done or long unseen
        Iterator<Map.Entry<Long, Crew>> it = crews.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Crew> e = it.next();
            Crew c = e.getValue();
            Object[] pw = f.worksite(e.getKey());
            Pack p = pw == null ? null : (Pack) pw[0];
            Worksite w = pw == null ? null : (Worksite) pw[1];
            class_3218 level = p == null ? null : live.level(p.dimension);
            class_1308 mob = level != null && level.method_14190(c.mob) instanceof class_1308 m
                && m.method_5805() ? m : null;
            if (mob == null) {
                // If the site still exists, a vanished mob is kept for up to 200 ticks. Once the
                // site is gone the record and grunt are dropped at once.
                if (p != null && gt - c.lastSeen <= 200) continue; // maybe just unloaded: keep it a while
                live.forgetGrunt(c.mob);
                it.remove();
                continue;
            }
            c.lastSeen = gt;
            boolean seen = seen(server, level, w, gt);
            // Reads as: no work due, or unseen for more than UNSEEN_LEAVE ticks since a player
            // last saw it. A site never seen defaults to now, so it does not time out.
            if (!due(level, p, w) || !seen && gt - seenAt.getOrDefault(w.id, gt) > UNSEEN_LEAVE) {
                leave(level, mob);
                it.remove();
            }
        }
    }

    /** Each crew lays one step every CREW_STEP ticks, walking closer first when out of reach. */
    void crewTick(MinecraftServer server, long gt) {
        Feud f = live.feud();
        for (Crew c : crews.values()) {
            // Each crew keeps its own timer; crews not yet due are skipped.
            if (gt < c.nextStep) continue;
            Object[] pw = f.worksite(c.site);
            if (pw == null) continue;
            Pack p = (Pack) pw[0];
            Worksite w = (Worksite) pw[1];
            class_3218 level = live.level(p.dimension);
            if (level == null || !(level.method_14190(c.mob) instanceof class_1308 mob) || !mob.method_5805()) continue;
            List<WorkBlueprint.Step> s = steps(level, p, w);
            if (s == null) continue;
            Placed placed = placed(p, w);
            WorkBlueprint.Step next = null;
            // Building: skips past steps that need nothing, moving the same done counter that work
            // uses.
            if (placed.done < s.size()) {
                // skip steps that need no work
                while (placed.done < s.size()) {
                    WorkBlueprint.Step st = s.get(placed.done);
                    // An unloaded step ends the skipping with next still null, so the crew waits
                    // without laying.
                    if (!loaded(level, st.pos())) break;
                    class_2680 now = level.method_8320(st.pos());
                    // Nothing is needed for a CLEAR step over air or non-natural blocks, or a FILL
                    // step over a solid non-replaceable block. For other steps it is a matching
                    // block that is not the plain-dirt block place() would till again.
                    boolean nothing = st.role() == WorkBlueprint.Role.CLEAR
                        ? (now.method_26215() || !Markers.natural(now))
                        : st.role() == WorkBlueprint.Role.FILL
                            ? (!now.method_26215() && !now.method_45474())
                            : (st.matches(now) && !now.method_27852(class_2246.field_10566));
                    if (!nothing) { next = st; break; }
                    placed.done++;
                }
            } else {
                // Once fully laid, the crew works on repairs chosen by missing().
                next = missing(level, w, s);
            }
            if (next == null) {
                // Nothing left and the plan is at its end, so the site is reported whole.
                if (placed.done >= s.size()) f.building(w, 1.0);
                continue;
            }
            double d = mob.method_5649(next.pos().method_10263() + 0.5, next.pos().method_10264() + 0.5,
                next.pos().method_10260() + 0.5);
            // Squared distance compared with 7 squared, which is 49.
            if (d > CREW_REACH * CREW_REACH) {
                // too far to lay from: walk closer
                if (mob.method_5942().method_6357())
                    mob.method_5942().method_6337(next.pos().method_10263() + 0.5, next.pos().method_10264() + 1,
                        next.pos().method_10260() + 0.5, 1.0);
                c.nextStep = gt + 20; // try again in a second, not next tick
                continue;
            }
            mob.method_5988().method_20248(next.pos().method_10263() + 0.5, next.pos().method_10264() + 0.5,
                next.pos().method_10260() + 0.5);
            mob.method_6104(class_1268.field_5808);
            class_2680 was = level.method_8320(next.pos());
            if (place(level, next)) {
                class_2680 put = level.method_8320(next.pos());
                // A clear leaves air behind, so the sound comes from the block that was removed.
                // It is played at 0.6 of that sound's volume.
                class_2498 sound = (put.method_26215() ? was : put).method_26231();
                level.method_8396(null, next.pos(), sound.method_10598(), class_3419.field_15245,
                    sound.method_10597() * 0.6f, sound.method_10599());
            }
            // While building, done advances even if place() refused the step, and the share is
            // reported. For example, 30 of 120 is 0.25.
            if (placed.done < s.size()) {
                placed.done++;
                f.building(w, placed.done / (double) s.size());
            } else if (next.role() != WorkBlueprint.Role.CROP) {
                f.mended(w, standing(level, s));
                missingSeen.merge(w.id, -1, (x, y) -> Math.max(0, x + y));
            }
            crewSteps++;
            live.changed();
            c.nextStep = gt + CREW_STEP;
        }
    }

    private boolean due(class_3218 level, Pack p, Worksite w) {
        List<WorkBlueprint.Step> s = steps(level, p, w);
        if (s == null) return false;
        // While building there is always work. After that, work is due only if missing() finds
        // something.
        if (placed(p, w).done < s.size()) return true; // unfinished ground is always due
        return missing(level, w, s) != null;
    }

    /** The first missing block once damage exceeds what the condition allows, else the first missing crop, else null. */
    private static WorkBlueprint.Step missing(class_3218 level, Worksite w, List<WorkBlueprint.Step> s) {
        // Example: counted 80 with condition 0.9 allows 8 missing. A ninth missing block returns
        // the first missing block; with 8 or fewer, the first missing crop is returned if there is
        // one. Unloaded steps count as present.
        int counted = WorkBlueprint.counted(s);
        int missing = 0;
        WorkBlueprint.Step first = null;
        WorkBlueprint.Step crop = null;
        for (WorkBlueprint.Step st : s) {
            if (st.role() == WorkBlueprint.Role.CLEAR || st.role() == WorkBlueprint.Role.FILL) continue;
            if (!loaded(level, st.pos()) || st.matches(level.method_8320(st.pos()))) continue;
            if (st.role() == WorkBlueprint.Role.CROP) { if (crop == null) crop = st; continue; }
            missing++;
            if (first == null) first = st;
        }
        int allowed = (int) Math.floor((1 - w.condition) * counted + 1e-9);
        if (first != null && missing > allowed) return first;
        return crop;
    }

    /** The share of counted blocks still standing, counted as the standing pass does. */
    private static double standing(class_3218 level, List<WorkBlueprint.Step> s) {
        // Unlike the standing check in work, unloaded steps count as standing here rather than
        // stopping the count.
        int counted = 0;
        int missing = 0;
        for (WorkBlueprint.Step st : s) {
            if (st.role() == WorkBlueprint.Role.CLEAR || st.role() == WorkBlueprint.Role.FILL
                || st.role() == WorkBlueprint.Role.CROP) continue;
            counted++;
            if (loaded(level, st.pos()) && !st.matches(level.method_8320(st.pos()))) missing++;
        }
        return 1 - missing / (double) Math.max(1, counted);
    }

    /** Sends a crew home: forgotten as a grunt, removed with a puff of smoke when a player is near. */
    private void leave(class_3218 level, class_1308 mob) {
        live.forgetGrunt(mob.method_5667());
        // Smoke appears only when some player is within 96 blocks; the mob is removed either way.
        if (level.method_18460(mob, 96.0) != null) {
            level.method_14199(class_2398.field_11203, mob.method_23317(), mob.method_23318() + 0.8, mob.method_23321(),
                8, 0.3, 0.6, 0.3, 0.02);
        }
        mob.method_31472();
    }

    /**
     * Forgets every crew and its grunt. Mobs whose site or level can no longer be found are not
     * removed from the world.
     */
    void clearAll(MinecraftServer server) {
        Feud f = live.feud();
        for (Crew c : crews.values()) {
            Object[] pw = f.worksite(c.site);
            class_3218 level = pw == null ? null : live.level(((Pack) pw[0]).dimension);
            if (level != null && level.method_14190(c.mob) instanceof class_1308 mob) mob.method_31472();
            live.forgetGrunt(c.mob);
        }
        crews.clear();
    }

    void died(class_1308 mob) {
        // Drops only the crew record that matches the mob's id.
        crews.values().removeIf(c -> c.mob.equals(mob.method_5667()));
    }

    /** A player broke a block of a site: a ripe crop is a theft, the barrel takes the stock, anything else wrecks the site. */
    void playerBroke(class_3222 pl, class_3218 level, class_2338 pos, class_2680 was) {
        Feud f = live.feud();
        if (!f.working()) return;
        String dim = Live.dim(level);
        for (Pack p : f.packs.values()) {
            if (!p.dimension.equals(dim)) continue;
            for (Worksite w : p.worksites) {
                // Only sites whose anchor is within 14 blocks count (196 is 14 squared). The first
                // site with a matching step is handled, and the method then returns.
                if (w.pos == Worksite.NOWHERE || class_2338.method_10092(w.pos).method_10262(pos) > 196.0) continue;
                List<WorkBlueprint.Step> s = steps(level, p, w);
                if (s == null) continue;
                WorkBlueprint.Step hit = null;
                for (WorkBlueprint.Step st : s)
                    if (st.role() != WorkBlueprint.Role.CLEAR && st.role() != WorkBlueprint.Role.FILL && st.pos().equals(pos)) hit = st;
                if (hit == null) continue;
                String name = pl.method_7334().getName();
                Resource r = w.kind.gives;
                if (hit.role() == WorkBlueprint.Role.CROP) {
                    // A crop break never wrecks the site. Only a ripe crop is theft, for 0.12
                    // units, and it counts as a robbery only when robbed() returns zero or more.
                    if (WorkBlueprint.ripe(was) && f.robbed(p, w, pl.method_5667(), name, r, 0.12, live.now()) >= 0) robberies++;
                    live.changed();
                    return;
                } else if (hit.role() == WorkBlueprint.Role.BARREL) {
                    // Breaking the barrel takes all of the site's stock of its product. The barrel
                    // baseline is cleared, and the case then goes on to the wreck below.
                    f.robbed(p, w, pl.method_5667(), name, r, w.stock[r.ordinal()], live.now());
                    barrelSeen.remove(w.id);
                    robberies++;
                }
                int missing = 0;
                int counted = 0;
                for (WorkBlueprint.Step st : s) {
                    if (st.role() == WorkBlueprint.Role.CLEAR || st.role() == WorkBlueprint.Role.FILL
                        || st.role() == WorkBlueprint.Role.CROP) continue;
                    counted++;
                    if (loaded(level, st.pos()) && !st.matches(level.method_8320(st.pos()))) missing++;
                }
                // The condition passed is the lower of the current condition and the share now
                // standing, so a break can never raise it.
                f.wrecked(p, w, pl.method_5667(), name,
                    Math.min(w.condition, 1 - missing / (double) Math.max(1, counted)), live.now());
                // Recording the count here keeps the next standing check from wrecking the site
                // again for the same losses.
                missingSeen.put(w.id, missing);
                wrecks++;
                live.changed();
                return;
            }
        }
    }

    /** The item a site's stock counts in. */
    static class_1792 item(Worksite w) {
        // Unknown variants fall to each kind's default item; lumber takes its item from the log
        // block of its variant.
        return switch (w.kind) {
            case FARM -> switch (w.variant) {
                case "carrots" -> class_1802.field_8179;
                case "potatoes" -> class_1802.field_8567;
                case "beetroots" -> class_1802.field_8186;
                case "nether_wart" -> class_1802.field_8790;
                default -> class_1802.field_8861;
            };
            case PEN -> switch (w.variant) {
                case "cow" -> class_1802.field_8046;
                case "sheep" -> class_1802.field_8748;
                case "pig" -> class_1802.field_8389;
                default -> class_1802.field_8726;
            };
            case LUMBER -> WorkBlueprint.log(w.variant).method_8389();
            case FISHERY -> w.variant.equals("salmon") ? class_1802.field_8209 : class_1802.field_8429;
        };
    }

    /** Keeps a site's barrel in step with its stock: items taken with a player nearby are theft, items added count as stock. */
    private void barrels(Feud f) {
        for (Pack p : f.packs.values()) {
            class_3218 level = live.level(p.dimension);
            if (level == null) continue;
            for (Worksite w : p.worksites) {
                // Only sites that are sited and whole keep their barrel in step.
                if (w.pos == Worksite.NOWHERE || !w.whole()) continue;
                List<WorkBlueprint.Step> s = steps(level, p, w);
                WorkBlueprint.Step barrel = null;
                // If the plan has several barrel steps, the last one is used.
                for (WorkBlueprint.Step st : s) if (st.role() == WorkBlueprint.Role.BARREL) barrel = st;
                if (barrel == null || !loaded(level, barrel.pos())
                    || !(level.method_8321(barrel.pos()) instanceof class_3719 be)) continue;
                class_1792 item = item(w);
                Resource r = w.kind.gives;
                int have = count(be, item);
                Integer last = barrelSeen.get(w.id);
                class_3222 by = nearest(level, barrel.pos());
                // A drop with a player nearby is theft of (last - have) / 8 units, so 16 missing
                // items is 2 units. A drop with nobody near is neither charged nor credited, and
                // the refill below restores it.
                if (last != null && have < last && by != null) {
                    double took = f.robbed(p, w, by.method_5667(), by.method_7334().getName(), r,
                        (last - have) / (double) ITEMS_PER_UNIT, live.now());
                    if (took > 0) { robberies++; live.changed(); }
                } else if (last != null && have > last) {
                    // Items added count as stock: 4 items adds 0.5 of a unit.
                    w.stock[r.ordinal()] += (have - last) / (double) ITEMS_PER_UNIT;
                }
                // Rounded to whole items. For example, stock 2.3 gives 18.4, which rounds to 18.
                int want = (int) Math.round(w.stock[r.ordinal()] * ITEMS_PER_UNIT);
                boolean open = false;
                // Looks for any player whose open container screen is backed by this barrel.
                for (class_3222 pl : level.method_18456())
                    if (pl.field_7512 instanceof class_1707 m && m.method_7629() == be) open = true;
                if (!open && want != have) { // never reshuffle stacks under an open screen
                    set(be, item, want);
                    have = count(be, item);
                }
                // The baseline is taken after any sync, so the refill itself is not seen as items
                // added.
                barrelSeen.put(w.id, have);
            }
        }
    }

    /** The nearest non-spectator player within BARREL_RANGE of the barrel, or null. */
    private static class_3222 nearest(class_3218 level, class_2338 at) {
        class_3222 best = null;
        // Starts at the range squared, 36. Using <= means a later player at equal distance
        // replaces an earlier one.
        double bestD = BARREL_RANGE * BARREL_RANGE;
        for (class_3222 pl : level.method_18456()) {
            if (pl.method_7325()) continue;
            double d = pl.method_5649(at.method_10263() + 0.5, at.method_10264() + 0.5, at.method_10260() + 0.5);
            if (d <= bestD) { bestD = d; best = pl; }
        }
        return best;
    }

    /**
     * Sums the counts of every stack of the item across all slots.
     */
    static int count(class_3719 be, class_1792 item) {
        int n = 0;
        for (int i = 0; i < be.method_5439(); i++)
            if (be.method_5438(i).method_31574(item)) n += be.method_5438(i).method_7947();
        return n;
    }

    static void set(class_3719 be, class_1792 item, int want) {
        int have = count(be, item);
        // Removes surplus from the last slot backward. For example, have 20 and want 18 takes 2
        // from the last matching stack.
        for (int i = be.method_5439() - 1; i >= 0 && have > want; i--) {
            class_1799 st = be.method_5438(i);
            if (!st.method_31574(item)) continue;
            int take = Math.min(st.method_7947(), have - want);
            st.method_7934(take);
            if (st.method_7960()) be.method_5447(i, class_1799.field_8037);
            have -= take;
        }
        // Adds from the first slot forward, into empty slots up to the item's stack limit or by
        // topping up partial stacks. If every slot holds other items, want may not be reached.
        for (int i = 0; i < be.method_5439() && have < want; i++) {
            class_1799 st = be.method_5438(i);
            if (st.method_7960()) {
                int put = Math.min(item.method_7882(), want - have);
                be.method_5447(i, new class_1799(item, put));
                have += put;
            } else if (st.method_31574(item) && st.method_7947() < st.method_7914()) {
                int put = Math.min(st.method_7914() - st.method_7947(), want - have);
                st.method_7933(put);
                have += put;
            }
        }
        be.method_5431();
    }

    /** Removes a site's laid blocks and forgets how far it had got. */
    void takeDown(class_3218 level, Pack p, Worksite w) {
        List<WorkBlueprint.Step> s = steps(level, p, w);
        if (s == null) return;
        // Removes in reverse plan order. It skips clear, fill and ground steps, leaves unloaded
        // steps standing, and removes only blocks that still match the plan.
        for (int i = s.size() - 1; i >= 0; i--) {
            WorkBlueprint.Step st = s.get(i);
            if (st.role() == WorkBlueprint.Role.CLEAR || st.role() == WorkBlueprint.Role.FILL
                || st.role() == WorkBlueprint.Role.GROUND) continue;
            if (!loaded(level, st.pos())) continue;
            class_2680 now = level.method_8320(st.pos());
            if (st.matches(now)) level.method_8652(st.pos(), class_2246.field_10124.method_9564(), 3);
        }
        // Dropping both the record and the plan means a later build of this site starts again from
        // step 0.
        live.data().worksBuilt.remove(w.id);
        steps.remove(w.id);
    }

    // ---- persistence ----

    static class_2499 save(Map<Long, Placed> placed) {
        // One compound per site with its id, dimension, family key, colour and done count.
        class_2499 out = new class_2499();
        for (Map.Entry<Long, Placed> e : placed.entrySet()) {
            class_2487 t = new class_2487();
            t.method_10544("id", e.getKey());
            t.method_10582("dim", e.getValue().dimension);
            t.method_10582("family", e.getValue().family.key());
            t.method_10569("color", e.getValue().color);
            t.method_10569("done", e.getValue().done);
            out.add(t);
        }
        return out;
    }

    static void load(class_2499 list, Map<Long, Placed> into) {
        // The target map is emptied first. Entries whose family key no longer resolves are
        // dropped, and done is clamped to at least 0.
        into.clear();
        for (class_2520 raw : list) {
            class_2487 t = (class_2487) raw;
            Family family = Family.byKey(t.method_10558("family"));
            if (family == null) continue;
            into.put(t.method_10537("id"), new Placed(t.method_10558("dim"), family,
                t.method_10550("color"), Math.max(0, t.method_10550("done"))));
        }
    }

    /** Telemetry lines: one summary, then one per site. */
    List<String> report() {
        Feud f = live.feud();
        List<String> out = new ArrayList<>();
        // At least 1, so the mean is defined before the first tick.
        double n = Math.max(1, ticks);
        // Spaces in the last refusal and in the refusal map are replaced or removed, so the
        // summary line stays one space-separated token per field.
        out.add(String.format(Locale.ROOT,
            "works fastSteps=%d crewSteps=%d sited=%d noRoom=%d robberies=%d wrecks=%d crews=%d meanMs=%.4f maxMs=%.3f refused=%s",
            fastSteps, crewSteps, sited, noRoom, robberies, wrecks, crews.size(),
            nanos / n / 1e6, maxNanos / 1e6, refusedWhy.replace(' ', '_')) + " refusals=" + refusals.toString().replace(" ", "")
            + " siteCalls=" + siteCalls + " unloadedSkips=" + unloadedSkips);
        for (Pack p : f.packs.values()) for (Worksite w : p.worksites) {
            Placed pl = live.data().worksBuilt.get(w.id);
            // Reads the plan cache only, so done/size shows 0 for the size until some method has
            // built the plan.
            List<WorkBlueprint.Step> s = steps.get(w.id);
            out.add(String.format(Locale.ROOT,
                "site %d pack=%s kind=%s cell=%d,%d pos=%s facing=%d variant=%s built=%.2f condition=%.2f herd=%d done=%d/%d stock=%.2f crew=%s searched=%d unknown=%s loaded=%s",
                w.id, p.id, w.kind.key(), Territory.cx(w.cell), Territory.cz(w.cell),
                w.pos == Worksite.NOWHERE ? "-" : class_2338.method_10092(w.pos).method_23854().replace(" ", ""),
                w.facing, w.variant.isEmpty() ? "-" : w.variant, w.built, w.condition, w.herd,
                pl == null ? 0 : pl.done, s == null ? 0 : s.size(), w.stocked(),
                crews.containsKey(w.id), searched.getOrDefault(w.id, 0), unknown.contains(w.id),
                live.level(p.dimension) != null && live.level(p.dimension).method_14178()
                    .method_21730(Territory.cx(w.cell), Territory.cz(w.cell)) != null));
        }
        return out;
    }
}
