/*
 * Each constant pairs a Kind with a display title and a player-facing description. key() and byKey
 * convert to and from a stable lowercase identifier, and conflicts() tells which traits must not
 * be given to the same member.
 */
package io.github.gardadex.bloodfeud.feud;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Traits a pack member may carry, grouped by {@link Kind}.
 */
public enum Trait {
    // immunities
    ARROWPROOF(Kind.IMMUNITY, "Arrowproof", "Arrows and other projectiles do nothing to it."),
    FIREPROOF(Kind.IMMUNITY, "Fireproof", "Fire and lava do nothing to it."),
    UNSHAKABLE(Kind.IMMUNITY, "Unshakable", "It can't be knocked back."),
    WATCHFUL(Kind.IMMUNITY, "Watchful", "It can't be killed by a sneak attack."),
    DEATHLESS(Kind.IMMUNITY, "Deathless", "No killing blow is ever final: it always has a chance to come back."),

    // strengths
    VENOM_BLADE(Kind.STRENGTH, "Venom Blade", "Its hits poison."),
    BONEBREAKER(Kind.STRENGTH, "Bonebreaker", "Its hits slow you down."),
    THIEF(Kind.STRENGTH, "Thief", "Its hits can snatch the item in your hand."),
    BLINK(Kind.STRENGTH, "Blink", "When hit, it may vanish and reappear nearby."),
    BERSERKER(Kind.STRENGTH, "Berserker", "It hits harder when badly hurt."),
    REGENERATING(Kind.STRENGTH, "Regenerating", "Its wounds close by themselves."),
    PACKCALLER(Kind.STRENGTH, "Packcaller", "It arrives with a pack of its kind."),
    SHIELDBEARER(Kind.STRENGTH, "Shieldbearer", "Blows from the front do half damage."),
    NIGHT_STALKER(Kind.STRENGTH, "Night Stalker", "In the dark it is hard to see until it is close."),

    // weaknesses
    ARROW_WEAK(Kind.WEAKNESS, "Headshot", "An arrow to the head kills it outright."),
    SNEAK_WEAK(Kind.WEAKNESS, "Unguarded", "A sneak attack from behind kills it outright."),
    BEAST_WEAK(Kind.WEAKNESS, "Beast-Bait", "Wolves do triple damage to it."),
    SMITE_WEAK(Kind.WEAKNESS, "Hallowed Bane", "Smite and holy damage hurt it twice as much."),
    GLASS_JAW(Kind.WEAKNESS, "Glass Jaw", "Critical hits do double damage."),

    // fears
    FEARS_FIRE(Kind.FEAR, "Fears Fire", "It runs from fire, and from torches in your hand."),
    FEARS_WOLVES(Kind.FEAR, "Fears Wolves", "It runs from wolves."),
    FEARS_CATS(Kind.FEAR, "Fears Cats", "It runs from cats."),
    FEARS_BELLS(Kind.FEAR, "Fears Bells", "It runs when it hears a bell.");

    public enum Kind { IMMUNITY, STRENGTH, WEAKNESS, FEAR }

    /**
     * The title can differ a lot from the constant name, e.g. ARROW_WEAK shows as "Headshot", so
     * look traits up by key(), not by title.
     */
    public final Kind kind;
    public final String title;
    public final String description;

    Trait(Kind kind, String title, String description) {
        this.kind = kind;
        this.title = title;
        this.description = description;
    }

    /**
     * Uses Locale.ROOT so the key does not change with the default locale; VENOM_BLADE gives
     * "venom_blade".
     */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * The traits that cannot be carried together with this one.
     */
    public Set<Trait> conflicts() {
        // Every pair is listed in both directions, so a.conflicts() contains b exactly when
        // b.conflicts() contains a; a new conflict needs both cases. Each call builds a new
        // EnumSet that callers may change.
        return switch (this) {
            case ARROWPROOF -> EnumSet.of(ARROW_WEAK);
            case FIREPROOF -> EnumSet.of(FEARS_FIRE);
            case WATCHFUL -> EnumSet.of(SNEAK_WEAK);
            case ARROW_WEAK -> EnumSet.of(ARROWPROOF);
            case SNEAK_WEAK -> EnumSet.of(WATCHFUL);
            case BEAST_WEAK -> EnumSet.of(FEARS_WOLVES);
            case FEARS_FIRE -> EnumSet.of(FIREPROOF);
            case FEARS_WOLVES -> EnumSet.of(BEAST_WEAK);
            default -> EnumSet.noneOf(Trait.class);
        };
    }

    /**
     * A linear scan with an exact, case-sensitive match: "Venom_Blade", an unknown key or null all
     * give null.
     */
    public static Trait byKey(String key) {
        for (Trait t : values()) if (t.key().equals(key)) return t;
        return null;
    }
}
