package io.github.gardadex.bloodfeud.feud.strategy;

import java.util.UUID;

/**
 * What a pack is currently bent on, and until which night.
 */
public record Plan(Strategist.Action action, UUID target, long since, long until) {
    public boolean active(long night) {
        // Inclusive: the plan still holds on its until night itself.
        return night <= until;
    }
}
