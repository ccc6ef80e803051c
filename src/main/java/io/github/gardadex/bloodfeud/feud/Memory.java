package io.github.gardadex.bloodfeud.feud;

import java.util.Locale;

/**
 * One thing a brute remembers about one player: what happened, when (time of day), and a
 * detail whose meaning depends on the kind (a death-cause key, an item name, a worksite kind).
 */
public record Memory(Kind kind, long time, String detail) {
    public Memory {
        // Every reader calls detail().isEmpty(), so a missing detail is stored as "".
        detail = detail == null ? "" : detail;
    }

    public enum Kind {
        ROSE, STOOD_GROUND, KILLED_PLAYER, WAS_KILLED, RETURNED, PLAYER_FLED, IT_FLED,
        SAW_KILLS, STOLE, WRECKED_CAMP, ROBBED_WORKS, WRECKED_WORKS;

        /** The lowercase storage key. */
        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }

        /** The kind with this key, or null for an unknown or null key. */
        public static Kind byKey(String key) {
            for (Kind k : values()) if (k.key().equals(key)) return k;
            return null;
        }
    }
}
