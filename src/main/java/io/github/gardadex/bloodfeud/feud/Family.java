/*
 * Lists the monster families, each with a display title and a default entity registry id, and
 * stores each family by its lowercase constant name.
 */
package io.github.gardadex.bloodfeud.feud;

import java.util.Locale;

public enum Family {
    ROTTEN("the Rotten", "minecraft:zombie"),
    BONES("the Bones", "minecraft:skeleton"),
    ILLAGERS("the Illagers", "minecraft:vindicator"),
    NETHER("the Nether", "minecraft:wither_skeleton"),
    SPIDERS("the Spiders", "minecraft:spider"),
    WITCHES("the Witches", "minecraft:witch");

    public final String title;
    /**
     * A namespaced registry id, e.g. minecraft:zombie for ROTTEN.
     */
    public final String defaultType;

    Family(String title, String defaultType) {
        this.title = title;
        this.defaultType = defaultType;
    }

    /** The lowercase storage key. */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static Family byKey(String key) {
        for (Family f : values()) {
            if (f.key().equals(key)) {
                return f;
            }
        }
        // An unknown or null key gives null here, unlike DeathCause.byKey, so callers must handle
        // the miss.
        return null;
    }
}
