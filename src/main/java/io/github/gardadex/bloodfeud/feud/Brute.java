package io.github.gardadex.bloodfeud.feud;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** A named monster of the Feud. */
public final class Brute {

    public static final int MAX_LEVEL = 20;

    public final UUID id;
    /** The registry id this brute is currently made as. */
    public String entityType;
    public final Family family;
    public String dimension;
    public final String name;
    public String epithet;
    public int level = 1;
    public float size = 1.0f;
    public int look;
    public final Set<Trait> traits = EnumSet.noneOf(Trait.class);
    /** Lasting marks the brute carries ({@link Scar}). */
    public final List<Scar> scars = new ArrayList<>();
    public UUID pack;
    public int x;
    public int z;
    public boolean alive = true;
    /** Never comes back. */
    public boolean finalDeath;
    /** When it fell. */
    public long diedAt;
    public DeathCause lastCause;
    /** The player credited with the killing blow, for the feud. */
    public UUID killedBy;
    /** How many deaths this brute has been through. */
    public int timesReturned;
    /** Game time it rose. */
    public final long risenAt;
    /** When rested, this brute may not raid until this time passes. */
    public long restUntil;
    /** The player this brute currently intends to bring down. One hunt at a time. */
    public UUID hunting;

    public boolean resting(long gameTime) {
        // Strictly greater, so the rest is already over on the tick equal to restUntil.
        return restUntil > gameTime;
    }

    public void restUntil(long until) {
        // Never shortens a rest: a request ending sooner than the current one is ignored.
        restUntil = Math.max(restUntil, until);
    }
    /** How each player stands with this brute. */
    public final Map<UUID, Relation> relations = new HashMap<>();

    public Brute(UUID id, String entityType, Family family, String dimension, String name, long risenAt) {
        this.id = id;
        this.entityType = entityType;
        this.family = family;
        this.dimension = dimension;
        this.name = name;
        this.risenAt = risenAt;
    }

    public String fullName() {
        // A null or empty epithet gives the bare name, with no trailing space.
        return epithet == null || epithet.isEmpty() ? name : name + " " + epithet;
    }

    /** This brute's standing with a player, created on first mention. */
    public Relation relation(UUID player) {
        // Creates and stores an entry, so merely asking adds the player to relations; isNemesisOf
        // reads without creating.
        return relations.computeIfAbsent(player, p -> new Relation());
    }

    /** Is {@code player} this brute's established nemesis? */
    public boolean isNemesisOf(UUID player) {
        Relation r = relations.get(player);
        return r != null && r.nemesis;
    }

    /** Adds a trait unless an existing one conflicts with it. */
    public boolean addTrait(Trait trait) {
        // Only the held traits' conflict lists are consulted for the new trait.
        for (Trait t : traits) {
            if (t.conflicts().contains(trait)) {
                return false;
            }
        }
        // Also false when the trait is already held, since the set reports no change.
        return traits.add(trait);
    }

    public void levelUp(int by) {
        // Clamped to 1..MAX_LEVEL, and a negative step lowers the level: 18 + 5 gives 20, 2 - 4
        // gives 1.
        level = Math.max(1, Math.min(MAX_LEVEL, level + by));
    }

    /** Net strength traits (weaknesses count against). */
    public int strengths() {
        int n = 0;
        for (Trait t : traits) {
            // Immunities count as strengths.
            if (t.kind == Trait.Kind.STRENGTH || t.kind == Trait.Kind.IMMUNITY) {
                n++;
            }
            if (t.kind == Trait.Kind.WEAKNESS) {
                n--;
            }
        }
        return n;
    }

    /** Effective raid strength — level dominates, traits decide ties. */
    public double power() {
        // Each net trait is worth half a level: level 5 with three strengths and one weakness
        // gives 5 + 0.5 * 2 = 6.0.
        return level + 0.5 * strengths();
    }
}
