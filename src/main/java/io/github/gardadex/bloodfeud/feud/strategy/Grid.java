package io.github.gardadex.bloodfeud.feud.strategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A coarse spatial index over packs, so "who lives nearby?" does not
 * become a scan of every pack for every pack.
 *
 * <p>Cells are {@code cell} blocks square, kept per dimension. A query
 * only looks at the cells its radius touches.
 */
public final class Grid {

    private final int cell;
    private final Map<String, Map<Long, List<Strategist.PackView>>> cells = new HashMap<>();

    public Grid(int cell, List<Strategist.PackView> packs) {
        // The cell size is floored at 1 so the floorDiv calls below can never divide by zero.
        this.cell = Math.max(1, cell);
        for (Strategist.PackView p : packs) {
            // Packs are bucketed first by dimension, then by cell, so a query never sees a pack
            // from another world.
            cells.computeIfAbsent(p.dimension(), k -> new HashMap<>())
                    .computeIfAbsent(key(Math.floorDiv(p.x(), this.cell), Math.floorDiv(p.z(), this.cell)),
                            k -> new ArrayList<>())
                    .add(p);
        }
    }

    private static long key(int cx, int cz) {
        // cz is masked to 32 bits so a negative cz cannot sign-extend over cx. Without the mask,
        // (0, -1) and (-1, -1) would share a key.
        return ((long) cx << 32) | (cz & 0xffffffffL);
    }

    /** Packs within {@code range} blocks of {@code of} — excluding itself. */
    public List<Strategist.PackView> near(Strategist.PackView of, double range) {
        List<Strategist.PackView> out = new ArrayList<>();
        Map<Long, List<Strategist.PackView>> dim = cells.get(of.dimension());
        if (dim == null) return out; // a different world is never near
        // floorDiv rounds down for negative coordinates. With cell 16, x = -1 lands in cell -1,
        // not cell 0.
        int cx = Math.floorDiv(of.x(), cell);
        int cz = Math.floorDiv(of.z(), cell);
        // This is the number of whole cells the radius can cross. For example, range 40 with cell
        // 16 gives reach 3, a 7×7 block of cells. The cells only narrow the search, and the hypot
        // test decides.
        int reach = (int) Math.ceil(range / cell);
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                List<Strategist.PackView> in = dim.get(key(cx + dx, cz + dz));
                if (in == null) continue;
                for (Strategist.PackView q : in) {
                    // This is an identity check, so only this exact view is excluded, not another
                    // view with the same id.
                    if (q != of && Math.hypot(q.x() - of.x(), q.z() - of.z()) <= range) out.add(q);
                }
            }
        }
        return out;
    }
}
