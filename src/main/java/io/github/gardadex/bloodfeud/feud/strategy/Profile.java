package io.github.gardadex.bloodfeud.feud.strategy;

import io.github.gardadex.bloodfeud.feud.Brute;
import io.github.gardadex.bloodfeud.feud.Family;
import io.github.gardadex.bloodfeud.feud.Memory;
import io.github.gardadex.bloodfeud.feud.Relation;
import io.github.gardadex.bloodfeud.feud.Trait;

import java.util.Random;

/**
 * A pack's disposition as five numbers with opposite poles, kept within
 * [0.05, 0.95].
 *
 * <p>{@link #seed} starts from a per-family base, shifts it by the boss's
 * traits and memories and by player kills, and adds a little noise.
 */
public final class Profile {

    /** 0 meek, 1 bold. */
    public double aggression;
    /** 0 reckless, 1 wary. */
    public double caution;
    /** 0 content, 1 greedy. */
    public double greed;
    /** 0 bloody, 1 honourable. */
    public double honor;
    /** 0 content, 1 ambitious. */
    public double ambition;

    /**
     * Returns a separate object, so later changes to either one do not reach the other.
     */
    public Profile copy() {
        Profile p = new Profile();
        p.aggression = aggression;
        p.caution = caution;
        p.greed = greed;
        p.honor = honor;
        p.ambition = ambition;
        return p;
    }

    /** Keep every axis inside [0.05, 0.95] — nothing is absolute. */
    public void clamp() {
        aggression = clampWeight(aggression);
        caution = clampWeight(caution);
        greed = clampWeight(greed);
        honor = clampWeight(honor);
        ambition = clampWeight(ambition);
    }

    private static double clampWeight(double v) {
        return Math.max(0.05, Math.min(0.95, v));
    }

    /**
     * A family's cast of character. {@code boss} may be null; {@code playerKills}
     * adds boldness. The rest is a little noise from {@code seed}.
     */
    public static Profile seed(Family family, Brute boss, int playerKills, long seed) {
        Profile p = new Profile();
        // Families not listed keep all five axes at 0. The final clamp lifts them to 0.05.
        switch (family) {
            case ROTTEN -> set(p, 0.6, 0.3, 0.4, 0.3, 0.5);
            case BONES -> set(p, 0.5, 0.6, 0.3, 0.5, 0.4);
            case ILLAGERS -> set(p, 0.6, 0.5, 0.6, 0.4, 0.7);
            case NETHER -> set(p, 0.8, 0.3, 0.5, 0.2, 0.7);
            case SPIDERS -> set(p, 0.5, 0.4, 0.7, 0.1, 0.3);
            case WITCHES -> set(p, 0.3, 0.7, 0.6, 0.6, 0.5);
            default -> { }
        }
        if (boss != null) {
            for (Trait t : boss.traits) {
                switch (t) {
                    case BERSERKER -> p.aggression += 0.15;
                    case SHIELDBEARER, WATCHFUL -> p.caution += 0.1;
                    case THIEF -> p.greed += 0.15;
                    case PACKCALLER -> p.ambition += 0.15;
                    case DEATHLESS -> p.aggression += 0.1;
                    case FEARS_FIRE, FEARS_WOLVES, FEARS_CATS, FEARS_BELLS -> p.caution += 0.08;
                    default -> { }
                }
            }
            // A higher-level boss is more ambitious.
            p.ambition += 0.02 * boss.level;
            // What this boss remembers shapes the people it leads: nemeses and
            // slaughter make it bold, having fled makes it wary, having driven
            // players off makes it ambitious.
            int nemeses = 0, sawKills = 0, fled = 0, drove = 0;
            for (Relation r : boss.relations.values()) {
                if (r.nemesis) nemeses++;
                for (Memory m : r.memories) {
                    switch (m.kind()) {
                        case SAW_KILLS, WRECKED_CAMP, WRECKED_WORKS -> sawKills++;
                        case IT_FLED -> fled++;
                        case PLAYER_FLED -> drove++;
                        default -> { }
                    }
                }
            }
            // The nemesis count only matters as zero or not: one nemesis or ten gives the same
            // boost.
            if (nemeses > 0) { p.aggression += 0.1; p.ambition += 0.1; }
            // Each memory count is capped. Three kills, two flights or three drive-offs already
            // reach the cap.
            p.aggression += Math.min(0.15, 0.05 * sawKills);
            p.caution += Math.min(0.15, 0.08 * fled);
            p.ambition += Math.min(0.1, 0.04 * drove);
        }
        // Every player kill against the family makes it bolder, up to a cap.
        p.aggression += Math.min(0.2, 0.04 * playerKills);
        // A little spread so identical situations don't read identical.
        Random r = new Random(seed ^ 0x9E3779B97F4A7C15L);
        p.aggression += (r.nextDouble() - 0.5) * 0.2;
        p.caution += (r.nextDouble() - 0.5) * 0.2;
        p.greed += (r.nextDouble() - 0.5) * 0.2;
        p.honor += (r.nextDouble() - 0.5) * 0.2;
        p.ambition += (r.nextDouble() - 0.5) * 0.2;
        // Everything above may overshoot. The range is only enforced here.
        p.clamp();
        return p;
    }

    /**
     * Ease this profile toward another: this axis := (1 − k)·this + k·other,
     * with {@code k} clamped to [0, 1]. {@code k = 0} is no change;
     * {@code k = 1} becomes the other outright.
     */
    public void blend(Profile other, double k) {
        // For example, k = 0.25 with aggression 0.4 and other 0.8 gives 0.5.
        double w = Math.max(0.0, Math.min(1.0, k));
        aggression = (1 - w) * aggression + w * other.aggression;
        caution = (1 - w) * caution + w * other.caution;
        greed = (1 - w) * greed + w * other.greed;
        honor = (1 - w) * honor + w * other.honor;
        ambition = (1 - w) * ambition + w * other.ambition;
        clamp();
    }

    /** The five axes in declaration order. */
    public double[] weights() {
        return new double[]{aggression, caution, greed, honor, ambition};
    }

    /** The two strongest axes as words, e.g. "bold, greedy". */
    public String describe() {
        // These names must stay in the same order as weights().
        String[] names = {"bold", "wary", "greedy", "honourable", "ambitious"};
        double[] w = weights();
        int top = 0, second = 1;
        if (w[second] > w[top]) { top = 1; second = 0; }
        for (int i = 2; i < w.length; i++) {
            // The comparisons are strict, so on a tie the earlier axis wins. top and second are
            // always different indices.
            if (w[i] > w[top]) { second = top; top = i; }
            else if (w[i] > w[second]) second = i;
        }
        return names[top] + ", " + names[second];
    }

    private static void set(Profile p, double aggression, double caution, double greed, double honor, double ambition) {
        p.aggression = aggression;
        p.caution = caution;
        p.greed = greed;
        p.honor = honor;
        p.ambition = ambition;
    }
}
