package io.github.gardadex.bloodfeud.feud.territory;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Pack territory on a chunk grid.
 *
 * <p>Each night every awake pack reclaims its home cell, drops held cells its
 * influence no longer covers, and bids for neighbouring cells where its influence
 * is positive; a held cell only changes hands when the bidder clearly outweighs
 * the holder. Cells cut off from a pack's home fall wild. Conquest moves border
 * cells directly.
 *
 * <p>Ground costs are read lazily from a {@link Ground} and cached per dimension,
 * as are the distance searches built on them.
 */
public final class Territory {
    /** What one spot costs and pays for. */
    @FunctionalInterface
    public interface Ground {
        /** The spot, or null where there is nothing to know; {@link CellInfo#CLOSED} cost walls it off. */
        CellInfo cell(String dimension, int cx, int cz);
    }

    /** What one spot costs to cross and what it gives; CLOSED (infinite cost) walls it off. */
    public record CellInfo(double cost, double[] gives, double[] suits) {
        public static final double CLOSED = Double.POSITIVE_INFINITY;

        public CellInfo(double cost, double[] gives) { this(cost, gives, null); }

        /**
         * Costs strictly between 0 and 1 are raised to 1. Zero, negative and NaN costs stay as
         * they are and read as closed.
         */
        public CellInfo { if (cost < 1 && cost > 0) cost = 1; }
        /**
         * A missing array or a kind past its end reads 0; a negative kind throws.
         */
        public double suits(int kind) { return suits != null && kind < suits.length ? suits[kind] : 0; }
        public boolean open() { return cost < CLOSED && cost > 0; }
    }

    public record Claimant(UUID id, String dimension, int homeCx, int homeCz,
                           double power, double[] lack, boolean awake, Set<Long> cells) {
        long home() { return Territory.key(homeCx, homeCz); }
    }
    /** A cell passing from loser to winner; a null side means wild land. */
    public record Change(long cell, UUID loser, UUID winner) {}

    public static final class Settings {
        public int maxCells = 400;               // most cells one pack may hold
        public int growthPerNight = 4;           // most new cells a pack bids for per night
        /**
         * Against a holder influence of 2 a bid needs more than max(2.3, 3.0) = 3.0; against 10 it
         * needs more than max(11.5, 11.0) = 11.5.
         */
        public double holdFactor = 1.15;         // a held cell needs this many times the holder's influence...
        public double holdMargin = 1.0;          // ...and at least this much more, whichever is greater
        public double pull = 1.5;                // most extra influence a cell gets for giving what the pack lacks
    }

    public final Settings settings = new Settings();

    /** Inside a dimension: a flat grid of {@code cx,cz} packed as {@code cx<<32|cz}. */
    public static long key(int cx, int cz) { return ((long) cx << 32) | (cz & 0xFFFFFFFFL); }
    /**
     * The arithmetic shift restores a negative cx. key masks cz to 32 bits so it cannot overwrite
     * cx; key(1, -1) is 0x1FFFFFFFF.
     */
    public static int cx(long key) { return (int) (key >> 32); }
    public static int cz(long key) { return (int) key; }

    /** The four edge neighbours of a cell. */
    private static long[] neighbours(long k) {
        // Only edge neighbours count here, for joined land and frontiers, while the search also
        // moves diagonally. Cells touching only at a corner are not joined.
        int x = cx(k), z = cz(k);
        return new long[]{key(x + 1, z), key(x - 1, z), key(x, z + 1), key(x, z - 1)};
    }
    /** Every way out of a cell: straight ways cost the entered cell's ground, diagonals √2 times that. */
    private static final int[][] STEPS = {
        {1, 0}, {-1, 0}, {0, 1}, {0, -1},
        {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
    };
    /** The diagonal toll, computed once. */
    private static final double SQRT2 = Math.sqrt(2);

    /** Memo of ground per dimension. */
    private final Map<String, Map<Long, CellInfo>> known = new HashMap<>();
    /** How many cells each dimension's memo has learned; serves as the version of cached reaches. */
    private final Map<String, Integer> learned = new HashMap<>();
    /** The last reach each claimant measured — see {@link #reach}. */
    private final Map<UUID, Reach> kept = new HashMap<>();

    public CellInfo info(Ground ground, String dim, long k) {
        Map<Long, CellInfo> m = known.computeIfAbsent(dim, d -> new HashMap<>());
        CellInfo i = m.get(k);
        // Null answers are not memoised, so uncharted spots are asked again each time and never
        // bump the version.
        if (i == null && ground != null) {
            i = ground.cell(dim, cx(k), cz(k));
            // Only new entries count, so this count grows whenever the memo does and works as its
            // version.
            if (i != null) { m.put(k, i); learned.merge(dim, 1, Integer::sum); }
        }
        return i; // null: nothing charted
    }

    /** Forget all cached ground and reaches. */
    public void forget() { known.clear(); learned.clear(); kept.clear(); }

    /**
     * For each dimension, which claimant holds which cell; where two list the same
     * cell, the first in the list keeps it.
     */
    public static Map<String, Map<Long, UUID>> holders(List<Claimant> all) {
        Map<String, Map<Long, UUID>> out = new HashMap<>();
        for (Claimant c : all) {
            Map<Long, UUID> m = out.computeIfAbsent(c.dimension(), d -> new HashMap<>());
            for (long k : c.cells()) m.putIfAbsent(k, c.id()); // first claimant listed wins ties
        }
        return out;
    }

    /**
     * The distances a pack's strength reaches. The kept reach is reused when it has
     * the same home and dimension, searched at least {@code power + pull} far, and
     * the dimension's ground memo has not grown since; otherwise a fresh search runs
     * with {@link #HEADROOM} to spare.
     */
    Reach reach(Ground ground, Claimant c) {
        // Influence is at most power + pull minus distance, so past need it is never positive and
        // nothing farther is required.
        double need = c.power() + settings.pull;
        Reach old = kept.get(c.id());
        int version = learned.getOrDefault(c.dimension(), 0);
        if (old != null && old.homeCx() == c.homeCx() && old.homeCz() == c.homeCz()
                && old.limit() >= need && old.version() == version
                && old.dimension().equals(c.dimension()))
            return old;
        // Power 5 with pull 1.5 needs 6.5 and searches 8.5. That reach serves until power exceeds
        // 7 or new ground is charted.
        Reach fresh = search(ground, c, need + HEADROOM);
        // The search itself may chart new ground; a reach built while the memo grew
        // is stored with an invalid version so it is not reused.
        kept.put(c.id(), learned.getOrDefault(c.dimension(), 0) == version
            ? fresh : fresh.unkept());
        return fresh;
    }

    /** Extra search distance beyond what is needed now, so the reach can be reused later. */
    static final double HEADROOM = 2;

    /**
     * Lowest cost from the home spot to every spot within {@code limit} (Dijkstra over
     * a square window of that radius). Spots beyond the limit stay infinite.
     */
    private Reach search(Ground ground, Claimant c, double limit) {
        // Every open step costs at least 1, because the record raises costs below 1. So a spot
        // within limit lies within limit steps of home, and r adds one spare ring. A limit of 8.5
        // gives r = 10 and a 21 by 21 window.
        int r = (int) Math.ceil(limit) + 1;
        int w = 2 * r + 1;
        double[] cost = new double[w * w];
        for (int dz = -r; dz <= r; dz++) for (int dx = -r; dx <= r; dx++) {
            // Charting the whole window may call the ground and grow the memo, which is why the
            // version is compared again after the search.
            CellInfo info = info(ground, c.dimension(), key(c.homeCx() + dx, c.homeCz() + dz));
            // unknown or closed ground is impassable
            cost[(dz + r) * w + (dx + r)] = info == null || !info.open() ? Double.POSITIVE_INFINITY : info.cost();
        }
        double[] dist = new double[w * w];
        Arrays.fill(dist, Double.POSITIVE_INFINITY);
        int start = r * w + r; // home sits at the window's centre
        dist[start] = 0;
        Heap heap = new Heap(w * 4);
        heap.push(0, start);
        while (heap.size > 0) {
            double d = heap.topKey();
            int at = heap.pop();
            // Stale heap entries are skipped rather than updated in place, so a spot is expanded
            // only at its current best distance.
            if (d > dist[at]) continue;
            int x = at % w, z = at / w;
            for (int[] s : STEPS) {
                int nx = x + s[0], nz = z + s[1];
                if (nx < 0 || nz < 0 || nx >= w || nz >= w) continue; // the frame is the radius
                int n = nz * w + nx;
                // The home itself is never checked, so a search still spreads out from a closed or
                // uncharted home.
                if (cost[n] == Double.POSITIVE_INFINITY) continue;
                // no cutting corners: a diagonal needs both straight cells it passes to be open
                boolean diagonal = s[0] != 0 && s[1] != 0;
                if (diagonal && (cost[z * w + nx] == Double.POSITIVE_INFINITY
                    || cost[nz * w + x] == Double.POSITIVE_INFINITY)) continue;
                // Entering a cost-3 cell diagonally adds about 4.24.
                double nd = d + cost[n] * (diagonal ? SQRT2 : 1); // the cost of entering n
                // Spots past the limit stay infinite even where a longer path reaches them.
                if (nd > limit || nd >= dist[n]) continue;
                dist[n] = nd;
                heap.push(nd, n);
            }
        }
        return new Reach(c.homeCx() - r, c.homeCz() - r, w, dist, c.homeCx(), c.homeCz(), limit,
            c.dimension(), learned.getOrDefault(c.dimension(), 0));
    }

    /** Lowest cost from a home spot to every spot within {@code limit}; the rest reads infinite. */
    record Reach(int x0, int z0, int w, double[] dist, int homeCx, int homeCz, double limit, String dimension, int version) {
        /** The same distances with a version that never matches, so they are not reused. */
        Reach unkept() { return new Reach(x0, z0, w, dist, homeCx, homeCz, limit, dimension, -1); }
        double get(long k) {
            int x = cx(k) - x0, z = cz(k) - z0;
            return x < 0 || z < 0 || x >= w || z >= w ? Double.POSITIVE_INFINITY : dist[z * w + x];
        }
    }

    /** A binary min-heap of (key, value) pairs on primitive arrays; ties ordered by value. */
    private static final class Heap {
        double[] keys; int[] vals; int size;
        Heap(int cap) { keys = new double[cap]; vals = new int[cap]; }
        void push(double k, int v) {
            // Doubling needs a positive starting capacity; for any limit of zero or more, search
            // starts it at 12 or more.
            if (size == keys.length) { keys = Arrays.copyOf(keys, size * 2); vals = Arrays.copyOf(vals, size * 2); }
            int i = size++;
            while (i > 0) {
                int parent = (i - 1) >> 1;
                // Ties break on the value so equal distances pop in a fixed order.
                if (keys[parent] < k || keys[parent] == k && vals[parent] <= v) break;
                keys[i] = keys[parent]; vals[i] = vals[parent]; i = parent;
            }
            keys[i] = k; vals[i] = v;
        }
        double topKey() { return keys[0]; }
        int pop() {
            int top = vals[0];
            // The last entry moves to the root and sinks; callers pop only while size is above
            // zero.
            double k = keys[--size]; int v = vals[size];
            int i = 0;
            while (true) {
                int l = 2 * i + 1, r = l + 1, m = i;
                double mk = k; int mv = v;
                if (l < size && (keys[l] < mk || keys[l] == mk && vals[l] < mv)) { m = l; mk = keys[l]; mv = vals[l]; }
                if (r < size && (keys[r] < mk || keys[r] == mk && vals[r] < mv)) m = r;
                if (m == i) { keys[i] = k; vals[i] = v; return top; }
                keys[i] = keys[m]; vals[i] = vals[m]; i = m;
            }
        }
    }

    /**
     * A pack's influence at a spot: its power less the distance, plus a pull of up to
     * {@link Settings#pull} where the spot gives what the pack lacks; negative infinity
     * where its reach does not get there at all.
     */
    double influence(Ground ground, Claimant c, Reach reach, long k) {
        double d = reach.get(k);
        if (d == Double.POSITIVE_INFINITY) return Double.NEGATIVE_INFINITY;
        CellInfo info = info(ground, c.dimension(), k);
        double pull = 0;
        // Only the shared length of both arrays is used. The sum is capped at 1 from above only,
        // so negative products lower influence.
        if (info != null && info.gives() != null && c.lack() != null) {
            double sum = 0;
            for (int i = 0; i < Math.min(info.gives().length, c.lack().length); i++)
                sum += info.gives()[i] * c.lack()[i];
            pull = settings.pull * Math.min(1, sum);
        }
        // Power 6, distance 4 and a sum of 0.6 with pull 1.5 give 6 - 4 + 0.9 = 2.9.
        return c.power() - d + pull;
    }

    /** One night with the configured {@link Settings#growthPerNight}. */
    public List<Change> night(Ground ground, List<Claimant> all) { return night(ground, all, settings.growthPerNight); }

    /**
     * One night, in which each awake pack bids for at most {@code growth} new cells.
     * Claimants' cell sets are updated in place; the changes are returned.
     */
    public List<Change> night(Ground ground, List<Claimant> all, int growth) {
        // Kept reaches of claimants no longer listed are dropped.
        Set<UUID> alive = new HashSet<>();
        for (Claimant c : all) alive.add(c.id());
        kept.keySet().retainAll(alive);
        // Iteration order fixes multi-claimant outcomes; no position in the caller's list may affect those.
        List<Claimant> packs = new ArrayList<>(all);
        // Sorted by UUID, so duplicate cells go to the first id in that order and ties resolve the
        // same on every run.
        packs.sort(Comparator.comparing(Claimant::id));
        Map<UUID, Claimant> byId = new HashMap<>();
        for (Claimant c : packs) byId.put(c.id(), c);

        Map<String, Map<Long, UUID>> holders = holders(packs);
        List<Change> changes = new ArrayList<>();
        Map<UUID, Reach> reaches = new HashMap<>();

        // 1. Every awake pack holds its home cell, taking it back from whoever has it.
        for (Claimant c : packs) {
            // Sleeping packs neither reclaim, drop nor bid, but they can still lose cells to
            // others' bids.
            if (!c.awake()) continue;
            Map<Long, UUID> h = holders.get(c.dimension());
            long home = c.home();
            UUID holder = h.get(home);
            if (c.id().equals(holder)) continue; // already home
            // holders was built from packs, so the old holder is in byId. take records that
            // change, which is why only a wild home is added below.
            if (holder != null) take(byId.get(holder), home, changes, c.id());
            c.cells().add(home);
            h.put(home, c.id());
            if (holder == null) changes.add(new Change(home, null, c.id()));
        }
        // Cells the pack's influence no longer covers turn wild, then whatever that cut off.
        for (Claimant c : packs) {
            if (!c.awake()) continue;
            // Reaches are taken once per night, after homes are settled, and reused for bids and
            // holder checks.
            Reach dist = reaches.computeIfAbsent(c.id(), id -> reach(ground, c));
            Map<Long, UUID> h = holders.get(c.dimension());
            // Iterates a sorted copy, so cells can be removed during the loop and changes come out
            // in a fixed order.
            for (long k : sorted(c.cells())) {
                // The home is kept even without influence.
                if (k == c.home() || influence(ground, c, dist, k) > 0) continue;
                c.cells().remove(k);
                h.remove(k, c.id()); // a cell another pack holds stays in the map
                changes.add(new Change(k, c.id(), null));
            }
            cutOff(c, h, changes); // what the loss broke off the land falls with it
        }
        // 2. New ground: every pack bids first, then each cell goes to its highest bid,
        //    so no pack's turn decides a border before the others have bid.
        Map<Long, List<Object[]>> bids = new HashMap<>(); // key -> [claimant, influence]
        for (Claimant c : packs) {
            if (!c.awake()) continue;
            // Room counts cells after the drop pass. Each pack bids for at most room cells, so
            // winning all of them never passes maxCells.
            int room = settings.maxCells - c.cells().size();
            if (room <= 0) continue;
            // Always present, because every awake pack got a reach in the drop pass.
            Reach dist = reaches.get(c.id());
            Map<Long, UUID> h = holders.get(c.dimension());
            // A frontier cell can border several held cells; rank it only once.
            Set<Long> seen = new HashSet<>();
            List<long[]> wants = new ArrayList<>(); // key, influence bits
            for (long k : sorted(c.cells())) for (long n : neighbours(k)) {
                if (c.cells().contains(n) || !seen.add(n)) continue;
                double inf = influence(ground, c, dist, n); // negative infinity = beyond the pack's reach
                // This also rejects NaN and the negative infinity of unreachable spots.
                if (!(inf > 0)) continue; // no influence there
                UUID holder = h.get(n);
                if (holder != null) {
                    Claimant other = byId.get(holder);
                    if (other != null) {                  // an unknown holder counts as wilderness
                        if (n == other.home()) continue;  // a pack's home cell is never bid for
                        // The holder's influence is measured even if it is asleep.
                        double theirs = influence(ground, other, reaches.computeIfAbsent(holder, id -> reach(ground, other)), n);
                        // a held cell needs clearly more than the holder's influence
                        if (!(inf > Math.max(theirs * settings.holdFactor, theirs + settings.holdMargin))) continue;
                    }
                }
                // The influence travels as raw bits so key and value fit one long array.
                wants.add(new long[]{n, Double.doubleToLongBits(inf)});
            }
            // Strongest first, then lowest key. Only min(room, growth) of these become bids, and
            // none when growth is zero or less.
            wants.sort(Comparator.<long[]>comparingDouble(w -> -Double.longBitsToDouble(w[1]))
                .thenComparingLong(w -> w[0]));
            // the strongest wants first, bounded by room and the night's growth
            for (int i = 0; i < Math.min(Math.min(room, growth), wants.size()); i++)
                bids.computeIfAbsent(wants.get(i)[0], k -> new ArrayList<>())
                    .add(new Object[]{c, Double.longBitsToDouble(wants.get(i)[1])});
        }
        List<Long> cells = new ArrayList<>(bids.keySet());
        // Cells are settled in key order, and a pack may win fewer cells than it bid for.
        cells.sort(Long::compare);
        Set<UUID> lost = new HashSet<>(); // packs that lost cells to bids: cutOff scans exactly these
        for (long k : cells) {
            List<Object[]> bs = bids.get(k);
            // Highest influence wins; equal bids go to the first id in UUID order.
            bs.sort(Comparator.<Object[]>comparingDouble(b -> -(double) b[1])
                .thenComparing(b -> ((Claimant) b[0]).id()));
            // Keys repeat across dimensions: each dimension's cell goes to its own best bid.
            Set<String> settled = new HashSet<>();
            for (Object[] b : bs) {
                Claimant winner = (Claimant) b[0];
                if (!settled.add(winner.dimension())) continue;
                Map<Long, UUID> h = holders.get(winner.dimension());
                UUID holder = h.get(k);
                if (holder != null && byId.containsKey(holder)) {
                    take(byId.get(holder), k, changes, winner.id());
                    lost.add(holder);
                } else changes.add(new Change(k, null, winner.id()));
                winner.cells().add(k);
                h.put(k, winner.id());
            }
        }

        // 3. Captures can split a pack: what got cut off from its home falls wild.
        //    This waits until all bids are settled.
        for (UUID id : sortedIds(lost)) {
            Claimant c = byId.get(id);
            cutOff(c, holders.get(c.dimension()), changes);
        }
        return changes;
    }

    /** One spot changes hands: out of the loser's cells, onto the change list. */
    private static void take(Claimant from, long k, List<Change> changes, UUID to) {
        from.cells().remove(k);
        changes.add(new Change(k, from.id(), to));
    }

    /** Drops every cell no longer joined to the pack's home (all of them if the home is not held).
     *  With a holder map, also clears those cells from it where the pack held them. */
    private static void cutOff(Claimant c, Map<Long, UUID> holders, List<Change> changes) {
        if (c.cells().isEmpty()) return; // nothing left to cut
        Set<Long> joined = new HashSet<>();
        ArrayDeque<Long> todo = new ArrayDeque<>();
        // Without its home, every cell of the pack falls wild.
        if (c.cells().contains(c.home())) { joined.add(c.home()); todo.add(c.home()); }
        while (!todo.isEmpty()) for (long n : neighbours(todo.poll())) {
            if (c.cells().contains(n) && joined.add(n)) todo.add(n);
        }
        for (long k : sorted(c.cells())) {
            if (joined.contains(k)) continue;
            c.cells().remove(k);
            // A cell now held by another pack stays in the map.
            if (holders != null && c.id().equals(holders.get(k))) holders.remove(k);
            changes.add(new Change(k, c.id(), null));
        }
    }

    /**
     * Conquest moves up to {@code n} of the loser's cells that border the winner's land
     * to the winner, nearest the winner's home first, ties by cell key, never the
     * loser's home and never past {@link Settings#maxCells}. Cells this cuts off from
     * the loser's home fall wild.
     */
    public List<Change> conquer(Claimant winner, Claimant loser, int n) {
        List<Change> changes = new ArrayList<>();
        if (!winner.dimension().equals(loser.dimension()) || n <= 0) return changes;
        List<Long> border = new ArrayList<>();
        for (long k : sorted(loser.cells())) {
            if (k == loser.home()) continue; // the home cell is never taken
            for (long nb : neighbours(k))
                if (winner.cells().contains(nb)) { border.add(k); break; }
        }
        border.sort(Comparator.comparingDouble((Long k) ->
            sq(cx(k) - winner.homeCx()) + sq(cz(k) - winner.homeCz())).thenComparingLong(k -> k));
        // The border list is fixed before any cell moves, so cells exposed by earlier takings are
        // not taken in this call.
        for (int i = 0; i < Math.min(n, border.size()) && winner.cells().size() < settings.maxCells; i++) {
            long k = border.get(i);
            loser.cells().remove(k);
            winner.cells().add(k);
            changes.add(new Change(k, loser.id(), winner.id()));
        }
        // only what the takings cut off falls
        cutOff(loser, null, changes);
        return changes;
    }

    private static double sq(double v) { return v * v; }

    private static List<Long> sorted(Set<Long> s) {
        List<Long> l = new ArrayList<>(s);
        l.sort(Long::compare); // deterministic order, independent of set iteration
        return l;
    }

    private static List<UUID> sortedIds(Set<UUID> s) {
        List<UUID> l = new ArrayList<>(s);
        l.sort(Comparator.naturalOrder()); // deterministic order, independent of set iteration
        return l;
    }

    /** Edges between the cells and the outside. */
    public static int perimeter(Set<Long> cells) {
        int p = 0;
        // Each exposed edge counts once: one cell gives 4, a 2 by 2 block gives 8.
        for (long k : cells) for (long n : neighbours(k)) if (!cells.contains(n)) p++;
        return p;
    }

    /** Perimeter relative to a circle of the same area; 0 for no cells, higher = more ragged. */
    public static double irregularity(Set<Long> cells) {
        if (cells.isEmpty()) return 0;
        // A circle of area A has circumference 2√(πA). Every square block scores about 1.13; a 1
        // by 4 line scores 10 / 7.09 ≈ 1.41.
        return perimeter(cells) / (2 * Math.sqrt(Math.PI * cells.size()));
    }
}
