package io.github.gardadex.bloodfeud.feud;

import java.util.Locale;

public enum SettlementTier {
    NONE(0, "none", "None", 0, 0, 0),
    CAMP(1, "camp", "Camp", 7, 1, 4),
    OUTPOST(2, "outpost", "Outpost", 13, 2, 7),
    STRONGHOLD(3, "stronghold", "Stronghold", 20, 4, 13),
    TOWN(4, "town", "Town", 29, 5, 18);

    public final int level;
    public final String key;
    public final String title;
    public final int radius;
    public final int minBrutes;
    public final int minGrunts;

    SettlementTier(int level, String key, String title, int radius, int minBrutes, int minGrunts) {
        this.level = level;
        this.key = key;
        this.title = title;
        this.radius = radius;
        this.minBrutes = minBrutes;
        this.minGrunts = minGrunts;
    }

    /** {@link #title} with a "Ruined" prefix when ruined (never for {@link #NONE}). */
    public String title(boolean ruined) {
        return this == NONE ? title : (ruined ? "Ruined " + title : title);
    }

    public static SettlementTier byKey(String key) {
        if (key == null) return null;
        // Keys are all lowercase, so lowercasing the input makes the lookup case-insensitive. An
        // unknown key gives null, not NONE.
        String k = key.toLowerCase(Locale.ROOT);
        for (SettlementTier t : values()) if (t.key.equals(k)) return t;
        return null;
    }

    /** The tier for a level; anything above 3 reads as Town. */
    public static SettlementTier byLevel(int level) {
        if (level <= 0) return NONE;
        return level == 1 ? CAMP : level == 2 ? OUTPOST : level == 3 ? STRONGHOLD : TOWN;
    }

    /** The tier one rank up, capping at Town. */
    public SettlementTier next() {
        return switch (this) {
            case NONE -> CAMP;
            case CAMP -> OUTPOST;
            case OUTPOST -> STRONGHOLD;
            case STRONGHOLD, TOWN -> TOWN;
        };
    }

    /**
     * The tier a pack earns from its living members, grunts and strength; a king always
     * earns Town.
     */
    public static SettlementTier forPack(int livingMembers, int grunts, double strength, boolean king) {
        if (livingMembers <= 0) return NONE;
        if (king) return TOWN;
        // Without a king, a pack with no grunts earns nothing, however strong it is.
        if (grunts <= 0) return NONE;
        // Tiers are tested from the top down and the first match wins. && binds tighter than ||,
        // so strength alone can reach a tier: 1 member, 3 grunts and strength 20 gives OUTPOST.
        if (livingMembers >= 5 && grunts >= 18 || strength >= 46) return TOWN;
        if (livingMembers >= 4 && grunts >= 12 || strength >= 30) return STRONGHOLD;
        if (livingMembers >= 2 && grunts >= 6  || strength >= 16) return OUTPOST;
        // Camp needs only two grunts, even for a lone member.
        if (grunts >= 2) return CAMP;
        return NONE;
    }

    /**
     * Whether a pack can still hold this tier. The thresholds sit below those of
     * {@link #forPack}, so a tier, once reached, is not lost at the first loss.
     */
    public boolean sustains(int livingMembers, int grunts, double strength, boolean king) {
        if (this == NONE) return true;
        if (livingMembers <= 0) return false;
        if (king) return true;
        if (grunts <= 0) return false;
        return switch (this) {
            // Never reached because of the early return above, but the switch must cover every
            // constant.
            case NONE -> true;
            // Always true here, since no grunts already returned false: a Camp holds while any
            // grunt lives.
            case CAMP -> grunts >= 1;
            case OUTPOST -> livingMembers >= 2 && grunts >= 4 || strength >= 13;
            case STRONGHOLD -> livingMembers >= 3 && grunts >= 9 || strength >= 25;
            // For example, a Town earned at 18 grunts is held down to 14.
            case TOWN -> livingMembers >= 4 && grunts >= 14 || strength >= 38;
        };
    }
}
