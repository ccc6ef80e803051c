package io.github.gardadex.bloodfeud.feud.strategy;

/**
 * The memory two packs (or a pack and a player) hold of one another:
 * grudge, trust and fear, bounded and decaying.
 */
public final class Tie {

    /** Upper bound of grudge. */
    public static final double MAX_GRUDGE = 2.0;

    /** Ill will, in [0, MAX_GRUDGE]; hostile at 0.6 or above unless a pact holds. */
    public double grudge;
    /** Goodwill, in [0, 1]. */
    public double trust;
    /** Fear, in [0, 1]. */
    public double fear;

    /** Night a pact runs to, or MIN_VALUE if none is sworn. */
    public long pactUntil = Long.MIN_VALUE;
    /** Night anything last happened between us, or MIN_VALUE. */
    public long lastNight = Long.MIN_VALUE;
    /** Night of the last betrayal, or MIN_VALUE if none. */
    public long betrayedNight = Long.MIN_VALUE;

    /** What can happen between two sides, and how it moves grudge, trust and fear. */
    public enum Event {
        /**
         * Columns: grudge, trust and fear adds, then the matching multipliers. BETRAYED's trust
         * multiplier of 0 wipes trust after the add.
         */
        BEATEN_BY(0.5, 0, 0.3, 1, 1, 1),
        BEAT(0, 0, 0, 1, 1, 0.7),
        REPELLED_BY(0.2, 0, 0.3, 1, 1, 1),
        REPELLED(0, 0, 0, 0.7, 1, 1),
        PACT_SWORN(0, 0.3, 0, 0.5, 1, 1),
        SPLIT_FROM(0.6, 0, 0, 1, 1, 1),
        BETRAYED(1.0, 0, 0, 1, 0, 1),
        TRADED(0, 0.1, 0, 0.9, 1, 1),
        TRIBUTE_PAID(0, 0.02, 0, 1, 1, 1),
        TRIBUTE_MISSED(0.1, 0, 0, 1, 1, 1),
        MEMBER_KILLED(0.4, 0, 0.15, 1, 1, 1),
        BOSS_KILLED(0.8, 0, 0.3, 1, 1, 1),
        MASSACRE_WITNESSED(0.3, 0, 0, 1, 1, 1),
        WRECKED_CAMP(0.5, 0, 0, 1, 1, 1),
        KILLED_THEM(0, 0, 0, 0.8, 1, 0.5),
        THEY_FLED(0, 0, 0, 1, 1, 0.8),
        LOST_GROUND(0.25, 0, 0.05, 1, 1, 1),
        ROBBED(0.15, 0, 0, 1, 1, 1),
        WRECKED_WORKS(0.4, 0, 0, 1, 1, 1);

        public final double grudgeAdd;
        public final double trustAdd;
        public final double fearAdd;
        /** Applied to grudge/trust/fear respectively, after the adds: 0 forgets, 1 keeps. */
        public final double grudgeTimes;
        public final double trustTimes;
        public final double fearTimes;

        Event(double grudgeAdd, double trustAdd, double fearAdd, double grudgeTimes, double trustTimes,
                double fearTimes) {
            this.grudgeAdd = grudgeAdd;
            this.trustAdd = trustAdd;
            this.fearAdd = fearAdd;
            this.grudgeTimes = grudgeTimes;
            this.trustTimes = trustTimes;
            this.fearTimes = fearTimes;
        }
    }

    public Tie copy() {
        Tie t = new Tie();
        t.grudge = grudge;
        t.trust = trust;
        t.fear = fear;
        t.pactUntil = pactUntil;
        t.lastNight = lastNight;
        t.betrayedNight = betrayedNight;
        return t;
    }

    public boolean pact(long night) {
        // Inclusive. MIN_VALUE means no pact for any night.
        return pactUntil >= night;
    }

    /** Move the needle for an event, clamp, and return this tie. */
    public Tie apply(Event e) {
        // The add comes before the multiply. REPELLED on grudge 1.0 gives 0.7, and BEATEN_BY on
        // grudge 0.5 gives 1.0.
        grudge = (grudge + e.grudgeAdd) * e.grudgeTimes;
        trust = (trust + e.trustAdd) * e.trustTimes;
        fear = (fear + e.fearAdd) * e.fearTimes;
        clamp();
        return this;
    }

    /**
     * The slow forgetting: grudge, trust and fear all shrink by {@code rate}
     * (clamped to [0, 1]).
     */
    public void decay(double rate) {
        // For example, rate 0.1 keeps 0.9. A rate above 1 zeroes everything, and a negative rate
        // never grows anything.
        double keep = Math.max(0, Math.min(1, 1 - rate));
        grudge *= keep;
        trust *= keep;
        fear *= keep;
        clamp();
    }

    public void clamp() {
        grudge = bound(grudge, MAX_GRUDGE);
        trust = bound(trust, 1);
        fear = bound(fear, 1);
    }

    private static double bound(double v, double max) {
        // NaN is turned into 0 so it cannot spread through later arithmetic.
        return Double.isNaN(v) ? 0 : Math.max(0, Math.min(max, v));
    }

    /** Whether a betrayal happened within {@code nights} nights before {@code night}. */
    public boolean betrayedSince(long night, int nights) {
        // MIN_VALUE is checked first because night − MIN_VALUE overflows to a negative value,
        // which would read as a recent betrayal.
        return betrayedNight != Long.MIN_VALUE && (night - betrayedNight) <= nights;
    }

    /** True once nothing remains and the record can be dropped. */
    public boolean faded() {
        // A recorded betrayal keeps the tie alive even when all three numbers have decayed away.
        return grudge < 0.01 && trust < 0.01 && fear < 0.01 && betrayedNight == Long.MIN_VALUE;
    }

    /** A coarse state derived from the numbers. */
    public String state(long night) {
        // The order of the checks sets precedence: a pact hides a grudge, and hostile beats wary.
        // These strings are used as "state." keys, and "neutral" is compared by name in Report.
        if (pact(night)) return "pact";
        if (grudge >= 0.6) return "hostile";
        if (fear >= 0.5) return "wary";
        if (trust >= 0.4) return "friendly";
        return "neutral";
    }
}
