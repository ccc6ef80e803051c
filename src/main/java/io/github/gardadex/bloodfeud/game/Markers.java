package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.feud.Family;
import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.territory.Territory;
import io.github.gardadex.bloodfeud.game.camp.FamilyPalette;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1767;
import net.minecraft.class_2215;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.server.MinecraftServer;

/**
 * Border markers: a pillar, a fence and a banner in the pack's colour, planted along the edges of
 * a pack's territory.
 *
 * Placing one is a world edit, so it only happens on loaded, untouched natural ground. Markers are
 * reconciled on a slow timer, a few edits at a time; a cell without a suitable spot gets no marker.
 */
final class Markers {
    private final Live live;

    /** World edits allowed per reconciling run. */
    static final int OPS_PER_TICK = 3;

    static final int CLEAR = 2;

    Markers(Live live) { this.live = live; }

    /** Runs every tenth tick: removes stale markers first, then places missing ones. */
    void tick(MinecraftServer server, long gameTime) {
        // Runs at game times 4, 14, 24 and so on, once every ten ticks.
        if (gameTime % 10 != 4) return;
        var feud = live.feud();
        var placed = live.data().markers;

        // The wanted set is rebuilt from the feud on every run, so a border change shows up on the
        // next run without any event.
        var want = wanted(feud);
        // One budget covers both phases. Take-downs spend it first, and put-ups get what remains.
        int ops = OPS_PER_TICK;
        // Take down first: a lost or changed border should stop showing before anything new goes up.
        for (var dimEntry : placed.entrySet()) {
            var level = live.level(dimEntry.getKey());
            if (level == null) continue;
            var wantedHere = want.getOrDefault(dimEntry.getKey(), Map.of());
            var it = dimEntry.getValue().entrySet().iterator();
            while (it.hasNext() && ops > 0) {
                var e = it.next();
                var held = wantedHere.get(e.getKey());
                // The marker stays only while its cell still wants one for the same pack id. If
                // the cell changed owner, the marker comes down here and a new one goes up on a
                // later run.
                if (held != null && held.id.equals(e.getValue().pack())) continue;
                var at = class_2338.method_10092(e.getValue().pos());
                // An unloaded marker stays recorded and costs no edit.
                if (chunk(level, at.method_10263(), at.method_10260()) == null) continue; // not loaded: leave it for later
                long t0 = System.nanoTime();
                takeDown(level, e.getValue());
                long took = System.nanoTime() - t0;
                // Keeps the slowest single step seen so far, with a label for the step and its
                // position.
                if (took > slowest) { slowest = took; slowestWhat = "down@" + at.method_23854(); }
                // The record is dropped only after the blocks are taken down. Removing through the
                // iterator keeps the loop over the map valid.
                it.remove();
                ops--;
                down++;
                live.changed();
            }
        }

        // Then raise markers in cells that want one and have none.
        if (ops <= 0) return;
        // Collect the cells that want a marker and have none yet.
        var missing = new ArrayList<Object[]>();
        // Rebuilt on each run. Its order follows map iteration, so the cursor below gives a fair
        // turn only while the set stays the same.
        for (var dimEntry : want.entrySet()) {
            var have = placed.getOrDefault(dimEntry.getKey(), Map.of());
            for (var e : dimEntry.getValue().entrySet())
                if (!have.containsKey(e.getKey()))
                    missing.add(new Object[]{dimEntry.getKey(), e.getKey(), e.getValue()});
        }
        if (missing.isEmpty()) return;
        // A cell without a usable spot must not starve the others: start from a rotating cursor
        // so every cell gets a turn rather than only the front of the list.
        for (int tried = 0; tried < Math.min(missing.size(), OPS_PER_TICK * 8) && ops > 0; tried++) {
            var m = missing.get(Math.floorMod(cursor++, missing.size()));
            // Each entry holds the dimension, the cell key and the owning pack.
            String dim = (String) m[0]; long cell = (Long) m[1]; Pack p = (Pack) m[2];
            var level = live.level(dim);
            // This covers the cell's own chunk. check() tests again for each column it reads,
            // because its area can reach into a neighbouring chunk.
            if (level == null || level.method_14178().method_21730(Territory.cx(cell), Territory.cz(cell)) == null)
                continue; // never build in a chunk that is not loaded
            long t0 = System.nanoTime();
            long c0 = CPU.getCurrentThreadCpuTime();
            // The same outward side is passed to putUp, so the banner faces the edge the spot was
            // chosen for.
            var spot = spot(level, cell, outward(p, cell));
            long took = System.nanoTime() - t0;
            if (took > slowest) { slowest = took; slowestWhat = "spot@" + Territory.cx(cell) + "," + Territory.cz(cell)
                    + (spot == null ? ":none" : "") + ":cpuMs=" + (CPU.getCurrentThreadCpuTime() - c0) / 1_000_000; }
            // A cell with no usable spot stays missing, costs no edit and is tried again on a
            // later run.
            if (spot == null) continue;
            // Family and colour are copied into the record at placement, so takeDown can rebuild
            // the same block list after the pack changes or is gone.
            var mk = new Marker(p.id, spot.method_10063(), p.family, p.color);
            t0 = System.nanoTime();
            putUp(level, mk, outward(p, cell));
            took = System.nanoTime() - t0;
            if (took > slowest) { slowest = took; slowestWhat = "up@" + spot.method_23854(); }
            placed.computeIfAbsent(dim, k -> new HashMap<>()).put(cell, mk);
            ops--;
            up++;
            live.changed();
        }
    }

    long up, down, slowest; String slowestWhat = "-";
    private int cursor;
    private static final ThreadMXBean CPU = ManagementFactory.getThreadMXBean();

    /** Per dimension, the pack owning each border cell that should carry a marker. */
    static Map<String, Map<Long, Pack>> wanted(Feud feud) {
        var out = new HashMap<String, Map<Long, Pack>>();
        // A non-territorial feud wants nothing, so every placed marker is taken down over the
        // following runs.
        if (!feud.territorial()) return out;
        for (var p : feud.packs.values()) {
            // A pack holding fewer than two cells gets no markers.
            if (p.cells.size() < 2) continue;
            var m = out.computeIfAbsent(p.dimension, k -> new HashMap<>());
            // Only border cells qualify. If two packs in one dimension list the same cell, the
            // pack iterated last wins.
            for (long k : p.cells) if (outward(p, k) != null) m.put(k, p);
        }
        return out;
    }

    /** The side of a cell facing ground the pack does not hold, or null if it holds all four neighbours. */
    static class_2350 outward(Pack p, long key) {
        int cx = Territory.cx(key), cz = Territory.cz(key);
        // The first side in this list's order whose neighbour is not held is returned, so a corner
        // cell faces one way only.
        for (var d : class_2350.class_2353.field_11062)
            if (!p.cells.contains(Territory.key(cx + d.method_10148(), cz + d.method_10165())))
                return d;
        return null;
    }

    /** A free spot in a cell, preferably near its outward edge. */
    static class_2338 spot(class_3218 level, long key, class_2350 out) {
        if (out == null) return null;
        // This is the cell's block origin. For example, cell x 3 gives ox 48, with the centre
        // column at 56.
        int ox = Territory.cx(key) * 16, oz = Territory.cz(key) * 16;
        // Nearest the outward edge first, then toward the centre; at each depth try a few
        // offsets along the edge.
        for (int d : new int[]{2, 4, 6})
            for (int o : new int[]{0, 3, -3, 6, -5}) {
                // The depth d moves the spot from 4 blocks off centre toward the outward edge
                // (d=2) back to the centre (d=6). The offset o goes onto exactly one of x and z,
                // chosen by the side's axis. Local columns stay within 3..14, so every spot lies
                // inside the cell.
                int x = ox + 8 + out.method_10148() * (6 - d)
                        + (out.method_10166() == class_2350.class_2351.field_11051 ? o : 0);
                int z = oz + 8 + out.method_10165() * (6 - d)
                        + (out.method_10166() == class_2350.class_2351.field_11048 ? o : 0);
                class_2338 at = check(level, x, z);
                if (at != null) return at;
            }
        return null;
    }

    /** The loaded chunk holding a block column, or null if it is not loaded. */
    private static class_2818 chunk(class_3218 level, int x, int z) {
        // The arithmetic shift floors negative coordinates, so x = -1 falls in chunk -1.
        return level.method_14178().method_21730(x >> 4, z >> 4);
    }

    private static class_2338 check(class_3218 level, int x, int z) {
        class_2818 here = chunk(level, x, z);
        if (here == null) return null; // never load terrain to ask
        // Masking with 15 gives the column inside its chunk, and this also holds for negatives: -1
        // & 15 = 15.
        int y = here.method_12005(class_2902.class_2903.field_13203, x & 15, z & 15) + 1; // first air above ground
        var ground = new class_2338(x, y - 1, z);
        class_2680 g = here.method_8320(ground);
        if (!(firm(g) && g.method_26206(here, ground, class_2350.field_11036))) return null; // not solid natural ground
        for (int dy = 0; dy < 3; dy++) { // room for the three marker blocks
            class_2680 st = here.method_8320(new class_2338(x, y + dy, z));
            if (!(st.method_26215() || st.method_45474())) return null;
        }
        // The 5x5 area around it, from one below to three above, must be untouched natural terrain.
        var probe = new class_2338.class_2339();
        for (int dx = -CLEAR; dx <= CLEAR; dx++)
            for (int dz = -CLEAR; dz <= CLEAR; dz++) {
                // The area can reach two columns past the spot, up to local 16, which lies in the
                // next chunk. That is why the chunk is looked up for each column.
                class_2818 c = chunk(level, x + dx, z + dz);
                if (c == null) return null; // not loaded: cannot tell
                for (int dy = -1; dy <= 3; dy++) {
                    probe.method_10103(x + dx, y + dy, z + dz);
                    if (c.method_8321(probe) != null) return null; // a block entity: someone built here
                    if (!natural(c.method_8320(probe))) return null;
                }
            }
        // The returned position is the first block above the ground, where the pillar goes.
        return new class_2338(x, y, z);
    }

    /** Natural ground solid enough to carry a marker. */
    static boolean firm(class_2680 s) {
        // Every state that passes firm() also passes natural().
        return s.method_26164(class_3481.field_29822) || s.method_26164(class_3481.field_15466)
                || s.method_26164(class_3481.field_25806) || s.method_26164(class_3481.field_25807)
                || s.method_26164(class_3481.field_36265) || s.method_27852(class_2246.field_10255)
                || s.method_27852(class_2246.field_10491) || s.method_27852(class_2246.field_10460)
                || s.method_27852(class_2246.field_9979) || s.method_27852(class_2246.field_10344)
                || s.method_27852(class_2246.field_10225) || s.method_27852(class_2246.field_37576)
                || s.method_27852(class_2246.field_27114) || s.method_27852(class_2246.field_28049)
                || s.method_26164(class_3481.field_21953) || s.method_27852(class_2246.field_22090)
                || s.method_27852(class_2246.field_10114) || s.method_27852(class_2246.field_28681);
    }

    /** Blocks found in untouched terrain: air, firm ground, plants and the like. */
    static boolean natural(class_2680 s) {
        // Only checks that pass here leave the surrounding area eligible for a marker.
        return s.method_26215() || firm(s)
                || s.method_26164(class_3481.field_15475)
                || s.method_26164(class_3481.field_15503) || s.method_26164(class_3481.field_20339)
                || s.method_26164(class_3481.field_44471) || s.method_26164(class_3481.field_29823)
                || s.method_26164(class_3481.field_15467) || s.method_26164(class_3481.field_15462)
                || s.method_26164(class_3481.field_29193) || s.method_26164(class_3481.field_28988)
                || s.method_26164(class_3481.field_29195) || s.method_27852(class_2246.field_10382)
                || s.method_27852(class_2246.field_10164) || s.method_27852(class_2246.field_10029)
                || s.method_27852(class_2246.field_10424) || s.method_27852(class_2246.field_10211)
                || s.method_27852(class_2246.field_10597) || s.method_27852(class_2246.field_28680)
                || s.method_27852(class_2246.field_28048) || s.method_27852(class_2246.field_10251)
                || s.method_27852(class_2246.field_10559) || s.method_27852(class_2246.field_16999)
                || s.method_27852(class_2246.field_10588) || s.method_27852(class_2246.field_10092)
                || s.method_27852(class_2246.field_10540) || s.method_27852(class_2246.field_22091)
                || s.method_27852(class_2246.field_23869) || s.method_27852(class_2246.field_10171)
                || s.method_26164(class_3481.field_21954) || s.method_27852(class_2246.field_22125)
                || s.method_27852(class_2246.field_22116) || s.method_27852(class_2246.field_22117);
    }

    /** The marker's blocks, bottom to top: pillar, fence, and a banner in the pack's colour turned outward. */
    static class_2680[] blocks(Family family, int color, class_2350 out) {
        var pal = FamilyPalette.of(family);
        // banner rotation, in sixteenths of a turn
        int rotation = out == null ? 0 : switch (out) {
            case field_11035 -> 0;
            case field_11039 -> 4;
            case field_11043 -> 8;
            default -> 12;
        };
        return new class_2680[]{
                pal.pillar.method_9564(),
                pal.fence.method_9564(),
                class_2215.method_9398(class_1767.method_7791(Math.floorMod(color, 16))).method_9564()
                        .method_11657(class_2215.field_9924, rotation)
        };
    }

    /** Places the marker's blocks, replacing whatever is there. */
    static void putUp(class_3218 level, Marker m, class_2350 out) {
        var at = class_2338.method_10092(m.pos());
        var parts = blocks(m.family(), m.color(), out);
        // Part i goes i blocks above the base. check() already required these three blocks to pass
        // its state tests.
        for (int i = 0; i < parts.length; i++) level.method_8652(at.method_10086(i), parts[i], 3);
    }

    /** Removes the marker's blocks, but only where they are still the marker's. */
    static void takeDown(class_3218 level, Marker m) {
        var at = class_2338.method_10092(m.pos());
        // The side is passed as null because only the block type is compared below, so the
        // rotation does not matter.
        var parts = blocks(m.family(), m.color(), null);
        // Taking the parts down from the top means no part is left standing while the part under
        // it is removed.
        for (int i = parts.length - 1; i >= 0; i--) { // top down
            class_2338 q = at.method_10086(i);
            if (level.method_8320(q).method_27852(parts[i].method_26204()))
                level.method_8652(q, class_2246.field_10124.method_9564(), 3);
        }
    }

    /** Number of markers currently placed. */
    int count() { int n = 0; for (var m : live.data().markers.values()) n += m.size(); return n; }

    /**
     * Each marker is saved as its own flat compound, with dimension and cell included, so load()
     * can rebuild the nested map.
     */
    static class_2499 save(Map<String, Map<Long, Marker>> placed) {
        var out = new class_2499();
        for (var dimEntry : placed.entrySet())
            for (var e : dimEntry.getValue().entrySet()) {
                var t = new class_2487();
                t.method_10582("dim", dimEntry.getKey());
                t.method_10544("cell", e.getKey());
                t.method_10544("pos", e.getValue().pos());
                t.method_25927("pack", e.getValue().pack());
                t.method_10582("family", e.getValue().family().key());
                t.method_10569("color", e.getValue().color());
                out.add(t);
            }
        return out;
    }

    /** Entries with an unknown family or without a pack id are dropped. */
    static void load(class_2499 list, Map<String, Map<Long, Marker>> placed) {
        // Loading replaces everything held before.
        placed.clear();
        for (class_2520 tag : list) {
            // Every element is cast to a compound, which matches what save() writes.
            var t = (class_2487) tag;
            var f = Family.byKey(t.method_10558("family"));
            if (f == null || !t.method_25928("pack")) continue;
            placed.computeIfAbsent(t.method_10558("dim"), k -> new HashMap<>())
                  .put(t.method_10537("cell"), new Marker(t.method_25926("pack"), t.method_10537("pos"), f, t.method_10550("color")));
        }
    }

    /**
     * pos is the long form of the block position, read back with class_2338.method_10092.
     */
    record Marker(UUID pack, long pos, Family family, int color) {}
}
