/*
 * Turns one pack's state into a list of report lines in the reader's language. The lines cover its
 * mood, any active plan, its last reason, its stores and mining choice, its worksites, how it
 * feels toward the reader, and its strongest ties to other packs. The lines come out in that
 * order, and any section with nothing to say is skipped. Each English-only overload passes
 * Lang.english() to its Lang counterpart.
 */
package io.github.gardadex.bloodfeud.feud.strategy;

import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Lang;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.Worksite;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * What a pack is thinking, said in plain words: its mood, plan, last reason,
 * stores, worksites, and its strongest ties.
 */
public final class Report {

    private Report() {}

    /** Everything a reader might want to know about one pack tonight. */
    public static List<String> of(Feud feud, Pack pack, UUID reader) {
        return of(feud, pack, reader, Lang.english());
    }

    /** In the reader's own tongue. */
    public static List<String> of(Feud feud, Pack pack, UUID reader, Lang lang) {
        List<String> out = new ArrayList<>();
        // With no strategist there is nothing to report, so an empty list comes back before
        // anything is looked up.
        if (feud.strategist == null) return out;
        // floorDiv rounds down even for negative values: a lastNight of -0.5 DAY gives night -1,
        // not 0.
        long night = Math.floorDiv(feud.lastNight, Feud.DAY);

        // A fame of 0.15 or more picks the famous wording. The mood words are the profile's two
        // strongest axes.
        out.add(lang.t(pack.fame >= 0.15 ? "report.mood.famous" : "report.mood", mood(feud.profile(pack), lang)));

        // A plan shows only while night is at most its until night. If the target pack no longer
        // exists, the generic plan word is used; otherwise the key follows the action, so RAID
        // reads "report.plan.raid".
        if (pack.plan != null && pack.plan.active(night)) {
            Pack t = feud.pack(pack.plan.target());
            out.add(t == null
                    ? lang.t("report.plan.none", planWord(pack.plan.action(), lang))
                    : lang.t("report.plan." + pack.plan.action().name().toLowerCase(Locale.ROOT), lang.clan(t)));
        }
        if (!pack.lastWhy.isEmpty()) {
            out.add(lang.t("report.last", lang.why(pack.lastWhy)));
        }
        out.add(lang.t("report.stores", stores(pack, lang)));
        Resource digs = feud.digFor(pack);
        if (digs != null) out.add(lang.t("report.miners", lang.resource(digs), feud.digWhy(pack, digs, lang)));
        if (!pack.worksites.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Worksite w : pack.worksites) {
                if (sb.length() > 0) sb.append(", ");
                String name = lang.t("site.name." + w.kind.key());
                // Unfinished sites show their build percentage and finished but damaged ones show
                // their condition, so built 0.426 shows as 43.
                if (!w.whole()) sb.append(lang.t("report.site.building", name, Math.round(100.0 * w.built)));
                else if (w.condition < 1.0) sb.append(lang.t("report.site.damaged", name, Math.round(100.0 * w.condition)));
                else sb.append(name);
            }
            out.add(lang.t("report.sites", sb.toString()));
            // Say why the first unfinished site is not going up yet.
            for (Worksite w : pack.worksites) {
                // Only the first unfinished site gets an explanation; the break stops after it.
                if (w.whole()) continue;
                out.add(lang.t("report.site.why", lang.t("site.name." + w.kind.key()), feud.workWhy(pack, w.kind, lang)));
                break;
            }
        }

        if (reader != null) {
            Tie you = pack.playerTies.get(reader);
            // A faded tie, with every value under 0.01 and no betrayal, is left out.
            if (you != null && !you.faded()) out.add(lang.t("report.toward_you", feeling(you, night, lang)));
        }

        // The three strongest non-neutral ties to packs that still exist.
        List<Map.Entry<UUID, Tie>> ties = new ArrayList<>(pack.ties.entrySet());
        // Ties to packs that are gone, and ties that read neutral tonight, are dropped before
        // ranking.
        ties.removeIf(e -> feud.pack(e.getKey()) == null || e.getValue().state(night).equals("neutral"));
        // Sorting is by the sum of grudge, trust and fear, highest first, so strength counts and
        // direction does not: grudge 1.2 outranks trust 0.5 plus fear 0.3.
        ties.sort(Comparator.comparingDouble(e -> -(e.getValue().grudge + e.getValue().trust + e.getValue().fear)));
        for (int i = 0; i < Math.min(3, ties.size()); i++) {
            Map.Entry<UUID, Tie> e = ties.get(i);
            out.add(lang.t("report.tie", lang.t("state." + e.getValue().state(night)), lang.clan(feud.pack(e.getKey()))));
        }
        return out;
    }

    static String mood(Profile p, Lang lang) {
        // describe joins two English axis names with ", ". Splitting them back lets each be looked
        // up as its own "mood." key.
        String[] two = p.describe().split(", ");
        return lang.t("mood." + two[0]) + ", " + lang.t("mood." + two[1]);
    }

    static String planWord(Strategist.Action a) {
        return planWord(a, Lang.english());
    }

    static String planWord(Strategist.Action a, Lang lang) {
        String s = switch (a) {
            // Any other action, which here means IDLE, maps to "idle".
            case RAID, PACT, SUBMIT, TRADE -> a.name().toLowerCase(Locale.ROOT);
            default -> "idle";
        };
        return lang.t("plan.word." + s);
    }

    /** Stores as words: "40 food, 12 water, ..." — every resource, rounded. */
    public static String stores(Pack p) {
        return stores(p, Lang.english());
    }

    /** In the reader's tongue. */
    public static String stores(Pack p, Lang lang) {
        StringBuilder sb = new StringBuilder();
        for (Resource r : Resource.values()) {
            if (sb.length() > 0) sb.append(", ");
            // Every resource is listed in declaration order, zeros included, each rounded to the
            // nearest whole number.
            sb.append(Math.round(p.stores[r.ordinal()])).append(' ').append(lang.resource(r));
        }
        return sb.toString();
    }

    public static String feeling(Tie t, long night) {
        return feeling(t, night, Lang.english());
    }

    /** A tie's state and its grudge, trust and fear tonight, in the reader's tongue. */
    public static String feeling(Tie t, long night, Lang lang) {
        return lang.t("report.feeling", lang.t("state." + t.state(night)),
                lang.num(t.grudge), lang.num(t.trust), lang.num(t.fear));
    }
}
