package io.github.gardadex.bloodfeud.feud.strategy;

import java.util.Locale;

/**
 * The goods a pack gathers, stores and trades.
 */
public enum Resource {
    FOOD("food"),
    WATER("water"),
    STONE("stone"),
    ORE("ore"),
    RARE_ORE("rare ore"),
    WOOD("wood");

    /**
     * COUNT sizes every per-resource array, and a constant's position is its index. Reordering the
     * constants changes the meaning of stores, yields and AVERAGE.
     */
    public static final int COUNT = values().length;

    /** A readable name. */
    public final String title;

    Resource(String title) {
        this.title = title;
    }

    /** The lower-case key for this resource. */
    public String key() {
        // The key differs from the title. RARE_ORE has the key "rare_ore" but the title "rare
        // ore".
        return name().toLowerCase(Locale.ROOT);
    }

    /** Look up a key; null if it is not a resource we know. */
    public static Resource byKey(String key) {
        // An unknown key, or a null one, returns null.
        for (Resource r : values()) if (r.key().equals(key)) return r;
        return null;
    }
}
