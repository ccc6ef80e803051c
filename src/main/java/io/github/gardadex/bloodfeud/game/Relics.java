/*
 * Builds the enchanted, named weapon stack given as a reward for a defeated Brute, and later
 * applies that weapon's stored on-hit effects. make picks the item from the Brute's family, rank
 * and level. It then adds enchantments and attribute modifiers from its traits, and writes a
 * title, lore lines and a custom-data tag listing on-hit keys. onHit reads only that tag back, so
 * the TRAITS and HEX strings are the contract between the two methods. dropsRelic is a separate
 * gate on rank and level.
 */
package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.BloodFeud;
import io.github.gardadex.bloodfeud.feud.Brute;
import io.github.gardadex.bloodfeud.feud.Family;
import io.github.gardadex.bloodfeud.feud.Lang;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.Rank;
import io.github.gardadex.bloodfeud.feud.Scar;
import io.github.gardadex.bloodfeud.feud.Trait;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_9274;
import net.minecraft.class_9279;
import net.minecraft.class_9285;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public final class Relics {
    /**
     * Key of the string list in the stack's custom data; onHit looks up exactly this key, so
     * changing it leaves relics made earlier without effects.
     */
    private static final String TRAITS = "bloodfeud_relic_traits";
    /**
     * Marker stored for witch relics; it is not a Trait key, so onHit tests for it before calling
     * Trait.byKey.
     */
    private static final String HEX = "hex";

    private Relics() {}

    /**
     * Any rank other than BRUTE qualifies; a plain BRUTE needs level 10 or more, e.g. level 9
     * gives false and level 10 gives true.
     */
    public static boolean dropsRelic(Rank rank, Brute b) {
        return rank != Rank.BRUTE || b.level >= 10;
    }

    /**
     * Same as the five-argument form, with English text.
     */
    public static class_1799 make(class_3218 level, Brute b, Rank rank, Pack pack) {
        return make(level, b, rank, pack, Lang.english());
    }

    public static class_1799 make(class_3218 level, Brute b, Rank rank, Pack pack, Lang lang) {
        // BONES-family Brutes and pillagers count as ranged; only the pillager takes the crossbow
        // path.
        boolean ranged = b.family == Family.BONES || b.entityType.equals("minecraft:pillager");
        boolean crossbow = b.entityType.equals("minecraft:pillager");
        boolean king = rank == Rank.KING;
        boolean fang = b.family == Family.SPIDERS;
        boolean hex = b.family == Family.WITCHES;
        class_1792 item;
        // Fangs and hexblades take the stronger item for kings or level 14 and up, else the
        // weaker. Other melee Brutes use the same cut, then level parity picks within the pair:
        // even levels give the items later titled cleaver, odd levels blade. For example, a level
        // 15 BOSS gets field_22022.
        if (fang || hex) {
            item = king || b.level >= 14 ? class_1802.field_22022 : class_1802.field_8802;
        } else if (!ranged) item = king || b.level >= 14
                ? (b.level % 2 == 0 ? class_1802.field_22025 : class_1802.field_22022)
                : (b.level % 2 == 0 ? class_1802.field_8556 : class_1802.field_8802);
        else item = crossbow ? class_1802.field_8399 : class_1802.field_8102;

        class_1799 s = new class_1799(item);
        // Base power is 8 for a king, 6 for a boss and 4 otherwise, plus one per full 10 levels
        // capped at 2: a level 25 BOSS gets 6 + 2 = 8, a level 7 Brute 4 + 0 = 4.
        int power = (king ? 8 : rank == Rank.BOSS ? 6 : 4) + Math.min(2, b.level / 10);
        if (ranged) {
            // Crossbows get a fixed level 3 here instead of the rank-based power.
            enchant(level, s, crossbow ? class_1893.field_9098 : class_1893.field_9103, crossbow ? 3 : power);
            if (crossbow) enchant(level, s, class_1893.field_9108, 1); else enchant(level, s, class_1893.field_9125, 1);
            if (b.traits.contains(Trait.BONEBREAKER) || b.traits.contains(Trait.UNSHAKABLE)) {
                enchant(level, s, crossbow ? class_1893.field_9132 : class_1893.field_9116, crossbow ? 4 : 3);
            }
        } else {
            enchant(level, s, class_1893.field_9118, power);
            enchant(level, s, class_1893.field_9115, 3);
            if (b.traits.contains(Trait.BONEBREAKER) || b.traits.contains(Trait.UNSHAKABLE)) {
                enchant(level, s, class_1893.field_9121, 3);
            }
            if (b.traits.contains(Trait.THIEF)) enchant(level, s, class_1893.field_9110, 4);
            if (b.traits.contains(Trait.SMITE_WEAK)) enchant(level, s, class_1893.field_9123, 6);
        }
        // Fire-linked Brutes add one enchantment whose key and level depend on ranged: level 1 for
        // ranged, 3 for melee.
        if (b.traits.contains(Trait.FIREPROOF) || b.scars.contains(Scar.BURNED)) enchant(level, s, ranged ? class_1893.field_9126 : class_1893.field_9124, ranged ? 1 : 3);
        enchant(level, s, class_1893.field_9119, 5);
        enchant(level, s, class_1893.field_9101, 1);
        if (!ranged) {
            // Flat bonus is 4.0 for a king, 2.5 for a boss and 1.5 otherwise, plus 2 for
            // BERSERKER; a berserker king gets 6.0.
            double damage = (king ? 4.0 : rank == Rank.BOSS ? 2.5 : 1.5) + (b.traits.contains(Trait.BERSERKER) ? 2 : 0);
            // Each modifier block reads the component fresh, falling back to field_49326, and
            // writes the extended value back, so modifiers from earlier blocks are carried forward
            // instead of replaced.
            class_9285 mods = s.method_57825(class_9334.field_49636, class_9285.field_49326)
                    .method_57484(class_5134.field_23721, new class_1322(BloodFeud.id("relic_damage"), damage, class_1322.class_1323.field_6328), class_9274.field_49217)
                    .method_57484(class_5134.field_23723, new class_1322(BloodFeud.id("relic_speed"), 0.15, class_1322.class_1323.field_6331), class_9274.field_49217);
            s.method_57379(class_9334.field_49636, mods);
        }
        // BLINK or NIGHT_STALKER append a 0.15 modifier; on ranged items this is the first entry,
        // since the melee block was skipped.
        if (b.traits.contains(Trait.BLINK) || b.traits.contains(Trait.NIGHT_STALKER)) {
            class_9285 mods = s.method_57825(class_9334.field_49636, class_9285.field_49326)
                    .method_57484(class_5134.field_23719, new class_1322(BloodFeud.id("relic_swift"), 0.15, class_1322.class_1323.field_6330), class_9274.field_49217);
            s.method_57379(class_9334.field_49636, mods);
        }
        // REGENERATING or SHIELDBEARER append a flat 8.0 for kings and 4.0 otherwise.
        if (b.traits.contains(Trait.REGENERATING) || b.traits.contains(Trait.SHIELDBEARER)) {
            class_9285 mods = s.method_57825(class_9334.field_49636, class_9285.field_49326)
                    .method_57484(class_5134.field_23716, new class_1322(BloodFeud.id("relic_hearty"), king ? 8.0 : 4.0, class_1322.class_1323.field_6328), class_9274.field_49217);
            s.method_57379(class_9334.field_49636, mods);
        }

        // The kind word selects a translation key; for melee it follows the item chosen above, so
        // the title matches the even/odd level pick.
        String kind = fang ? "fang" : hex ? "hexblade" : ranged ? (crossbow ? "crossbow" : "bow")
                : (item == class_1802.field_22025 || item == class_1802.field_8556 ? "cleaver" : "blade");
        // Kings use a separate title key; both keys take the Brute's name and the translated kind.
        String title = lang.t(king ? "relic.crown" : "relic.name", b.name, lang.t("relic." + kind));
        s.method_57379(class_9334.field_49631, class_2561.method_43470(title)
                .method_27692(king ? class_124.field_1076 : class_124.field_1065));
        s.method_57379(class_9334.field_50073, class_1814.field_8904);
        List<class_2561> lore = new ArrayList<>();
        lore.add(class_2561.method_43470(lang.t("relic.taken", lang.name(b))).method_27692(class_124.field_1080));
        // Without a pack, the clan part is dropped and a shorter key is used.
        lore.add(class_2561.method_43470(pack != null
                ? lang.t("relic.level.of", b.level, lang.rank(rank), lang.clan(pack))
                : lang.t("relic.level", b.level, lang.rank(rank))).method_27692(class_124.field_1080));
        if (fang) lore.add(class_2561.method_43470(lang.t("relic.fang.text")).method_27692(class_124.field_1077));
        if (hex) lore.add(class_2561.method_43470(lang.t("relic.hexblade.text")).method_27692(class_124.field_1077));
        for (Trait t : b.traits) {
            // Only STRENGTH and IMMUNITY traits appear in lore; VENOM_BLADE and BONEBREAKER get
            // wording that matches their on-hit effects.
            if (t.kind != Trait.Kind.STRENGTH && t.kind != Trait.Kind.IMMUNITY) continue;
            lore.add(class_2561.method_43470(lang.t(t == Trait.VENOM_BLADE ? "relic.remembers.poisons"
                    : t == Trait.BONEBREAKER ? "relic.remembers.slows" : "relic.remembers", lang.trait(t))).method_27692(class_124.field_1064));
        }
        s.method_57379(class_9334.field_49632, new class_9290(lore));

        class_2487 tag = new class_2487();
        class_2499 kept = new class_2499();
        for (Trait t : b.traits) {
            // Only these two traits are stored, because onHit acts on them and on HEX alone.
            if (t == Trait.VENOM_BLADE || t == Trait.BONEBREAKER) kept.add(class_2519.method_23256(t.key()));
        }
        // Every fang carries the venom key even without the trait; the contains check keeps it
        // from being written twice.
        if (fang && !b.traits.contains(Trait.VENOM_BLADE)) kept.add(class_2519.method_23256(Trait.VENOM_BLADE.key()));
        if (hex) kept.add(class_2519.method_23256(HEX));
        tag.method_10566(TRAITS, kept);
        s.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        return s;
    }

    /**
     * Returns at once for stacks without custom data or without the TRAITS key, so ordinary
     * weapons pass through unchanged. HEX entries apply two effects, with numbers 100/1 and 60/0.
     * Other entries go through Trait.byKey, and only the venom and bonebreaker traits apply an
     * effect; entries matching neither are skipped.
     */
    public static void onHit(class_1799 weapon, class_1309 target, class_1309 holder) {
        class_9279 data = weapon.method_57824(class_9334.field_49628);
        if (data == null || !data.method_57450(TRAITS)) return;
        for (class_2520 t : data.method_57461().method_10554(TRAITS, 8)) {
            if (HEX.equals(t.method_10714())) {
                target.method_37222(new class_1293(class_1294.field_5911, 100, 1), holder);
                target.method_37222(new class_1293(class_1294.field_5909, 60, 0), holder);
                // continue keeps the marker from reaching Trait.byKey.
                continue;
            }
            Trait trait = Trait.byKey(t.method_10714());
            if (trait == Trait.VENOM_BLADE) target.method_37222(new class_1293(class_1294.field_5899, 100, 1), holder);
            if (trait == Trait.BONEBREAKER) target.method_37222(new class_1293(class_1294.field_5909, 80, 1), holder);
        }
    }

    /**
     * Resolves the key through the level's registries; if the entry is absent, the stack is left
     * unchanged and that enchantment is silently dropped.
     */
    private static void enchant(class_3218 level, class_1799 s, class_5321<class_1887> key, int lvl) {
        class_6880<class_1887> h = level.method_30349().method_30530(class_7924.field_41265).method_40264(key).orElse(null);
        if (h != null) s.method_7978(h, lvl);
    }
}
