/*
 * Names the ways a brute can die, stores each cause as its lowercase constant name, and maps each
 * cause to the scar it leaves; stored keys that match nothing read back as OTHER.
 */
package io.github.gardadex.bloodfeud.feud;

import java.util.Locale;

public enum DeathCause {
    MELEE, ARROW, FIRE, FALL, EXPLOSION, DROWNING, BEAST, OTHER;

    /** The lowercase storage key. */
    public String key() {
        // Locale.ROOT keeps keys stable on any system locale, so FIRE still yields "fire" under a
        // Turkish locale.
        return name().toLowerCase(Locale.ROOT);
    }

    /** The lasting mark this cause leaves ({@link Scar}). */
    public Scar scar() {
        return switch (this) {
            case ARROW -> Scar.PIERCED;
            case FIRE -> Scar.BURNED;
            case FALL -> Scar.BROKEN;
            case EXPLOSION -> Scar.BLASTED;
            case DROWNING -> Scar.DROWNED;
            case BEAST -> Scar.MAULED;
            // MELEE and OTHER both land here, so either leaves a CUT scar.
            default -> Scar.CUT;
        };
    }

    public static DeathCause byKey(String key) {
        for (DeathCause c : values()) {
            if (c.key().equals(key)) {
                return c;
            }
        }
        // A key matching no constant, null included, ends as OTHER rather than failing.
        return OTHER;
    }
}
