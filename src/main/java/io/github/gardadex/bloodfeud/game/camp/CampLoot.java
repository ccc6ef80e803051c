/*
 * Builds the titles and contents of clan camp stashes and clutter barrels. fill derives one Random
 * from the seed, the tier's level and the family's ordinal, and passes it to generate. generate
 * draws provisions shared by every tier, then tier materials, then family items. fill then
 * shuffles slot indexes with the same Random. fillBarrel runs on its own Random. The chestTitle
 * overloads end in the three-argument form, which pairs a translated tier label with a pack title.
 */
package io.github.gardadex.bloodfeud.game.camp;

import io.github.gardadex.bloodfeud.feud.Family;
import io.github.gardadex.bloodfeud.feud.Lang;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.SettlementTier;
import io.github.gardadex.bloodfeud.game.Langs;
import io.github.gardadex.bloodfeud.game.Live;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3218;

/**
 * The stash loot of a clan camp. Its variety and quantity follow the {@link SettlementTier tier}
 * of the settlement, and its flavour follows the clan's {@link Family}.
 */
public final class CampLoot {

    /**
     * Only static members are used, so no instance is ever made.
     */
    private CampLoot() {}

    /** The tier a chest block stands in for; everything else counts as a bare camp. */
    public static SettlementTier tierForChest(CampBlueprint.Material mat) {
        // Only the three named chest materials change the tier; every other material, including
        // non-chest ones, yields CAMP.
        return switch (mat) {
            case CHEST_TOWN -> SettlementTier.TOWN;
            case CHEST_STRONGHOLD -> SettlementTier.STRONGHOLD;
            case CHEST_OUTPOST -> SettlementTier.OUTPOST;
            default -> SettlementTier.CAMP;
        };
    }

    /** English title. */
    public static class_2561 chestTitle(String packTitle, SettlementTier tier) {
        // Resolves the label with the English language object and takes packTitle as given.
        return chestTitle(packTitle, tier, Lang.english());
    }

    /** Title in the server's shared language; a missing pack falls back to the given English title. */
    public static class_2561 chestTitle(
            class_3218 level, UUID packId,
            String englishFallback, SettlementTier tier) {
        Lang lang = Langs.shared(level.method_8503());
        Live live = Live.current();
        // With no live game, or no pack for this id, the pack stays null and englishFallback is
        // used below.
        Pack pack = live == null ? null : live.feud().pack(packId);
        // Even when the English fallback title is used, the tier label still comes from the
        // server's shared language.
        return chestTitle(pack == null ? englishFallback : lang.title(pack), tier, lang);
    }

    /** Title in the given language. */
    public static class_2561 chestTitle(String packTitle, SettlementTier tier, Lang lang) {
        // CAMP and any tier not listed share the camp key.
        String key = switch (tier) {
            case TOWN -> "stash.town";
            case STRONGHOLD -> "stash.stronghold";
            case OUTPOST -> "stash.outpost";
            default -> "stash.camp";
        };
        // The label is translated here and joined into literal text, so the title reads the same
        // for every viewer.
        return class_2561.method_43470(lang.t(key) + " (" + packTitle + ")").method_27692(class_124.field_1065);
    }

    /**
     * Fill a stash container: a provision core plus tier materials, then family-signature items.
     * Deterministic per (seed, tier, family).
     */
    public static void fill(class_1263 container, Family family, SettlementTier tier, long seed) {
        // Mixing tier and family into the seed gives a different stream for the same seed when
        // either differs, while a repeated triple reproduces the same loot.
        Random rng = new Random(seed ^ (tier.level * 0x9E3779B97F4A7C15L) ^ (family.ordinal() * 0xBF58476D1CE4E5B9L));
        List<class_1799> items = generate(family, tier, rng);

        // Scatter into shuffled slots so the generated set doesn't stack neatly in the first row.
        List<Integer> slots = new ArrayList<>();
        // Every slot index is a candidate, including slots that already hold items.
        for (int i = 0; i < container.method_5439(); i++) slots.add(i);
        // The shuffle draws from the Random only after generate is done. Reordering these calls,
        // or adding draws in generate, changes both the item amounts and the slot layout for a
        // given seed.
        Collections.shuffle(slots, rng);
        // When more stacks are generated than the container has slots, the surplus stacks are
        // dropped.
        for (int i = 0; i < Math.min(items.size(), slots.size()); i++) {
            container.method_5447(slots.get(i), items.get(i));
        }
    }

    /**
     * Stacks are never merged. TOWN and ILLAGERS each add a stack of the same item, so it appears
     * twice.
     */
    private static List<class_1799> generate(Family family, SettlementTier tier, Random rng) {
        List<class_1799> out = new ArrayList<>();

        // Core provisioning carried by every tier.
        out.add(new class_1799(class_1802.field_8810, 4 + rng.nextInt(5) + tier.level * 2));
        // Yields 2 to 5 plus the tier level.
        out.add(new class_1799(class_1802.field_8229, 2 + rng.nextInt(4) + tier.level));
        // Yields 1 to 3 plus twice the level; a level of 1 gives 3 to 5.
        out.add(new class_1799(class_1802.field_8620, 1 + rng.nextInt(3) + tier.level * 2));

        // Tier materials.
        if (tier == SettlementTier.TOWN) {
            out.add(new class_1799(class_1802.field_8695, 8 + rng.nextInt(9)));
            out.add(new class_1799(class_1802.field_8687, 8 + rng.nextInt(11)));
            out.add(new class_1799(class_1802.field_8477, 2 + rng.nextInt(5)));
            out.add(new class_1799(class_1802.field_8463, 2 + rng.nextInt(3)));
            out.add(new class_1799(class_1802.field_8287, 8 + rng.nextInt(9)));
            // A single extra item, drawn one time in three.
            if (rng.nextInt(3) == 0) out.add(new class_1799(class_1802.field_22021, 1));
        } else if (tier == SettlementTier.STRONGHOLD) {
            out.add(new class_1799(class_1802.field_8695, 4 + rng.nextInt(6)));
            out.add(new class_1799(class_1802.field_8687, 4 + rng.nextInt(7)));
            out.add(new class_1799(class_1802.field_8477, 1 + rng.nextInt(3)));
            out.add(new class_1799(class_1802.field_8463, 1 + rng.nextInt(2)));
            out.add(new class_1799(class_1802.field_8287, 4 + rng.nextInt(6)));
        } else if (tier == SettlementTier.OUTPOST) {
            out.add(new class_1799(class_1802.field_8695, 2 + rng.nextInt(5)));
            out.add(new class_1799(class_1802.field_8687, 2 + rng.nextInt(4)));
            out.add(new class_1799(class_1802.field_8675, 8 + rng.nextInt(10)));
            out.add(new class_1799(class_1802.field_8176, 3 + rng.nextInt(4)));
        } else if (tier == SettlementTier.CAMP) {
            out.add(new class_1799(class_1802.field_8713, 4 + rng.nextInt(7)));
            out.add(new class_1799(class_1802.field_8397, 4 + rng.nextInt(9)));
            // A coin flip decides this third stack, so a camp stash has either two or three tier
            // stacks.
            if (rng.nextBoolean()) out.add(new class_1799(class_1802.field_8176, 2 + rng.nextInt(3)));
        }

        // Family signature.
        switch (family) {
            case ROTTEN -> {
                out.add(new class_1799(class_1802.field_8511, 6 + rng.nextInt(9)));
                out.add(new class_1799(class_1802.field_8179, 3 + rng.nextInt(5)));
                // The tier level only chooses which item is added; no random draw is used here.
                out.add(new class_1799(tier.level >= 3 ? class_1802.field_8475 : class_1802.field_8371));
            }
            case BONES -> {
                out.add(new class_1799(class_1802.field_8606, 6 + rng.nextInt(9)));
                // A level of 2 gives 12 to 24 plus 12, so 24 to 36.
                out.add(new class_1799(class_1802.field_8107, 12 + rng.nextInt(13) + tier.level * 6));
                out.add(new class_1799(class_1802.field_8102));
                if (tier.level >= 3) out.add(new class_1799(class_1802.field_8236, 6 + rng.nextInt(7)));
            }
            case ILLAGERS -> {
                // Only the random part is multiplied. A level of 2 gives 3 plus 0, 2, 4, 6 or 8,
                // so the count is always odd.
                out.add(new class_1799(class_1802.field_8687, 3 + rng.nextInt(5) * tier.level));
                out.add(new class_1799(class_1802.field_8399));
                out.add(new class_1799(class_1802.field_8107, 8 + rng.nextInt(12)));
                if (tier.level >= 3) out.add(new class_1799(class_1802.field_8475));
            }
            case NETHER -> {
                out.add(new class_1799(class_1802.field_8695, 3 + rng.nextInt(5) * tier.level));
                out.add(new class_1799(class_1802.field_8155, 6 + rng.nextInt(9)));
                out.add(new class_1799(class_1802.field_8814, 2 + rng.nextInt(4)));
                // The NETHER bonus stacks pile up: a level of 2 adds one, and a level of 3 or more
                // adds both.
                if (tier.level >= 2) out.add(new class_1799(class_1802.field_8183, 2 + rng.nextInt(4)));
                if (tier.level >= 3) out.add(new class_1799(class_1802.field_8071, 4 + rng.nextInt(5)));
            }
            case SPIDERS -> {
                out.add(new class_1799(class_1802.field_8276, 8 + rng.nextInt(11)));
                out.add(new class_1799(class_1802.field_8680, 3 + rng.nextInt(5)));
                out.add(new class_1799(class_1802.field_8786, 2 + rng.nextInt(4)));
                if (tier.level >= 2) out.add(new class_1799(class_1802.field_8711, 1 + rng.nextInt(3)));
            }
            case WITCHES -> {
                out.add(new class_1799(class_1802.field_8469, 4 + rng.nextInt(6)));
                out.add(new class_1799(class_1802.field_8725, 4 + rng.nextInt(7)));
                out.add(new class_1799(class_1802.field_8601, 4 + rng.nextInt(7)));
                out.add(new class_1799(class_1802.field_8054, 3 + rng.nextInt(5)));
                if (tier.level >= 2) out.add(new class_1799(class_1802.field_8790, 2 + rng.nextInt(4)));
            }
        }
        return out;
    }

    /**
     * A clutter barrel is mostly empty: two times in three it is left untouched, otherwise it
     * gets a single stack of one family item in a random slot.
     */
    public static void fillBarrel(class_1263 container, Family family, long seed) {
        Random rng = new Random(seed);
        // Any of the three values except zero returns early, leaving two barrels in three
        // untouched.
        if (rng.nextInt(3) != 0) return;
        var choices = switch (family) {
            // Each family has four candidate items. Some items recur across families, such as one
            // shared by ROTTEN, BONES and SPIDERS.
            case ROTTEN -> new class_1792[]{class_1802.field_8511, class_1802.field_8606, class_1802.field_8567, class_1802.field_8713};
            case BONES -> new class_1792[]{class_1802.field_8606, class_1802.field_8107, class_1802.field_8145, class_1802.field_8276};
            case ILLAGERS -> new class_1792[]{class_1802.field_8861, class_1802.field_8229, class_1802.field_8107, class_1802.field_8652};
            case NETHER -> new class_1792[]{class_1802.field_8397, class_1802.field_8713, class_1802.field_8135, class_1802.field_23843};
            case SPIDERS -> new class_1792[]{class_1802.field_8276, class_1802.field_8680, class_1802.field_8606, class_1802.field_8713};
            case WITCHES -> new class_1792[]{class_1802.field_8469, class_1802.field_8479, class_1802.field_17517, class_1802.field_8680};
        };
        // Each of the four items is equally likely.
        class_1792 pick = choices[rng.nextInt(choices.length)];
        // The container needs at least one slot, since nextInt requires a positive bound. The
        // stack holds 2 to 6 items.
        container.method_5447(rng.nextInt(container.method_5439()), new class_1799(pick, 2 + rng.nextInt(5)));
    }
}
