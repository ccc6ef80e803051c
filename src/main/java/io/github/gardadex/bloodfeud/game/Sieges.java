package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.BloodFeud;
import io.github.gardadex.bloodfeud.feud.SiegeRules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_11;
import net.minecraft.class_1268;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1548;
import net.minecraft.class_1603;
import net.minecraft.class_1657;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * Going through instead of over: a besieging mob that is walled in digs at the
 * wall, block by block, with {@link SiegeRules}' times and rules, until it can
 * reach its target.
 *
 * <p>It digs with the vanilla mining vocabulary: the hand goes up, the break
 * sound ticks, and a crack grows over the block. A block dug through is
 * destroyed.
 */
final class Sieges {
    /** Ticks between siege updates. */
    static final int PERIOD = 5;
    /** Reach, in blocks, within which a besieger looks for and works against its target. */
    static final int RANGE = 24;
    /** How long a besieger must have barely moved, with no usable path, before it digs. */
    static final int STUCK_TICKS = 4 * PERIOD;

    /** One besieger's piece of the wall: the block, and the digging that has gone into it. */
    private static final class Job {
        /**
         * Kept so that stop can find the level again after the mob itself is gone.
         */
        final class_5321<class_1937> dimension;
        /**
         * The crack is sent under this mob's entity id, so every update and removal must use the
         * same id.
         */
        final int entityId;
        class_2338 pos;
        /** Ticks of digging on {@link #pos} so far. */
        int done;
        /** Ticks the block needs with the breaking this mob brings. */
        int total;
        double lastX, lastY, lastZ;
        /** Ticks the mob has barely moved. */
        int still;
        /** Marked each update, so a vanished mob's job can be taken back. */
        long seen;

        Job(class_5321<class_1937> dimension, int entityId) {
            this.dimension = dimension;
            this.entityId = entityId;
        }
    }

    private final Map<UUID, Job> jobs = new HashMap<>();

    /** Works every besieger against its player target and stops the jobs of mobs no longer seen. */
    void tick(Live live, long gameTime) {
        live.eachSieger((mob, tier) -> {
            if (!(mob.method_37908() instanceof class_3218 level)) return;
            class_1309 target = mob.method_5968();
            if (target == null) {
                // No target: take the nearest living player in range who isn't creative or spectating.
                target = level.method_8604(mob.method_23317(), mob.method_23318(), mob.method_23321(), RANGE,
                        e -> e instanceof class_1657 player && player.method_5805()
                                && !player.method_7337() && !player.method_7325());
                // The player found becomes the mob's target, so later updates take the first
                // branch.
                if (target != null) mob.method_5980(target);
            }
            if (!(target instanceof class_1657 player) || player.method_7337() || player.method_7325()) {
                stop(live.server, mob.method_5667());
                return;
            }
            work(level, mob, target, tier, gameTime);
        });
        // Jobs of mobs not seen this update are stopped, taking their crack off.
        List<UUID> gone = new ArrayList<>();
        // Jobs are collected first and stopped afterwards, because stop removes them from the map
        // being walked. A job counts as seen only if work stamped it with this same gameTime.
        for (var e : jobs.entrySet()) if (e.getValue().seen != gameTime) gone.add(e.getKey());
        for (UUID id : gone) stop(live.server, id);
    }

    void work(class_3218 level, class_1308 mob, class_1309 target, int tier, long gameTime) {
        Job job = jobs.get(mob.method_5667());
        if (job == null) {
            job = new Job(level.method_27983(), mob.method_5628());
            job.lastX = mob.method_23317();
            job.lastY = mob.method_23318();
            job.lastZ = mob.method_23321();
            jobs.put(mob.method_5667(), job);
        }
        job.seen = gameTime;
        // Movement is measured as the summed axis distance since the last update. Under 0.3 adds
        // PERIOD ticks, so 4 still updates in a row reach STUCK_TICKS (20).
        double moved = Math.abs(mob.method_23317() - job.lastX) + Math.abs(mob.method_23318() - job.lastY)
                + Math.abs(mob.method_23321() - job.lastZ);
        // Count how long the mob has barely moved.
        job.still = moved < 0.3 ? job.still + PERIOD : 0;
        job.lastX = mob.method_23317();
        job.lastY = mob.method_23318();
        job.lastZ = mob.method_23321();
        // Distances are compared as squares: within 24 blocks (576) and no closer than 2.5 (6.25).
        boolean working = mob.method_5805() && target.method_5805() && target.method_37908() == level
                && level.method_8450().method_8355(class_1928.field_19388)
                && mob.method_5858(target) <= RANGE * RANGE && mob.method_5858(target) >= 2.5 * 2.5
                && !(mob instanceof class_1603 longbowman && mob.method_6057(target));
        if (!working) {
            drop(level, job);
            return;
        }
        if (job.pos != null) {
            // Keep digging only while the block is within reach, still in the way and still breakable.
            class_2680 state = level.method_8320(job.pos);
            // 12.25 is 3.5 squared, measured from one block above the mob's position.
            boolean near = job.pos.method_10268(mob.method_23317(), mob.method_23318() + 1, mob.method_23321()) <= 12.25;
            if (!near || !inTheWay(level, job.pos, state)
                    || !SiegeRules.breakable(state.method_26214(level, job.pos), state.method_31709(),
                            !state.method_26227().method_15769(), tier)) {
                drop(level, job);
            } else {
                dig(level, mob, job, state);
                return;
            }
        }
        class_11 path = mob.method_5942().method_6345();
        boolean cornered = path == null || path.method_46() || !path.method_21655();
        // Digging starts only when the mob is cornered and has been still for at least
        // STUCK_TICKS.
        if (!cornered || job.still < STUCK_TICKS) return;
        class_2338 feet = mob.method_24515();
        double dx = target.method_23317() - mob.method_23317();
        double dz = target.method_23321() - mob.method_23321();
        double dy = target.method_23318() - mob.method_23318();
        // Try the step toward the target; only if that way is shut by an unbreakable block, try the other step.
        for (boolean other : new boolean[]{false, true}) {
            int[] step = SiegeRules.step(dx, dz, other);
            // A zero alternative step means there is no other way to try.
            if (other && step[0] == 0 && step[1] == 0) return;
            boolean shut = false;
            for (int[] off : SiegeRules.wayThrough(step[0], step[1], dy)) {
                class_2338 pos = feet.method_10069(off[0], off[1], off[2]);
                class_2680 state = level.method_8320(pos);
                // Offsets with nothing in the way are passed over. The first blocking offset, in
                // wayThrough order, is the one dug.
                if (!inTheWay(level, pos, state)) continue;
                float hardness = state.method_26214(level, pos);
                if (!SiegeRules.breakable(hardness, state.method_31709(), !state.method_26227().method_15769(), tier)) {
                    shut = true;
                    break;
                }
                // A creeper lights itself at the wall instead of digging.
                if (mob instanceof class_1548 creeper) {
                    // The creeper gets no job and no crack; it only lights itself.
                    creeper.method_7004();
                    BloodFeud.LOG.debug("Blood Feud: a siege creeper lit itself at the wall at {}", pos);
                    return;
                }
                job.pos = pos;
                job.done = 0;
                job.total = SiegeRules.ticksToBreak(hardness, tier);
                dig(level, mob, job, state);
                return;
            }
            // If nothing on this way was unbreakable, the other step is not tried.
            if (!shut) return;
        }
    }

    /** Not air, and with a collision shape. */
    private static boolean inTheWay(class_3218 level, class_2338 pos, class_2680 state) {
        return !state.method_26215()
                && !state.method_26220(level, pos).method_1110();
    }

    /** Swings at the block: the vanilla mining beat, and the crack everyone can see. */
    private void dig(class_3218 level, class_1308 mob, Job job, class_2680 state) {
        // Each update is PERIOD ticks apart, so done and total are both counted in ticks.
        job.done += PERIOD;
        mob.method_5942().method_6340();
        mob.method_5988().method_20248(job.pos.method_10263() + 0.5, job.pos.method_10264() + 0.5,
                job.pos.method_10260() + 0.5);
        mob.method_6104(class_1268.field_5808);
        class_2498 sound = state.method_26231();
        level.method_8396(null, job.pos, sound.method_10596(), class_3419.field_15251,
                (sound.method_10597() + 1) / 4, sound.method_10599() * 0.5F);
        if (job.done < job.total) {
            // The stage uses integer division, capped at 9: total 40 with done 15 gives stage 3.
            level.method_8517(job.entityId, job.pos, Math.min(9, job.done * 10 / job.total));
            return;
        }
        // -1 takes the crack off before the block is destroyed.
        level.method_8517(job.entityId, job.pos, -1);
        level.method_8651(job.pos, true, mob);
        job.pos = null;
        // Resetting still means the mob must stand stuck for another STUCK_TICKS before it starts
        // the next block.
        job.still = 0;
    }

    private static void drop(class_3218 level, Job job) {
        if (job.pos != null) level.method_8517(job.entityId, job.pos, -1);
        job.pos = null;
        job.done = 0;
    }

    private void stop(MinecraftServer server, UUID mob) {
        Job job = jobs.remove(mob);
        // There is no crack to take off.
        if (job == null || job.pos == null) return;
        class_3218 level = server.method_3847(job.dimension);
        // The level may no longer be loaded; if so, there is nothing to clear.
        if (level != null) level.method_8517(job.entityId, job.pos, -1);
    }

    void clear(MinecraftServer server) {
        // Iterates a copy because stop removes each job from the map.
        for (UUID id : new ArrayList<>(jobs.keySet())) stop(server, id);
    }

    /** The block this mob is breaking, if any. */
    class_2338 breaking(UUID mob) {
        Job job = jobs.get(mob);
        return job == null ? null : job.pos;
    }
}
