package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.Worksite;
import io.github.gardadex.bloodfeud.game.camp.CampBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Hands at finished worksites: while a player can see a fully laid site, its pack hires a grunt
 * to tend it, who walks from spot to spot and works there. Workers only show the work; the
 * site's stock and yield stay in Feud and in the barrels. Nothing here is saved.
 */
final class Workers {
    /** Tag given to every hired worker. */
    static final String TAG = "bloodfeud.worker";
    /** A site no player has seen for this long sends its worker home. */
    static final long UNSEEN_LEAVE = 600;
    /** How long a worker whose mob can't be found is kept before it is given up. */
    static final long LOST = 200;
    /** Ticks a site waits to hire again after a failed hire, or a worker killed by no player. */
    static final long HIRE_INTERVAL = 100;
    /** Hiring at a site pauses this long after a player kills its worker, as a camp's works do. */
    static final long KILLED_PAUSE = CampBuilder.BUILDERS_RETURN_TICKS;
    /** Ticks a worker spends at one spot before it moves on to the next. */
    static final long SPOT_TICKS = 100;
    /** A worker this close to its spot stops walking and works. */
    static final double REACH = 3.0;

    /** One hired mob tending one site. */
    private static final class Worker {
        final UUID mob;
        final UUID pack;
        final long site;
        long lastSeen;
        class_2338 spot;
        long nextSpot;
        int turn;

        Worker(UUID mob, UUID pack, long site, long now) {
            this.mob = mob;
            this.pack = pack;
            this.site = site;
            this.lastSeen = now;
        }
    }

    private final Live live;
    private CampBuilder.Sight sight = CampBuilder::seenByPlayer;
    /** Keyed by site id, so a site never has more than one worker. */
    private final Map<Long, Worker> workers = new LinkedHashMap<>();
    /** When a player last saw each site. */
    private final Map<Long, Long> seenAt = new HashMap<>();
    /** The earliest tick each site may hire again. */
    private final Map<Long, Long> nextHire = new HashMap<>();

    /** Statistics for report(). */
    long hired;
    long left;
    long lost;
    long killed;
    long killedByPlayers;
    long nanos;
    long maxNanos;
    long ticks;

    Workers(Live live) {
        this.live = live;
    }

    void setSight(CampBuilder.Sight sight) {
        this.sight = sight;
    }

    void tick(MinecraftServer server, long gt) {
        long t0 = System.nanoTime();
        try {
            Feud f = live.feud();
            // Without the worksite economy, any remaining workers are sent in once.
            if (!f.working()) {
                if (!workers.isEmpty()) clearAll(server);
                return;
            }
            // Phase 15 of every 20 ticks keeps this pass away from the miners' (3) and the crews' (9).
            if (gt % 20L != 15L) return;
            hire(server, f, gt);
            work(f, gt);
        } finally {
            long took = System.nanoTime() - t0;
            nanos += took;
            maxNanos = Math.max(maxNanos, took);
            ticks++;
        }
    }

    /** Whether a site can be manned: sited, whole, fully laid, loaded, and its pack built up to LEVEL. */
    private boolean ready(class_3218 level, Pack p, Worksite w) {
        if (w.pos == Worksite.NOWHERE || !w.whole() || p.builtTier < WorkBlueprint.LEVEL) return false;
        class_2338 at = class_2338.method_10092(w.pos);
        return level.method_8393(at.method_10263() >> 4, at.method_10260() >> 4) && live.works.standing(level, p, w);
    }

    /** Notes which ready sites a player sees, and hires a worker for each seen one without. */
    private void hire(MinecraftServer server, Feud f, long gt) {
        for (Pack p : f.packs.values()) {
            class_3218 level = live.level(p.dimension);
            if (level == null) continue;
            for (Worksite w : p.worksites) {
                if (!ready(level, p, w)) continue;
                class_2338 at = class_2338.method_10092(w.pos);
                // The sight radius reaches two blocks past the footprint, as for the crews.
                if (!sight.seen(server, level, at, WorkBlueprint.radius(w.kind) + 2)) continue;
                seenAt.put(w.id, gt);
                // A pack needs at least two grunts to spare one.
                if (workers.containsKey(w.id) || p.grunts < 2 || gt < nextHire.getOrDefault(w.id, Long.MIN_VALUE)) continue;
                class_1308 mob = live.hireMiner(level, p, at.method_10084());
                if (mob == null) {
                    nextHire.put(w.id, gt + HIRE_INTERVAL);
                    continue;
                }
                // A mob the miners or the crews count as theirs is never taken.
                if (live.miners.isMiner(mob.method_5667()) || live.works.isCrew(mob.method_5667())) continue;
                mob.method_5780(TAG);
                // The worker carries what the site yields.
                mob.method_5673(class_1304.field_6173, new class_1799(Works.item(w)));
                workers.put(w.id, new Worker(mob.method_5667(), p.id, w.id, gt));
                hired++;
            }
        }
    }

    /** Drops lost workers, sends home those whose site is gone or unseen, and walks the rest. */
    private void work(Feud f, long gt) {
        for (Iterator<Worker> it = workers.values().iterator(); it.hasNext();) {
            Worker k = it.next();
            Pack p = f.pack(k.pack);
            Object[] pw = f.worksite(k.site);
            Worksite w = pw == null ? null : (Worksite) pw[1];
            class_3218 level = p == null ? null : live.level(p.dimension);
            class_1308 mob = level != null && level.method_14190(k.mob) instanceof class_1308 m
                && m.method_5805() ? m : null;
            if (mob == null) {
                // A mob that can't be found may only be unloaded: it is kept LOST ticks after it
                // was last found. A worker whose pack is gone is dropped at once.
                if (p != null && gt - k.lastSeen <= LOST) continue;
                live.forgetGrunt(k.mob);
                it.remove();
                lost++;
                continue;
            }
            k.lastSeen = gt;
            if (w == null || !ready(level, p, w) || gt - seenAt.getOrDefault(w.id, gt) > UNSEEN_LEAVE) {
                // Sent home as a miner is: forgotten, with smoke when a player is near.
                live.miners.leave(level, mob);
                it.remove();
                left++;
                continue;
            }
            // A worker with a live target fights instead of working.
            class_1309 target = mob.method_5968();
            if (target != null && target.method_5805()) continue;
            if (k.spot == null || gt >= k.nextSpot) {
                List<class_2338> spots = spots(level, p, w);
                if (spots.isEmpty()) continue;
                k.spot = spots.get(k.turn++ % spots.size());
                k.nextSpot = gt + SPOT_TICKS;
            }
            double x = k.spot.method_10263() + 0.5, y = k.spot.method_10264(), z = k.spot.method_10260() + 0.5;
            if (mob.method_5649(x, y + 0.5, z) > REACH * REACH) {
                if (mob.method_5942().method_6357()) mob.method_5942().method_6337(x, y, z, 1.0);
            } else {
                mob.method_5942().method_6340();
                mob.method_5988().method_20248(x, y + 0.5, z);
                mob.method_6104(class_1268.field_5808);
            }
        }
    }

    /** Where a site is tended: a farm's crops, any other site's fittings. */
    private List<class_2338> spots(class_3218 level, Pack p, Worksite w) {
        WorkBlueprint.Role role = w.kind == Worksite.Kind.FARM ? WorkBlueprint.Role.CROP : WorkBlueprint.Role.PART;
        List<class_2338> out = new ArrayList<>();
        for (WorkBlueprint.Step st : live.works.steps(level, p, w)) if (st.role() == role) out.add(st.pos());
        return out;
    }


    /**
     * Called when a mob dies; returns whether it was a worker. A worker killed by a player keeps
     * its site from hiring for KILLED_PAUSE ticks. The grunt is not forgotten here.
     */
    boolean died(class_1308 mob, class_1282 source) {
        for (Iterator<Worker> it = workers.values().iterator(); it.hasNext();) {
            Worker k = it.next();
            if (!k.mob.equals(mob.method_5667())) continue;
            it.remove();
            killed++;
            boolean byPlayer = source.method_5529() instanceof class_3222;
            if (byPlayer) killedByPlayers++;
            nextHire.put(k.site, live.gameTime() + (byPlayer ? KILLED_PAUSE : HIRE_INTERVAL));
            return true;
        }
        return false;
    }

    /** Removes every worker without smoke. */
    void clearAll(MinecraftServer server) {
        Feud f = live.feud();
        for (Worker k : workers.values()) {
            Pack p = f.pack(k.pack);
            class_3218 level = p == null ? null : live.level(p.dimension);
            if (level != null && level.method_14190(k.mob) instanceof class_1308 mob) mob.method_31472();
            live.forgetGrunt(k.mob);
        }
        workers.clear();
    }

    /** Telemetry lines: one summary, one per worker, then one per site still waiting to hire. */
    List<String> report() {
        List<String> out = new ArrayList<>();
        // Avoids dividing by zero before the first tick.
        double n = Math.max(1, ticks);
        out.add(String.format(Locale.ROOT,
            "workers workers=%d hired=%d left=%d lost=%d killed=%d killedByPlayers=%d meanMs=%.4f maxMs=%.3f",
            workers.size(), hired, left, lost, killed, killedByPlayers, nanos / n / 1e6, maxNanos / 1e6));
        for (Worker k : workers.values()) {
            out.add(String.format(Locale.ROOT, "worker %s pack=%s site=%d spot=%s lastSeen=%d",
                k.mob, k.pack, k.site, k.spot == null ? "-" : k.spot.method_23854().replace(" ", ""), k.lastSeen));
        }
        long gt = live.gameTime();
        for (Map.Entry<Long, Long> e : nextHire.entrySet()) {
            if (e.getValue() > gt) out.add(String.format(Locale.ROOT, "site %d hiresAt=%d", e.getKey(), e.getValue()));
        }
        return out;
    }
}
