/*
 * Hires miners from settled packs, drives each one through a seek, walk, dig and return cycle, and
 * scans a ring of ground around every camp site to find faces worth digging. tick runs three
 * phases in a fixed order. A once-a-second pass opens, moves and closes sites and hires miners. A
 * budgeted column scan then fills each Site's face lists, and a work step moves every miner using
 * those faces. The miners and sites maps are shared by all three phases, while each miner's
 * carried load is held in Feud under its pack and mob id. Every path that drops a miner therefore
 * hands that load back through loadBack, or through loadLost when the mob dies. Path requests draw
 * on one budget per tick that all miners share.
 */
package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.SettlementTier;
import io.github.gardadex.bloodfeud.feud.strategy.Resource;
import io.github.gardadex.bloodfeud.feud.territory.Territory;
import io.github.gardadex.bloodfeud.game.camp.CampBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_4140;
import net.minecraft.server.MinecraftServer;

/**
 * Mining crews: settled packs hire a few grunts as miners, who dig stone and
 * ore faces around the camp and carry their load back to the site origin.
 * This class owns only the miners themselves; the mining economy lives in
 * Feud, and the site/face cache lives in Site here (rebuilt from the world,
 * never saved).
 */
final class Miners {
    /** Tag given to every hired miner. */
    static final String TAG = "bloodfeud.miner";

    /** Inner radius of the scan ring, in blocks; closer columns are skipped. */
    static final int NEAR = 8;
    /** Outer radius of the densely scanned part of the ring. */
    static final int FAR = 40;
    /** Outer radius of the sparsely scanned far part of the ring. */
    static final int FARTHEST = 96;
    /** The far part of the ring only reads columns on this lattice step. */
    static final int FAR_STEP = 3;
    /** How many blocks below the surface a column is read. */
    static final int DEPTH = 16;
    /** Columns read per tick across all sites. */
    static final int SCAN_COLUMNS_PER_TICK = 8;
    /** Ticks a site rests after a full sweep of the ring. */
    static final long SEARCH_REST = 1_200;
    /** Scan offsets around the site origin, nearest first; the centre is
     * excluded. */
    static final int[][] RING = ring();

    /** Faces remembered per kind. */
    static final int FACES = 4;
    /** Resource dug per second of swinging. */
    static final double DIG_PER_SECOND = 0.1;
    /** A site no player has seen for this long sends its crew back in. */
    static final long UNSEEN_LEAVE = 600;
    /** How long a miner whose mob can't be found is kept before it is given up. */
    static final long LOST = 200;
    /** Ticks between hires at one site. */
    static final long HIRE_INTERVAL = 100;
    /** Swing reach; a walking miner starts digging within this, plus a block of
     * slack. */
    static final double REACH = 2.5;
    /** A miner this close to the site origin counts as home. */
    static final double HOME_REACH = 4.0;
    /**
     * Path requests allowed per tick across all miners. Once the budget is spent, walk returns
     * without asking, and the miner retries on a later tick.
     */
    static final int PATHS_PER_TICK = 2;
    /**
     * After this many failed path requests, GOING forgets the face and seeks again, and HOME
     * treats the miner as arrived.
     */
    static final int MAX_FAILED_PATHS = 3;
    /** A player target that hasn't hit the miner and is farther than this is
     * dropped. */
    static final double CALM_RANGE = 8.0;

    /**
     * Allows 600 ticks plus 12 ticks per block of flat distance from the mob to the centre of the
     * target block, with height ignored. For example, a target 30 blocks away gives 600 + 360 =
     * 960 ticks. goHome triples this figure.
     */
    static long walkLimit(class_1308 mob, class_2338 to) {
        double dx = mob.method_23317() - (to.method_10263() + 0.5);
        double dz = mob.method_23321() - (to.method_10260() + 0.5);
        return 600 + (long)(12.0 * Math.sqrt(dx * dx + dz * dz));
    }

    /**
     * Face categories cached per site. kindFor sends every resource other than ORE and RARE_ORE to
     * STONE.
     */
    enum Kind { STONE, ORE, RARE }
    /**
     * SEEK picks a face, GOING walks to the stand beside it, DIGGING swings at the face, and HOME
     * carries the load to the site origin before returning to SEEK.
     */
    enum State { SEEK, GOING, DIGGING, HOME }

    /**
     * Per-mob bookkeeping, keyed by the mob's UUID in the miners map. The carried amounts
     * themselves are held by Feud, not here.
     */
    static final class Miner {
        final UUID id;
        final UUID pack;
        State state = State.SEEK;
        /**
         * Resource chosen at the last SEEK. It is null when Feud returned nothing to dig, and
         * DIGGING then yields nothing.
         */
        Resource digs;
        /**
         * The block being walked to or dug. SEEK sets it together with stand, and seekAgain and
         * goHome clear it to null.
         */
        class_2338 face;
        class_2338 stand;
        /**
         * Tick the current state began. It times walk limits, the empty miner's wait in SEEK, and
         * the swing and yield rhythm in DIGGING.
         */
        long since;
        /**
         * Last tick the mob was found alive, compared against LOST when it can't be found.
         */
        long lastSeen;
        /**
         * Starts far in the past but halfway from the minimum, so gt - lastPath is large and
         * positive without overflow, and the first 20-tick repath check passes at once.
         */
        long lastPath = Long.MIN_VALUE / 2;
        int failedPaths;
        /** Ticks the current walk may take before it is given up. */
        long limit = 600;
        /**
         * Set once a crack overlay has been sent for face, so uncrack only clears an overlay that
         * exists.
         */
        boolean cracked;
        Miner(UUID id, UUID pack, long now) {
            this.id = id;
            this.pack = pack;
            this.since = now;
            this.lastSeen = now;
        }
    }

    /**
     * Per-pack scan progress and face cache, keyed by pack id in sites. origin stays null until
     * the second pass fills it.
     */
    static final class Site {
        /**
         * Holds at most FACES positions per kind. forget removes entries, and nearestFace drops
         * entries whose block changed or that can no longer be stood at.
         */
        final Map<Kind, List<class_2338>> faces = new HashMap<>();
        /**
         * Index into RING of the next column to read. It wraps to 0 after a full sweep.
         */
        int cursor;
        /** Scanning pauses until this tick after a full sweep. */
        long restUntil;
        /**
         * Starts far in the past, so scan skips the site until the second pass marks it seen.
         */
        long lastSeen = Long.MIN_VALUE / 2;
        /**
         * Earliest tick for the next hire attempt. It advances by HIRE_INTERVAL after every
         * attempt, whether or not a mob was hired.
         */
        long nextHire;
        /**
         * Set from the pack's site coordinates. When these differ, second clears the faces and
         * restarts the sweep.
         */
        class_2338 origin;
    }

    private final Live live;
    /**
     * Insertion order means work visits miners in hire order each tick, so earlier hires claim the
     * shared path budget first.
     */
    private final Map<UUID, Miner> miners = new LinkedHashMap<>();
    private final Map<UUID, Site> sites = new HashMap<>();
    /**
     * Used only to round drop amounts up or down at random.
     */
    private final java.util.Random random = new java.util.Random();
    /**
     * Decides whether any player can see a site within a given range. setSight can replace it.
     */
    private CampBuilder.Sight sight = CampBuilder::seenByPlayer;

    /** Statistics for report(). */
    long columnsRead;
    long mostColumnsInATick;
    long delivered;
    long lost;
    /**
     * Nanosecond totals and per-tick maxima for each phase. report divides the totals by ticks.
     */
    long scanNanos, scanMaxNanos;
    long secondNanos, secondMaxNanos;
    long workNanos, workMaxNanos;
    long ticks;
    private boolean enabled = true;
    /**
     * Reset at the start of every tick, and counted up by walk against PATHS_PER_TICK.
     */
    private int pathsThisTick;
    /**
     * Advances every tick to rotate the starting site inside each scan group, so sites take turns
     * at the budget.
     */
    private int scanTurn;
    Miners(Live live) {
        this.live = live;
    }

    void setSight(CampBuilder.Sight sight) {
        this.sight = sight;
    }

    boolean isMiner(UUID mob) {
        return miners.containsKey(mob);
    }

    /**
     * Linear in all miners. It is called for the hire check and for each pack's report line.
     */
    int count(UUID pack) {
        int n = 0;
        for (Miner m : miners.values()) {
            if (m.pack.equals(pack)) {
                n++;
            }
        }
        return n;
    }

    /** One miner per three grunts, capped at two, or three for a stronghold. */
    static int crewSize(Pack p) {
        // For example, 8 grunts without a stronghold gives min(2, 8/3 = 2) = 2, 4 grunts gives 1,
        // and 12 grunts at a stronghold gives min(3, 4) = 3. Math.max keeps the result at zero or
        // above.
        int most = p.builtTier >= SettlementTier.STRONGHOLD.level ? 3 : 2;
        return Math.max(0, Math.min(most, p.grunts / 3));
    }

    /** Only a built, unruined camp with a site that isn't settling sends
     * miners out. */
    static boolean settled(Pack p) {
        return p.builtTier >= 1 && !p.ruined && p.siteSet && !p.settling;
    }

    static Kind kindFor(Resource r) {
        return switch (r) {
            case ORE -> Kind.ORE;
            case RARE_ORE -> Kind.RARE;
            default -> Kind.STONE;
        };
    }

    /**
     * Tests the state against the tags listed for each kind. Callers that classify a block try
     * STONE, ORE, RARE in that order and take the first match.
     */
    static boolean is(class_2680 s, Kind kind) {
        return switch (kind) {
            case STONE -> s.method_26164(class_3481.field_25806) || s.method_26164(class_3481.field_25807);
            case ORE -> s.method_26164(class_3481.field_28988) || s.method_26164(class_3481.field_29195)
                    || s.method_26164(class_3481.field_29193);
            case RARE -> s.method_26164(class_3481.field_23062) || s.method_26164(class_3481.field_28991)
                    || s.method_26164(class_3481.field_28990) || s.method_26164(class_3481.field_28989)
                    || s.method_26164(class_3481.field_29194);
        };
    }

    // ---- the handle ----

    /** Disabling sends every miner back in and gives its load back. */
    void setEnabled(MinecraftServer server, boolean on) {
        // Clearing happens before the flag changes, so loads go back while the miners are still
        // tracked.
        if (!on) {
            clearAll(server);
        }
        enabled = on;
    }

    /**
     * Only the per-tick counters and timings reset. columnsRead, delivered and lost keep adding
     * up.
     */
    void resetStats() {
        ticks = mostColumnsInATick = 0;
        scanNanos = scanMaxNanos = secondNanos = secondMaxNanos = workNanos = workMaxNanos = 0;
    }

    // ---- the tick ----

    void tick(MinecraftServer server, long gt) {
        // Without a strategist, or while disabled, any remaining miners are cleared and no phase
        // runs.
        Feud f = live.feud();
        if (f.strategist == null || !enabled) {
            if (!miners.isEmpty()) {
                clearAll(server);
            }
            return;
        }
        ticks++;
        pathsThisTick = 0;
        long t0 = System.nanoTime();
        if (gt % 20 == 3) { // once a second, on a fixed phase
            second(server, f, gt);
        }
        long t1 = System.nanoTime();
        // The scan runs every tick, after the second pass, so a site just opened or moved starts
        // reading columns on the same tick.
        scan(f, gt);
        long t2 = System.nanoTime();
        secondNanos += t1 - t0;
        secondMaxNanos = Math.max(secondMaxNanos, t1 - t0);
        scanNanos += t2 - t1;
        scanMaxNanos = Math.max(scanMaxNanos, t2 - t1);
        // Work runs last, so miners pick from faces that include this tick's scan results.
        work(server, f, gt);
        long t3 = System.nanoTime();
        workNanos += t3 - t2;
        workMaxNanos = Math.max(workMaxNanos, t3 - t2);
    }

    private void work(MinecraftServer server, Feud f, long gt) {
        for (var it = miners.values().iterator(); it.hasNext();) {
            Miner m = it.next();
            Pack p = f.pack(m.pack);
            class_3218 level = p == null ? null : live.level(p.dimension);
            // The mob is looked up by UUID every tick. It counts as missing if the pack is gone,
            // its level isn't available, or the entity found isn't a live class_1308.
            class_1308 mob = level != null && level.method_14190(m.id) instanceof class_1308 e && e.method_5805() ? e : null;
            if (mob == null) {
                // A missing mob of a living pack is kept for up to LOST ticks after it was last
                // seen. After that its load goes back and it is dropped. If the pack is gone, the
                // miner is dropped at once without any loadBack.
                if (p != null && gt - m.lastSeen <= LOST) {
                    continue;
                }
                if (p != null) {
                    f.loadBack(p, m.id);
                }
                live.forgetGrunt(m.id);
                it.remove();
                live.changed();
                continue;
            }
            m.lastSeen = gt;
            /* A miner whose work is over gives its load back and leaves. */
            if (!work(level, f, p, m, mob, gt)) {
                // The crack is cleared while face is still set, and the load is returned before
                // the mob is removed.
                uncrack(level, m, mob);
                f.loadBack(p, m.id);
                leave(level, mob);
                it.remove();
                live.changed();
            }
        }
    }

    /** Runs one miner for a tick; returns false when it should give its load
     * back and leave. */
    private boolean work(class_3218 level, Feud f, Pack p, Miner m, class_1308 mob, long gt) {
        // Returning false ends the miner: the caller gives its load back and removes it.
        Site site = sites.get(p.id);
        if (site == null || !settled(p)) {
            return false;
        }
        /* A miner with a live target fights instead of digging. */
        if (fighting(mob)) {
            uncrack(level, m, mob);
            return true;
        }
        switch (m.state) {
            case SEEK -> {
                // belt is the total carried across all resources. A sum within 1e-9 of 1 counts as
                // full, which absorbs rounding from repeated 0.1 digs.
                double belt = 0;
                for (double v : f.load(p, m.id)) {
                    belt += v;
                }
                m.digs = f.digFor(p);
                if (m.digs == null || belt >= 1 - 1e-9) {
                    /* Nothing to dig or a full belt: an empty miner leaves,
                     * a loaded one goes home. */
                    if (belt <= 0) {
                        return false;
                    }
                    goHome(m, mob, site, gt);
                    return true;
                }
                var at = pickFace(level, site, m.digs, mob);
                // With no reachable face, a loaded miner goes home. An empty one keeps waiting
                // while fewer than UNSEEN_LEAVE ticks have passed since since, then returns false
                // and leaves.
                if (at == null) {
                    /* A carried load goes home; an empty miner waits a while. */
                    return belt > 0 ? goHome(m, mob, site, gt) : gt - m.since < UNSEEN_LEAVE;
                }
                m.face = at[0];
                m.stand = at[1];
                m.state = State.GOING;
                m.since = gt;
                m.failedPaths = 0;
                // The walk deadline is measured from the mob's current spot to the stand.
                m.limit = walkLimit(mob, m.stand);
                // This request may be skipped when the path budget is spent. GOING then retries
                // after 20 ticks.
                walk(mob, m, m.stand, gt);
            }
            case GOING -> {
                class_2680 s = level.method_8320(m.face);
                // kindOf falls back to STONE when nothing matches, so this test fails only when
                // the face no longer matches any kind. The face is then simply abandoned.
                if (!is(s, kindOf(level, m.face))) {
                    return seekAgain(site, m, gt);
                }
                // Compares squared distance to the face centre with REACH² + 1 = 7.25, roughly
                // 2.69 blocks.
                if (mob.method_5649(m.face.method_10263() + 0.5, m.face.method_10264() + 0.5, m.face.method_10260() + 0.5) <= REACH * REACH + 1) {
                    mob.method_5942().method_6340();
                    m.state = State.DIGGING;
                    m.since = gt;
                } else if (gt - m.since > m.limit) {
                    forget(site, m.face);
                    return seekAgain(site, m, gt);
                } else if (m.failedPaths >= MAX_FAILED_PATHS) {
                    forget(site, m.face);
                    return seekAgain(site, m, gt);
                } else if (gt - m.lastPath >= 20 && mob.method_5942().method_6357()) {
                    walk(mob, m, m.stand, gt);
                }
            }
            case DIGGING -> {
                class_2680 s = level.method_8320(m.face);
                // Any kind keeps a miner digging, and an empty block ends the dig. The face is
                // forgotten either way.
                if (s.method_26215() || !(is(s, Kind.STONE) || is(s, Kind.ORE) || is(s, Kind.RARE))) {
                    uncrack(level, m, mob);
                    forget(site, m.face);
                    return seekAgain(site, m, gt);
                }
                // 20.25 is 4.5 squared, so a miner shoved more than 4.5 blocks from the face
                // centre returns to GOING.
                if (mob.method_5649(m.face.method_10263() + 0.5, m.face.method_10264() + 0.5, m.face.method_10260() + 0.5) > 20.25) {
                    /* Pushed away from the face: walk back to the stand. */
                    uncrack(level, m, mob);
                    m.state = State.GOING;
                    m.since = gt;
                    m.failedPaths = 0;
                    walk(mob, m, m.stand, gt);
                    return true;
                }
                mob.method_5942().method_6340();
                mob.method_5988().method_20248(m.face.method_10263() + 0.5, m.face.method_10264() + 0.5, m.face.method_10260() + 0.5);
                // t counts ticks since digging began. A swing and sound play every 10 ticks,
                // starting at t = 0. The crack stage (t/4)%10 runs 0 to 9 over 40 ticks, so t = 23
                // shows stage 5.
                long t = gt - m.since;
                if (t % 10 == 0) {
                    mob.method_6104(net.minecraft.class_1268.field_5808);
                    class_2498 sound = s.method_26231();
                    level.method_8396(null, m.face, sound.method_10596(), class_3419.field_15251, sound.method_10597() * 0.5f, sound.method_10599() * 0.8f);
                }
                level.method_8517(mob.method_5628(), m.face, (int) ((t / 4) % 10));
                m.cracked = true;
                // Digs once per full second, never at t = 0. A yield under 1e-9 sends the miner
                // home, and goHome also clears face.
                if (t > 0 && t % 20 == 0) {
                    double got = m.digs == null ? 0 : f.dig(p, m.id, m.digs, DIG_PER_SECOND);
                    if (got < 1e-9) {
                        uncrack(level, m, mob);
                        goHome(m, mob, site, gt);
                    }
                }
            }
            case HOME -> {
                // Reaching HOME_REACH on the flat, running out of time, or too many failed paths
                // all count as arriving. delivered rises only when Feud reports a positive
                // delivery.
                class_2338 home = site.origin;
                double dx = mob.method_23317() - (home.method_10263() + 0.5);
                double dz = mob.method_23321() - (home.method_10260() + 0.5);
                if (dx * dx + dz * dz <= HOME_REACH * HOME_REACH || gt - m.since > m.limit || m.failedPaths >= MAX_FAILED_PATHS) {
                    if (f.delivered(p, m.id) > 0) {
                        delivered++;
                        live.changed();
                    }
                    m.state = State.SEEK;
                    m.since = gt;
                } else if (gt - m.lastPath >= 20 && mob.method_5942().method_6357()) {
                    walk(mob, m, home, gt);
                }
            }
        }
        return true;
    }

    /**
     * Returns the first kind the block matches, or STONE when none match.
     */
    private static Kind kindOf(class_3218 level, class_2338 pos) {
        class_2680 s = level.method_8320(pos);
        for (Kind k : Kind.values()) {
            if (is(s, k)) {
                return k;
            }
        }
        return Kind.STONE;
    }

    /**
     * Each call spends one unit of the tick's path budget and records the tick. A request the
     * navigation rejects counts toward MAX_FAILED_PATHS.
     */
    private void walk(class_1308 mob, Miner m, class_2338 to, long gt) {
        if (pathsThisTick >= PATHS_PER_TICK) {
            return;
        }
        pathsThisTick++;
        m.lastPath = gt;
        if (!mob.method_5942().method_6337(to.method_10263() + 0.5, to.method_10264(), to.method_10260() + 0.5, 1.0)) {
            m.failedPaths++;
        }
    }

    /**
     * The deadline is three times the direct walk time to the origin. It returns true so work can
     * return its result directly.
     */
    private static boolean goHome(Miner m, class_1308 mob, Site site, long gt) {
        m.state = State.HOME;
        m.since = gt;
        m.limit = 3 * walkLimit(mob, site.origin);
        m.failedPaths = 0;
        m.face = null;
        return true;
    }

    /**
     * Leaves the face in the cache, unlike the timeout branches that call forget first.
     */
    private static boolean seekAgain(Site site, Miner m, long gt) {
        m.state = State.SEEK;
        m.since = gt;
        m.face = null;
        return true;
    }

    /**
     * Removes the position from every kind's list, because the cache may hold it under a kind
     * other than the one being dug.
     */
    private static void forget(Site site, class_2338 face) {
        for (var l : site.faces.values()) {
            l.removeIf(b -> b.equals(face));
        }
    }

    /** Clears the crack overlay the miner left on its face. */
    private void uncrack(class_3218 level, Miner m, class_1308 mob) {
        if (m.cracked && m.face != null) {
            level.method_8517(mob.method_5628(), m.face, -1);
            m.cracked = false;
        }
    }

    /** The nearest face of the wanted kind; a far one gives way to a near
     * stone face. */
    private static class_2338[] pickFace(class_3218 level, Site site, Resource r, class_1308 mob) {
        // For example, if the wanted ore face is 50 blocks from the origin, beyond FAR, and a
        // stone face lies 20 blocks out, the stone is chosen. If the stone is also far, the ore
        // stays. If there is no ore face at all, any stone face is used, near or far.
        Kind want = kindFor(r);
        class_2338[] best = nearestFace(level, site.faces.get(want), want, mob);
        if (want != Kind.STONE && (best == null || far(site, best[0]))) {
            class_2338[] rock = nearestFace(level, site.faces.get(Kind.STONE), Kind.STONE, mob);
            if (rock != null && (best == null || !far(site, rock[0]))) {
                best = rock;
            }
        }
        return best;
    }

    /**
     * Flat distance from the origin, measured against FAR.
     */
    static boolean far(Site site, class_2338 face) {
        double dx = face.method_10263() - site.origin.method_10263();
        double dz = face.method_10260() - site.origin.method_10260();
        return dx * dx + dz * dz > FAR * FAR;
    }

    /** Returns {face, stand} nearest to the mob, dropping faces that are gone
     * or can no longer be stood at; faces in unloaded chunks are skipped. */
    private static class_2338[] nearestFace(class_3218 level, List<class_2338> faces, Kind kind, class_1308 mob) {
        // This method changes the cached list: stale faces are removed, while faces in unloaded
        // chunks are skipped but kept. Ranking uses the mob's squared distance to the stand, not
        // to the face.
        if (faces == null) {
            return null;
        }
        class_2338[] best = null;
        double bestD = Double.MAX_VALUE;
        for (Iterator<class_2338> it = faces.iterator(); it.hasNext();) {
            class_2338 face = it.next();
            // Shifting block coordinates right by four gives the chunk coordinates checked for
            // loading.
            if (!level.method_8393(face.method_10263() >> 4, face.method_10260() >> 4)) {
                continue;
            }
            class_2338 stand = standFor(level, face, mob.method_17681(), mob.method_17682());
            if (stand == null || !is(level.method_8320(face), kind)) {
                it.remove();
                continue;
            }
            double d = mob.method_5649(stand.method_10263() + 0.5, stand.method_10264(), stand.method_10260() + 0.5);
            if (d < bestD) {
                bestD = d;
                best = new class_2338[]{face, stand};
            }
        }
        return best;
    }

    /** Whether the block has a loaded horizontal neighbour with an empty
     * collision shape. */
    static boolean open(class_3218 level, class_2338 face) {
        // A face counts as exposed when at least one loaded side neighbour has an empty collision
        // shape. readColumn uses this to skip buried blocks.
        for (class_2350 d : class_2350.class_2353.field_11062) {
            class_2338 side = face.method_10093(d);
            if (level.method_8393(side.method_10263() >> 4, side.method_10260() >> 4)
                    && level.method_8320(side).method_26220(level, side).method_1110()) {
                return true;
            }
        }
        return false;
    }

    /** A safe place to stand beside the face, level with it or one lower. */
    static class_2338 standFor(class_3218 level, class_2338 face, float width, float height) {
        // Tries each side in the order the direction set yields, first at face level and then one
        // block lower. It returns the first safe spot, which is not necessarily the nearest.
        for (class_2350 d : class_2350.class_2353.field_11062) {
            class_2338 side = face.method_10093(d);
            for (class_2338 stand : new class_2338[]{side, side.method_10074()}) {
                if (level.method_8393(stand.method_10263() >> 4, stand.method_10260() >> 4)
                        && CampBuilder.safeToStand(level, stand, width, height)) {
                    return stand;
                }
            }
        }
        return null;
    }

    private static boolean fighting(class_1308 m) {
        class_1309 target = m.method_5968();
        if (target == null || !target.method_5805()) {
            return false;
        }
        if (target instanceof class_1657 p) {
            if (p.method_7325()) {
                return false;
            }
            // Dropping the target also clears two brain memories, so the mob doesn't take the same
            // player straight back.
            if (m.method_6065() != p && m.method_5858(p) > CALM_RANGE * CALM_RANGE) {
                m.method_5980(null);
                m.method_18868().method_18875(class_4140.field_22355);
                m.method_18868().method_18875(class_4140.field_22333);
                return false;
            }
        }
        return true;
    }

    // ---- the once-a-second pass ----

    /** Opens and closes sites and hires miners while a player is near. */
    private void second(MinecraftServer server, Feud f, long gt) {
        // Iterates a copy of the pack values, so changes to the pack map during hiring can't
        // disturb the loop.
        for (Pack p : new ArrayList<>(f.packs.values())) {
            Site site = sites.get(p.id);
            if (!settled(p)) {
                if (site != null) {
                    sendBackIn(server, f, p);
                }
                continue;
            }
            class_3218 level = live.level(p.dimension);
            if (level == null) {
                continue;
            }
            class_2338 origin = new class_2338(p.siteX, p.siteY, p.siteZ);
            // Seen means a player is within FAR blocks of the origin, as judged by sight.
            boolean seen = sight.seen(server, level, origin, FAR);
            if (site == null) {
                // A new site opens only while it is seen and Feud names something to dig.
                if (!seen || f.digFor(p) == null) {
                    continue;
                }
                site = new Site();
                sites.put(p.id, site);
            }
            // Also runs on the first pass for a new site, since origin starts null.
            if (!origin.equals(site.origin)) {
                site.faces.clear();
                site.cursor = 0;
                site.restUntil = 0;
                site.origin = origin;
            }
            if (seen) {
                site.lastSeen = gt;
            } else if (gt - site.lastSeen > UNSEEN_LEAVE) {
                sendBackIn(server, f, p);
                continue;
            }
            // Hiring also needs at least one cached face, so a fresh site waits for the scan
            // before its first hire.
            if (seen && f.digFor(p) != null && gt >= site.nextHire && count(p.id) < crewSize(p)
                    && !site.faces.values().stream().allMatch(List::isEmpty)) {
                class_1308 mob = live.hireMiner(level, p, origin);
                // The timer advances even when hiring fails, so a failing site retries only every
                // HIRE_INTERVAL ticks.
                site.nextHire = gt + HIRE_INTERVAL;
                if (mob == null) {
                    continue;
                }
                mob.method_5780(TAG);
                // Stronghold packs equip a different item from other packs.
                mob.method_5673(class_1304.field_6173,
                        new class_1799(p.builtTier >= SettlementTier.STRONGHOLD.level ? class_1802.field_8403 : class_1802.field_8387));
                CampBuilder.outfitCrew(mob);
                miners.put(mob.method_5667(), new Miner(mob.method_5667(), p.id, gt));
            }
        }
        // Drops sites of packs that no longer exist. Their miners are removed in work once their
        // pack can't be found.
        sites.keySet().removeIf(id -> f.pack(id) == null);
    }

    /** Gives back the loads of a pack's miners, removes them and closes its
     * site. */
    private void sendBackIn(MinecraftServer server, Feud f, Pack p) {
        // Mobs that can't be found are only forgotten, and their loads still go back first.
        class_3218 level = live.level(p.dimension);
        for (Iterator<Miner> it = miners.values().iterator(); it.hasNext();) {
            Miner m = it.next();
            if (!m.pack.equals(p.id)) {
                continue;
            }
            f.loadBack(p, m.id);
            if (level != null && level.method_14190(m.id) instanceof class_1308 mob) {
                uncrack(level, m, mob);
                leave(level, mob);
            } else {
                live.forgetGrunt(m.id);
            }
            it.remove();
            live.changed();
        }
        sites.remove(p.id);
    }

    /** Removes the mob, with a puff of smoke if a player is near enough to
     * see it. */
    void leave(class_3218 level, class_1308 mob) {
        // The grunt is forgotten before the mob is removed. Smoke appears only when some player is
        // within 96 blocks.
        live.forgetGrunt(mob.method_5667());
        if (level.method_18460(mob, 96.0) != null) {
            level.method_14199(class_2398.field_11203, mob.method_23317(), mob.method_23318() + 0.8, mob.method_23321(),
                    8, 0.3, 0.6, 0.3, 0.02);
        }
        mob.method_31472();
    }

    /** Reads a budget of ring columns per tick, sites without any faces
     * first, taking turns within each group. */
    private void scan(Feud f, long gt) {
        // A site is eligible when it has an origin, isn't resting, was seen within the last 40
        // ticks and isn't full. Sites with no faces at all form the hungry group, which is served
        // first.
        int budget = SCAN_COLUMNS_PER_TICK;
        int used = 0;
        List<Map.Entry<UUID, Site>> hungry = new ArrayList<>(), rest = new ArrayList<>();
        for (Map.Entry<UUID, Site> e : sites.entrySet()) {
            Site site = e.getValue();
            if (site.origin != null && gt >= site.restUntil && gt - site.lastSeen <= 40 && !full(site)) {
                (none(site) ? hungry : rest).add(e);
            }
        }
        for (List<Map.Entry<UUID, Site>> group : List.of(hungry, rest)) {
            for (int i = 0; i < group.size() && budget > 0; i++) {
                Map.Entry<UUID, Site> e = group.get((scanTurn + i) % group.size());
                Site site = e.getValue();
                Pack p = f.pack(e.getKey());
                class_3218 level = p == null ? null : live.level(p.dimension);
                if (level == null) {
                    continue;
                }
                // Each site gets at least 2 columns and otherwise an even split of what remains.
                // With a budget of 8 and 3 sites, the shares are max(2, 8/3) = 2, then 6/2 = 3,
                // then 3/1 = 3.
                int share = Math.max(2, budget / (group.size() - i));
                for (int k = 0; k < share && budget > 0 && !full(site); k++) {
                    budget--;
                    used++;
                    int[] off = RING[site.cursor];
                    int x = site.origin.method_10263() + off[0];
                    int z = site.origin.method_10260() + off[1];
                    // In territorial mode, a pack owning two or more cells only reads columns
                    // inside its own cells. The cursor still advances past the skipped ones.
                    if (!f.territorial() || p.cells.size() < 2 || p.cells.contains(Territory.key(x >> 4, z >> 4))) {
                        readColumn(level, site, x, z);
                    }
                    // After a full sweep, the site rests SEARCH_REST ticks and gives up the rest
                    // of its share to the next site.
                    if (++site.cursor >= RING.length) {
                        site.cursor = 0;
                        site.restUntil = gt + SEARCH_REST;
                        break;
                    }
                }
            }
        }
        scanTurn++;
        columnsRead += used;
        mostColumnsInATick = Math.max(mostColumnsInATick, used);
    }

    /**
     * True when every kind's list is empty or missing.
     */
    private static boolean none(Site site) {
        for (List<class_2338> l : site.faces.values()) {
            if (!l.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Full only when every kind holds FACES entries, with a missing list counting as empty.
     */
    private static boolean full(Site site) {
        for (Kind k : Kind.values()) {
            if (site.faces.getOrDefault(k, List.of()).size() < FACES) {
                return false;
            }
        }
        return true;
    }

    /** Called when a mob dies; returns whether it was a miner. The miner's
     * load is lost, and part of it drops as items. */
    boolean died(class_1308 mob) {
        // Removing the miner first means later ticks of work never see a dead miner.
        Miner m = miners.remove(mob.method_5667());
        if (m == null) {
            return false;
        }
        Feud f = live.feud();
        Pack p = f.pack(m.pack);
        if (p == null) {
            return true;
        }
        if (mob.method_37908() instanceof class_3218 level) {
            uncrack(level, m, mob);
        }
        // Feud gives up the load as lost. Each unit of stone drops 8 items, each unit of ore 2,
        // and each unit of rare ore 1. For example, 0.35 stone gives 2.8 items.
        double[] load = f.loadLost(p, m.id);
        drop(mob, class_1802.field_20412, load[Resource.STONE.ordinal()] * 8); // cobblestone
        drop(mob, class_1802.field_33400, load[Resource.ORE.ordinal()] * 2);   // raw iron
        drop(mob, class_1802.field_8477, load[Resource.RARE_ORE.ordinal()]);   // diamond
        double total = 0;
        for (double v : load) {
            total += v;
        }
        // lost counts deaths that carried something, not the amount lost.
        if (total > 0) {
            lost++;
        }
        return true;
    }

    /** Drops the amount, rounded at random, in full stacks. */
    private void drop(class_1308 mob, class_1792 item, double amount) {
        // Rounds up with probability equal to the fraction. For example, 2.8 gives 3 items 80% of
        // the time and 2 otherwise. It then splits the count by the item's stack limit.
        int n = (int) Math.floor(amount);
        if (random.nextDouble() < amount - n) {
            n++;
        }
        while (n > 0) {
            int stack = Math.min(n, item.method_7882());
            mob.method_5775(new class_1799(item, stack));
            n -= stack;
        }
    }

    /** Gives back every miner's load, removes the miners and forgets all
     * sites. */
    void clearAll(MinecraftServer server) {
        // Miners of vanished packs get no loadBack, but they are cleared with the rest. Unlike
        // leave, this removal makes no smoke.
        Feud f = live.feud();
        for (Miner m : miners.values()) {
            Pack p = f.pack(m.pack);
            if (p == null) {
                continue;
            }
            f.loadBack(p, m.id);
            class_3218 level = live.level(p.dimension);
            if (level != null && level.method_14190(m.id) instanceof class_1308 mob) {
                uncrack(level, m, mob);
                live.forgetGrunt(m.id);
                mob.method_31472();
            } else {
                live.forgetGrunt(m.id);
            }
        }
        miners.clear();
        sites.clear();
    }

    /**
     * The near part holds every offset from NEAR to FAR blocks, and the far part holds offsets
     * from FAR to FARTHEST whose two coordinates are both multiples of FAR_STEP. Each part is
     * sorted by squared distance, then by angle, and the near part comes first. For example, (3,4)
     * at squared distance 25 is left out, (8,0) is kept, (42,0) is kept in the far part and (41,0)
     * is left out.
     */
    private static int[][] ring() {
        var nearest = java.util.Comparator.<int[]>comparingInt(o -> o[0] * o[0] + o[1] * o[1]).thenComparingDouble(o -> Math.atan2(o[1], o[0]));
        List<int[]> near = new ArrayList<>(), far = new ArrayList<>();
        for (int dx = -FARTHEST; dx <= FARTHEST; dx++) {
            for (int dz = -FARTHEST; dz <= FARTHEST; dz++) {
                int d2 = dx * dx + dz * dz;
                if (d2 >= NEAR * NEAR && d2 <= FAR * FAR) {
                    near.add(new int[]{dx, dz});
                } else if (d2 > FAR * FAR && d2 <= FARTHEST * FARTHEST && dx % FAR_STEP == 0 && dz % FAR_STEP == 0) {
                    far.add(new int[]{dx, dz});
                }
            }
        }
        near.sort(nearest);
        far.sort(nearest);
        near.addAll(far);
        return near.toArray(new int[0][]);
    }

    /** Reads one column down from the surface and remembers open faces that
     * can be stood at, up to FACES per kind. */
    private static void readColumn(class_3218 level, Site site, int x, int z) {
        if (!level.method_8393(x >> 4, z >> 4)) {
            return;
        }
        // top is one below the height the heightmap reports for the column.
        int top = level.method_8624(class_2902.class_2903.field_13203, x, z) - 1;
        var at = new class_2338.class_2339();
        // Reads at most DEPTH blocks, stopping above the level's bottom limit.
        for (int y = top; y > top - DEPTH && y > level.method_31607(); y--) {
            class_2680 s = level.method_8320(at.method_10103(x, y, z));
            for (Kind k : Kind.values()) {
                if (!is(s, k)) {
                    continue;
                }
                List<class_2338> faces = site.faces.computeIfAbsent(k, kk -> new ArrayList<>());
                // at is reused for every y, so the contains check compares coordinates, and the
                // stored entry is made from at before the next step. The stand test uses a fixed
                // width of 0.6 and height of 1.95, not the size of a particular mob.
                if (faces.size() < FACES && !faces.contains(at) && open(level, at)
                        && standFor(level, at, 0.6f, 1.95f) != null) {
                    faces.add(at.method_10062());
                }
                // A block is filed under its first matching kind only.
                break;
            }
        }
    }

    /**
     * Means divide by ticks, taking at least 1. A pack gets a line only if it has a site, face
     * stock or carried loads. Each resource shows stores, face and carried amounts, separated by
     * slashes.
     */
    List<String> report() {
        Feud f = live.feud();
        List<String> out = new ArrayList<>();
        double n = Math.max(1L, ticks);
        out.add("mine miners=" + miners.size() + " sites=" + sites.size() + " delivered=" + delivered + " lost=" + lost
                + " columns=" + columnsRead + " mostColumnsInATick=" + mostColumnsInATick + " enabled=" + enabled
                + String.format(Locale.ROOT,
                " scanMeanMs=%.4f scanMaxMs=%.3f secondMeanMs=%.4f secondMaxMs=%.3f workMeanMs=%.4f workMaxMs=%.3f",
                scanNanos / n / 1e6, scanMaxNanos / 1e6,
                secondNanos / n / 1e6, secondMaxNanos / 1e6,
                workNanos / n / 1e6, workMaxNanos / 1e6));
        for (Pack p : f.packs.values()) {
            Site site = sites.get(p.id);
            double face = 0;
            double held = 0;
            for (Resource r : Resource.values()) {
                face += p.face[r.ordinal()];
                held += Feud.held(p, r);
            }
            if (site == null && face <= 0 && p.loads.isEmpty()) {
                continue;
            }
            Resource digs = f.digFor(p);
            StringBuilder sb = new StringBuilder("pack ").append(p.id).append(" settled=").append(settled(p))
                    .append(" grunts=").append(p.grunts).append(" digs=").append(digs == null ? "-" : digs.key())
                    .append(" miners=").append(count(p.id)).append(" faces=");
            if (site == null) {
                sb.append("-");
            } else {
                for (Kind k : Kind.values()) {
                    sb.append(k.name().toLowerCase(Locale.ROOT)).append(':')
                            .append(site.faces.getOrDefault(k, List.of()).size()).append(k == Kind.RARE ? "" : ",");
                }
            }
            if (site != null) {
                int farFaces = 0;
                for (List<class_2338> l : site.faces.values()) {
                    for (class_2338 b : l) {
                        if (far(site, b)) {
                            farFaces++;
                        }
                    }
                }
                sb.append(" farFaces=").append(farFaces).append(" read=").append(site.cursor).append('/')
                        .append(RING.length);
            }
            for (Resource r : new Resource[]{Resource.STONE, Resource.ORE, Resource.RARE_ORE}) {
                String k = r == Resource.RARE_ORE ? "rare" : r.key();
                double carried = 0;
                for (double[] l : p.loads.values()) {
                    carried += l[r.ordinal()];
                }
                sb.append(String.format(Locale.ROOT, " %s=%.3f/%.3f/%.3f", k, p.stores[r.ordinal()],
                        p.face[r.ordinal()], carried));
            }
            sb.append(String.format(Locale.ROOT, " held=%.4f", held));
            out.add(sb.toString());
        }
        return out;
    }

    /**
     * One line per tracked miner. Load is the sum of its carried amounts, or 0 when its pack is
     * gone.
     */
    List<String> who() {
        List<String> out = new ArrayList<>();
        Feud f = live.feud();
        for (Miner m : miners.values()) {
            Pack p = f.pack(m.pack);
            double load = 0;
            if (p != null) {
                for (double v : f.load(p, m.id)) {
                    load += v;
                }
            }
            out.add("miner " + m.id + " pack=" + m.pack + " state=" + m.state
                    + String.format(Locale.ROOT, " load=%.3f", load) + " digs="
                    + (m.digs == null ? "-" : m.digs.key()) + " face=" + (m.face == null ? "-" : m.face.method_23854()));
        }
        return out;
    }
}
