package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.BloodFeud;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * The event-side door into the live game's worksite book: hands it blocks
 * broken by players, and does nothing when no Live is active.
 */
public final class WorkHooks {

    private WorkHooks() {}

    /**
     * Notes a block broken by a player who isn't spectating. A no-op when no
     * Live is active; failures are logged and ignored.
     */
    public static void broke(class_3222 player,
                             class_3218 level,
                             class_2338 pos,
                             class_2680 was) {
        // Read once, so the null check and the call use the same Live.
        Live live = Live.current();
        // A null player and a spectator are both ignored, so their breaks are never noted.
        if (live != null && player != null
                && !player.method_7325()) {
            try {
                live.works.playerBroke(player, level, pos, was);
            } catch (RuntimeException e) {
                BloodFeud.LOG.debug("Blood Feud: couldn't note a broken block at {}: {}", pos, e.toString());
            }
        }
    }
}
