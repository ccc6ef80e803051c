/*
 * Holds pending rise marks keyed by mob UUID and settles them each tick through a caller-supplied
 * Riser. A mark waits DELAY ticks from its at time and is offered to the Riser while no more than
 * EXPIRE ticks old. It is removed on ROSE or NEVER or once expired, while NOT_YET keeps it for a
 * later tick. canRise is a separate static check on whether a mob may be raised.
 */
package io.github.gardadex.bloodfeud.game;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_5321;

/** Mobs marked to rise once DELAY ticks have passed; marks expire after EXPIRE ticks. */
final class Rises {
    static final long DELAY = 200L;
    static final long EXPIRE = 2_400L;

    record Mark(class_5321<class_1937> dimension, UUID player, long at, UUID pack, double awayX, double awayZ) {}

    enum Outcome { ROSE, NOT_YET, NEVER }

    interface Riser {
        Outcome rise(UUID mob, Mark mark);
    }

    private final Map<UUID, Mark> marked = new HashMap<>();

    void mark(UUID mob, Mark mark) {
        // putIfAbsent keeps the first mark, so marking a mob again does not restart its delay.
        this.marked.putIfAbsent(mob, mark);
    }

    boolean isMarked(UUID mob) {
        return this.marked.containsKey(mob);
    }

    boolean hasMarkFor(UUID player) {
        for (Mark m : this.marked.values()) if (m.player().equals(player)) return true;
        return false;
    }

    void forget(UUID mob) {
        this.marked.remove(mob);
    }

    void clear() {
        this.marked.clear();
    }

    int size() {
        return this.marked.size();
    }

    void tick(long gameTime, Riser riser) {
        // Iterates a copy so entries can be removed from marked inside the loop.
        for (Map.Entry<UUID, Mark> e : new HashMap<>(this.marked).entrySet()) {
            Mark m = e.getValue();
            if (gameTime - m.at() < DELAY) continue;
            // E.g. marked at 1000: skipped before 1200, offered from 1200 through 3400, dropped
            // after 3400.
            if (gameTime - m.at() > EXPIRE) { this.marked.remove(e.getKey()); continue; }
            Outcome o = riser.rise(e.getKey(), m);
            if (o != Outcome.NOT_YET) this.marked.remove(e.getKey());
        }
    }

    /**
     * Requires both mob state checks to pass, and the mob to be absent from bruteOfEntity and not
     * tagged with Live.TAG_BRUTE.
     */
    static boolean canRise(class_1308 mob, Map<UUID, UUID> bruteOfEntity) {
        return mob.method_5805() && !mob.method_31481() && !bruteOfEntity.containsKey(mob.method_5667())
                && !mob.method_5752().contains(Live.TAG_BRUTE);
    }
}
