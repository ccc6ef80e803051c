package io.github.gardadex.bloodfeud.feud.strategy;

import io.github.gardadex.bloodfeud.feud.Family;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Decides what each pack does tonight, from a {@link Snapshot} of the world.
 */
public interface Strategist {

    /** What a pack is bent on. */
    enum Action { IDLE, RAID, PACT, SUBMIT, TRADE }

    /**
     * Decide tonight's moves for the packs in the snapshot. May be slow and
     * may block; {@link StrategyRunner} runs it off the caller's thread.
     */
    List<Decision> decide(Snapshot snapshot, Random rng);

    /** One pack's decision, with its score and reasons. */
    record Decision(UUID pack, Action action, UUID target, double score, String why, String factors,
                    int give, int take) {
        /** A decision with no trade attached: give and take are -1. */
        public Decision(UUID pack, Action action, UUID target, double score, String why, String factors) {
            // -1 marks that the decision carries no give or take.
            this(pack, action, target, score, why, factors, -1, -1);
        }
    }

    /** An immutable account of the world for one night's deliberation. */
    record Snapshot(long night, List<PackView> packs, Tuning tuning, int maxGrunts) {
        public Snapshot {
            // This copy keeps later changes to the caller's list out of the snapshot. A null list
            // or a null element throws.
            packs = List.copyOf(packs);
        }
    }

    /**
     * One pack as the strategist sees it: numbers, no block data. Arrays are
     * copied and null ones become zero-filled; a null {@code borders} becomes empty.
     */
    record PackView(
            UUID id,
            Family family,
            String dimension,
            int x, int z,
            double strength,
            int grunts,
            int members,
            double provisions,
            UUID top,
            Profile profile,
            Map<UUID, Tie> ties,
            Plan plan,
            int crowd,
            UUID boss,
            boolean alarmed,
            /** What the pack holds, per {@link Resource}. */
            double[] stores,
            /** Per-resource yields, per {@link Resource}. */
            double[] yields,
            double fame,
            boolean bossAlive,
            /** This pack's ground, per {@link Resource}. */
            double[] ground,
            Set<UUID> borders) {
        public PackView {
            // Arrays are cloned, so the caller cannot change them afterward. Profile and ties are
            // kept as given, not copied.
            stores = stores == null ? new double[Resource.COUNT] : stores.clone();
            yields = yields == null ? new double[Resource.COUNT] : yields.clone();
            ground = ground == null ? new double[Resource.COUNT] : ground.clone();
            // Set.copyOf throws on a null element.
            borders = borders == null ? Set.of() : Set.copyOf(borders);
        }

        /** Without ground and borders. */
        public PackView(UUID id, Family family, String dimension, int x, int z, double strength,
                        int grunts, int members, double provisions, UUID top, Profile profile,
                        Map<UUID, Tie> ties, Plan plan, int crowd, UUID boss, boolean alarmed,
                        double[] stores, double[] yields, double fame, boolean bossAlive) {
            // Ground ends up zero-filled and borders empty.
            this(id, family, dimension, x, z, strength, grunts, members, provisions, top, profile,
                    ties, plan, crowd, boss, alarmed, stores, yields, fame, bossAlive, null, null);
        }
    }
}
