package io.github.gardadex.bloodfeud.feud.strategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * A {@link Strategist} that scores each pack's options from its {@link Strategist.Snapshot}
 * as named factors and picks one, by softmax or by top score.
 */
public final class UtilityStrategist implements Strategist {

    /** Gain below which a trade isn't worth making. */
    static final double MIN_TRADE_GAIN = 0.02;

    /** When true, choose the top score instead of sampling the logit distribution. */
    public boolean deterministicChoice = false;

    /**
     * Packs act in shuffled order. Each accepted raid, pact, trade or submit marks both sides
     * used, so a pack joins at most one such action per call, as actor or target.
     */
    @Override
    public List<Decision> decide(Snapshot s, Random random) {
        Tuning t = s.tuning();
        List<PackView> packs = new ArrayList<>(s.packs());
        Collections.shuffle(packs, random);
        Grid grid = new Grid(1500, packs);
        Set<UUID> used = new HashSet<>();
        List<Decision> out = new ArrayList<>();
        long night = s.night();

        for (PackView a : packs) {
            if (used.contains(a.id())) continue;
            List<Option> options = new ArrayList<>();
            options.add(new Option(Action.IDLE, null, "keeps to itself")
                    .add("rest", t.idle));

            List<PackView> near = grid.near(a, 1500);
            for (PackView b : near) {
                if (used.contains(b.id())) continue;
                if (a.top().equals(b.top())) continue;      // a kingdom knows not itself
                double dist = Math.hypot(b.x() - a.x(), b.z() - a.z());
                // A fresh guess per neighbour per call, so the same neighbour can look stronger
                // one night and weaker the next.
                double seen = sizeUp(a, b, dist, random, t);
                double win = winOdds(a.strength(), seen, t);
                Tie tie = a.ties().get(b.id());
                boolean pact = tie != null && tie.pact(night);

                options.add(raid(a, b, tie, win, dist, pact, s, t));
                if (!pact) options.add(pact(a, tie, win, t).target(b.id()));
                if (a.family() == b.family() && dist <= 3000) {
                    Option o = submit(a, b, seen, win, t);
                    if (o != null) options.add(o);
                }
                Option trade = trade(a, b, tie, dist, night, t);
                if (trade != null) options.add(trade);
            }

            // Following a plan is itself worthwhile (anti-flapping); unless the pack is
            // alarmed, only the plan and resting remain.
            Plan plan = a.plan();
            if (plan != null && plan.active(night)) {
                // If the plan's target is used or out of reach, only resting is left.
                if (!a.alarmed()) options.removeIf(o -> o.action != Action.IDLE
                        && (o.action != plan.action() || !Objects.equals(o.target, plan.target())));
                for (Option o : options) {
                    if (o.action == plan.action() && Objects.equals(o.target, plan.target())) {
                        o.add("its plan", t.inertiaBonus);
                    }
                }
            }

            Option pick = deterministicChoice
                    ? best(options) : softmax(options, t.temperature, random);

            if (pick.action == Action.IDLE) {
                out.add(pick.decision(a.id()));
                continue;
            }

            // Being asked is not consent: the target weighs peace against war from its own view.
            if (pick.action == Action.PACT
                    && !acceptsPact(near, a, pick.target, s, t, random)) {
                out.add(new Decision(a.id(), Action.IDLE, null, pick.score(),
                        "its offer of peace was refused", pick.factors()));
                continue;
            }
            // A trade likewise needs the target to want the bargain on its own stores.
            if (pick.action == Action.TRADE
                    && !acceptsTrade(near, a, pick, night, t, random)) {
                out.add(new Decision(a.id(), Action.IDLE, null, pick.score(),
                        "its offer to trade was turned down", pick.factors()));
                continue;
            }

            used.add(a.id());
            used.add(pick.target);
            out.add(pick.decision(a.id()));
        }
        return out;
    }

    /** Estimated enemy strength: true strength blurred by distance and unfamiliarity. */
    double sizeUp(PackView a, PackView b, double dist, Random random, Tuning t) {
        // Error grows linearly from near to far over 0..1500 and then holds. With defaults at 750
        // it is 0.08 + 0.22 × 0.5 = 0.19, and a stranger adds 0.15 for 0.34, so the guess lands
        // within ±34% of true strength.
        double noise = t.sightNoiseNear + (t.sightNoiseFar - t.sightNoiseNear)
                * Math.min(1.0, dist / 1500);
        Tie tie = a.ties().get(b.id());
        if (tie == null || tie.lastNight == Long.MIN_VALUE) noise += t.sightNoiseStranger;
        double roll = random.nextDouble() * 2 - 1;
        // Deterministic mode uses true strength; otherwise the guess is floored at 0.1.
        return deterministicChoice ? b.strength() : Math.max(0.1, b.strength() * (1 + noise * roll));
    }

    /** Odds a raid wins on estimated strengths, squashed through a logistic curve. */
    static double winOdds(double mine, double theirs, Tuning t) {
        // The other side counts 10% stronger. With equal strengths and sharpness 4, the ratio is
        // 0.909 and ln is -0.095, so the odds are 1/(1+e^0.38) ≈ 0.41. The 1e-6 floor keeps the
        // log finite.
        double ratio = mine / Math.max(0.1, theirs * 1.1);
        return 1 / (1 + Math.exp(-t.winSharpness * Math.log(Math.max(1e-6, ratio))));
    }

    /**
     * How much a bordering neighbour's richer-than-average ground would fill what the pack
     * lacks in its own stores, capped at 2.
     */
    static double richGround(PackView a, PackView b, Tuning t) {
        if (!a.borders().contains(b.id())) return 0; // only ground at its border counts
        double sum = 0;
        for (int r = 0; r < Resource.COUNT; r++) {
            double want = t.want(r);
            double lack = want > 0 ? Math.max(0, Math.min(1, (want - a.stores()[r]) / want)) : 0;
            // Only ground above 0.8 times average counts. Ground at 1.5 times average, with that
            // stock fully lacking, adds 0.7.
            sum += lack * Math.max(0, b.ground()[r] / Math.max(1e-9, Terrain.AVERAGE[r]) - 0.8);
        }
        return Math.min(2.0, sum);
    }

    /**
     * Scores raiding b. Most factors scale with the win odds, so a likely loss shrinks gain,
     * hunger and ground while risk grows. Breaking a pact costs extra.
     */
    static Option raid(PackView a, PackView b, Tie tie, double win, double dist, boolean pact,
                       Snapshot s, Tuning t) {
        Profile p = a.profile();
        // Hunger runs from 1 at no provisions down to 0 at 10 or more.
        double hunger = Math.max(0, 1 - a.provisions() / 10.0);
        double loot = Math.min(1, 0.5 * b.provisions() / 10 + 0.5 * b.grunts()
                / Math.max(1, s.maxGrunts()));
        double gain = win * (loot + 0.5) * (0.5 + p.greed);
        double grudge = tie == null ? 0 : Math.min(Tie.MAX_GRUDGE, tie.grudge);
        double fear = tie == null ? 0 : tie.fear;
        boolean kin = a.family() == b.family();

        double swallow = kin ? p.ambition * win : 0;
        double risk = (1 - win) * (0.5 * a.grunts() / Math.max(1, s.maxGrunts()) + 0.3);

        Option o = new Option(Action.RAID, b.id(), null)
                .add(win > 0.6 ? "a weaker neighbour" : "a gamble", t.wGain * gain * (0.6 + p.aggression))
                .add("revenge", t.wGrudge * grudge * (0.5 + p.aggression))
                .add("a pack of its kind to swallow", t.wAmbition * swallow)
                .add("hunger", t.wHunger * hunger * win)
                .add("rich ground at its border", t.wGround * win * richGround(a, b, t))
                .add("a famous name to beat", t.wFame * Math.min(1, b.fame())
                        * (p.ambition * win - p.caution * (1 - win)))
                .add("the risk of losing", -t.wRisk * (0.4 + p.caution) * risk)
                .add("fear of them", -t.wFear * fear * (0.5 + p.caution))
                .add("the distance", -t.wDistance * dist / 1500)
                .add("the cost of war", -t.raidCost);
        if (pact) o.add("its sworn word", -t.betrayalCost * (0.5 + p.honor));
        return o;
    }

    /**
     * Scores offering peace; the option has no target until the caller sets one. Also scores the
     * target's side in acceptsPact.
     */
    static Option pact(PackView a, Tie tie, double win, Tuning t) {
        Profile p = a.profile();
        double trust = tie == null ? 0 : tie.trust;
        double wronged = tie == null ? 0 : Math.min(Tie.MAX_GRUDGE, tie.grudge);
        return new Option(Action.PACT, null, null)
                .add("peace with a neighbour it can't beat",
                        t.wPeace * ((0.4 + p.caution) * (1 - win)
                                + 0.3 * (tie == null ? 0 : tie.fear)))
                .add("trust in its neighbour", t.wTrust * (0.3 + p.honor) * trust)
                .add("old wrongs", -t.wGrudge * 0.5 * wronged * p.aggression)
                .add("the odds of winning a raid", -0.8 * p.aggression * win)
                .add("its pride", -0.35);
    }

    /** Null when the neighbour is too close to you in strength to be worth kneeling to. */
    static Option submit(PackView a, PackView b, double seen, double win, Tuning t) {
        // With own strength 10 and ratio 1.8, the neighbour must be estimated at 18 or more.
        if (seen < a.strength() * t.submitRatio) return null;
        Profile p = a.profile();
        return new Option(Action.SUBMIT, b.id(), "would rather kneel than be swallowed")
                .add("safety under a stronger pack",
                        t.wSubmit * ((1 - p.ambition) * (1 - win) + 0.3 * p.caution))
                .add("its pride", -0.5 * p.aggression - 0.3);
    }

    /** Null after a recent betrayal on either side, or when no bargain helps both packs. */
    static Option trade(PackView a, PackView b, Tie tie, double dist, long night, Tuning t) {
        // A betrayal on either side within betrayalNights blocks any bargain.
        if (tie != null && tie.betrayedSince(night, t.betrayalNights)) return null;
        Tie theirs = b.ties().get(a.id());
        if (theirs != null && theirs.betrayedSince(night, t.betrayalNights)) return null;
        // find the bargain worth making: what I have too much of, what I lack
        int give = -1;
        int take = -1;
        // Starting at the threshold means a pair must beat it strictly; on equal gains the first
        // pair found stays.
        double bestGain = MIN_TRADE_GAIN;
        for (int r = 0; r < Resource.COUNT; r++) {
            for (int q = 0; q < Resource.COUNT; q++) {
                if (r == q) continue;
                double mine = tradeGain(a.stores(), r, q, t);
                double their = tradeGain(b.stores(), q, r, t);
                if (mine > bestGain && their > MIN_TRADE_GAIN) {
                    bestGain = mine;
                    give = r;
                    take = q;
                }
            }
        }
        if (give < 0) return null;

        Profile p = a.profile();
        double trust = tie == null ? 0 : tie.trust;
        double grudge = tie == null ? 0 : Math.min(Tie.MAX_GRUDGE, tie.grudge);
        Option o = new Option(Action.TRADE, b.id(), null)
                .add(Resource.values()[take].title + " it lacks",
                        t.wTrade * bestGain * (0.5 + p.greed))
                .add("trust in its neighbour", 0.5 * trust)
                .add("old wrongs", -t.wGrudge * 0.5 * grudge)
                .add("the distance", -0.5 * t.wDistance * dist / 1500)
                .add("the walk", -0.2);
        o.give = give;
        o.take = take;
        return o;
    }

    /**
     * What a bargain adds to the given stores: what {@code take} is worth minus what
     * {@code give} costs, on a concave want-weighted scale
     * ({@code sqrt(min(stock, want) / want)} — a pile gains nothing past what a pack wants).
     * Negative when the stock to give is not there.
     */
    public static double tradeGain(double[] stores, int give, int take, Tuning t) {
        double lot = t.tradeLot;
        // Only the giver's stock is checked, and a full lot must be on hand.
        if (stores[give] < lot) return -1;
        // With a want of 10 for both resources, taking 3 from a stock of 0 adds √0.3 ≈ 0.55.
        // Giving from 20 down to 17 costs nothing because both sit past the want, so the gain is ≈
        // 0.55.
        return worth(stores[take] + lot, take, t) - worth(stores[take], take, t)
                - (worth(stores[give], give, t) - worth(stores[give] - lot, give, t));
    }

    private static double worth(double have, int r, Tuning t) {
        double want = Math.max(1e-6, t.want(r));
        return Math.sqrt(Math.max(0, Math.min(have, want)) / want);
    }

    /** Does {@code target} take the peace? Sampled from its own peace score against its war score. */
    private static boolean acceptsPact(List<PackView> near, PackView a, UUID target,
                                       Snapshot s, Tuning t, Random random) {
        PackView b = find(near, target);
        if (b == null) return false;
        double dist = Math.hypot(b.x() - a.x(), b.z() - a.z());
        // The target judges on true strengths, without the blur of sizeUp, and with no sworn word
        // of its own at stake.
        double theirWin = winOdds(b.strength(), a.strength(), t);
        Tie theirs = b.ties().get(a.id());
        Option peace = pact(b, theirs, theirWin, t);
        Option war = raid(b, a, theirs, theirWin, dist, false, s, t);
        // A two-way softmax between peace and war, with the same temperature floor as the pick
        // itself.
        double p = 1 / (1 + Math.exp(-(peace.score() - war.score()) / Math.max(0.05, t.temperature)));
        return random.nextDouble() < p;
    }

    /** Does {@code target} want what {@code a} is selling — on its own view of its stores? */
    private static boolean acceptsTrade(List<PackView> near, PackView a, Option offer,
                                        long night, Tuning t, Random random) {
        PackView b = find(near, offer.target);
        if (b == null) return false;
        // The offer read from the target's side: it gives what a takes.
        double gain = tradeGain(b.stores(), offer.take, offer.give, t);
        if (gain <= MIN_TRADE_GAIN) return false;   // not worth it to them
        Tie theirs = b.ties().get(a.id());
        if (theirs != null && theirs.betrayedSince(night, t.betrayalNights)) return false;
        double trust = theirs == null ? 0 : theirs.trust;
        double grudge = theirs == null ? 0 : Math.min(Tie.MAX_GRUDGE, theirs.grudge);
        double score = t.wTrade * gain * (0.5 + b.profile().greed) + 0.5 * trust
                - t.wGrudge * 0.5 * grudge - 0.1;
        return random.nextDouble() < 1 / (1 + Math.exp(-score / Math.max(0.05, t.temperature)));
    }

    /**
     * Null when the target is not among a's neighbours, which callers read as a refusal.
     */
    private static PackView find(List<PackView> near, UUID id) {
        for (PackView q : near) if (q.id().equals(id)) return q;
        return null;
    }

    /** One scored thing a pack can do, kept as named factors so the reason can be said. */
    static final class Option {
        final Action action;
        UUID target;
        final String fixedWhy;
        final List<String> names = new ArrayList<>();
        final List<Double> values = new ArrayList<>();
        /** Trade barter: what leaves the stores, what comes in (-1 on non-trades). */
        int give = -1;
        int take = -1;

        Option(Action action, UUID target, String why) {
            this.action = action;
            this.target = target;
            this.fixedWhy = why;
        }

        Option target(UUID id) {
            this.target = id;
            return this;
        }

        Option add(String name, double value) {
            names.add(name);
            values.add(value);
            return this;
        }

        double score() {
            double s = 0;
            for (double v : values) s += v;
            return s;
        }

        /** The largest positive factor, said aloud as the reason. */
        String why() {
            if (fixedWhy != null) return fixedWhy;
            int best = -1;
            for (int i = 0; i < values.size(); i++) {
                // The plan bonus is skipped so the reason names another motive.
                if (values.get(i) > 0 && !names.get(i).equals("its plan")
                        && (best < 0 || values.get(i) > values.get(best))) {
                    best = i;
                }
            }
            String what = best < 0 ? "nothing better to do" : names.get(best);
            return switch (action) {
                case RAID -> "goes for " + what;
                case PACT -> "wants " + what;
                case TRADE -> "trades for " + what;
                default -> what;
            };
        }

        /** The three largest factors by size, as in {@code "revenge +0.60, fear of them -0.50"}. */
        String factors() {
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < values.size(); i++) order.add(i);
            // Largest magnitude first; List.sort is stable, so ties keep the order the factors
            // were added in.
            order.sort((x, y) -> Double.compare(Math.abs(values.get(y)), Math.abs(values.get(x))));
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < Math.min(3, order.size()); k++) {
                int i = order.get(k);
                if (sb.length() > 0) sb.append(", ");
                // Locale.ROOT keeps the decimal point a dot whatever the default locale.
                sb.append(names.get(i)).append(String.format(Locale.ROOT, " %+.2f", values.get(i)));
            }
            return sb.toString();
        }

        Decision decision(UUID pack) {
            return new Decision(pack, action, action == Action.IDLE ? null : target,
                    score(), why(), factors(), give, take);
        }
    }

    private static Option best(List<Option> options) {
        // Strict > keeps the earliest of equal scores, and IDLE is added first, so it wins ties.
        Option best = options.get(0);
        for (Option o : options) if (o.score() > best.score()) best = o;
        return best;
    }

    private static Option softmax(List<Option> options, double temperature, Random random) {
        double max = Double.NEGATIVE_INFINITY;
        double[] scores = new double[options.size()];
        for (int i = 0; i < scores.length; i++) {
            scores[i] = options.get(i).score();
            max = Math.max(max, scores[i]);
        }
        double[] w = new double[scores.length];
        double sum = 0;
        // The 0.05 floor turns temperature 0 into a near-greedy pick instead of a division by
        // zero.
        double temp = Math.max(0.05, temperature);
        for (int i = 0; i < w.length; i++) {
            // Shifting by the max keeps every exp at most 1, so it cannot overflow.
            w[i] = Math.exp((scores[i] - max) / temp);
            sum += w[i];
        }
        double r = random.nextDouble() * sum;
        for (int i = 0; i < w.length; i++) {
            r -= w[i];
            if (r <= 0) return options.get(i);
        }
        // Reached only when rounding leaves r just above zero after the last weight.
        return options.get(options.size() - 1);
    }
}
