package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.feud.Brute;
import io.github.gardadex.bloodfeud.feud.DeathCause;
import io.github.gardadex.bloodfeud.feud.Family;
import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Lang;
import io.github.gardadex.bloodfeud.feud.Memory;
import io.github.gardadex.bloodfeud.feud.Msg;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.Rank;
import io.github.gardadex.bloodfeud.feud.Relation;
import io.github.gardadex.bloodfeud.feud.Talk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_9334;

/**
 * The lines a {@link Brute} says to a player: this file decides which talk sections each event uses
 * and fills the {variables} with what actually happened — by who, where from, with what.
 */
public final class Lines {
    /** Marks where the held item's name is spliced into a line. */
    private static final String ITEM = "\u0007";

    private Lines() {}

    // -------------------------------------------------------------------- greetings

    /** A greeting, colored by the brute's last memory of the player, or else by its rank and family. */
    public static class_2561 greet(Live live, class_3222 player, Brute b, Relation rel, Rank rank, boolean hunted) {
        Memory last = rel == null ? null : rel.last();
        List<String> sections = new ArrayList<>();

        if (hunted && rel != null && rel.nemesis) {
            sections.add("greet.hunted");
        } else if (last != null) {
            switch (last.kind()) {
                case RETURNED, WAS_KILLED -> {
                    sections.add("returned." + DeathCause.byKey(lastCause(rel)).key());
                    sections.add("returned.any");
                }
                case KILLED_PLAYER, ROSE -> sections.add(
                        rel.killedPlayer >= 3 ? "greet.killed_you_often" : "greet.killed_you");
                case PLAYER_FLED -> sections.add("greet.fled");
                case IT_FLED -> sections.add("greet.it_fled");
                case STOLE -> sections.add("greet.stole");
                case SAW_KILLS -> sections.add("greet.saw_kills");
                case STOOD_GROUND -> sections.add("greet.stood_ground");
                case WRECKED_CAMP -> sections.add("greet.wrecked_camp");
                case ROBBED_WORKS -> sections.add("greet.robbed_works");
                case WRECKED_WORKS -> sections.add("greet.wrecked_works");
                default -> { }
            }
        }
        if (sections.isEmpty()) {
            sections.add("greet." + rank.name().toLowerCase(Locale.ROOT));
            sections.add("greet." + b.family.name().toLowerCase(Locale.ROOT));
        } else if (live.random.nextInt(4) == 0) {
            sections.add(live.random.nextBoolean()
                    ? "greet." + b.family.name().toLowerCase(Locale.ROOT)
                    : "greet." + rank.name().toLowerCase(Locale.ROOT));
        }
        return say(live, player, b, sections.toArray(String[]::new));
    }

    // -------------------------------------------------------------------- situations

    public static class_2561 killedPlayer(Live live, class_3222 player, Brute b, int times) {
        return times >= 3 && live.random.nextInt(3) > 0
                ? say(live, player, b, "killed_player.often") : say(live, player, b, "killed_player");
    }

    public static class_2561 falling(Live live, class_3222 player, Brute b, boolean forGood) {
        return say(live, player, b, forGood ? "falling.final" : "falling");
    }

    public static class_2561 rose(Live live, class_3222 player, Brute b, boolean killedYou) {
        return say(live, player, b, killedYou ? "rose.killed_you" : "rose.stood");
    }

    public static class_2561 flee(Live live, class_3222 player, Brute b) {
        return say(live, player, b, "flee");
    }

    public static class_2561 driveOff(Live live, class_3222 player, Brute b) {
        return say(live, player, b, "drive_off");
    }

    public static class_2561 stole(Live live, class_3222 player, Brute b, class_1799 was) {
        Lang lang = Langs.of(player);
        Map<String, String> w = words(live, player, b, lang);
        w.put("item", itemWord(was, lang));
        String line = Talk.book(lang).line(live.random, b.id, w, "stole");
        return line(line, lang.t("line.fallback.stole"), player, was);
    }

    public static class_2561 hurt(Live live, class_3222 player, Brute b) {
        return say(live, player, b, "hurt");
    }

    public static class_2561 winning(Live live, class_3222 player, Brute b) {
        return say(live, player, b, "winning");
    }

    // -------------------------------------------------------------------- plumbing

    private static class_2561 say(Live live, class_3222 player, Brute b, String... sections) {
        Lang lang = Langs.of(player);
        String line = Talk.book(lang).line(live.random, b.id, words(live, player, b, lang), sections);
        return line(line, "...", player, player == null ? class_1799.field_8037 : player.method_6047());
    }

    /** A custom-named item keeps its name; otherwise Portuguese gets the item marker (filled in later
     *  with the translated name) and English the lower-cased name. */
    private static String itemWord(class_1799 was, Lang lang) {
        if (was == null || was.method_7960()) return null;
        String named = was.method_7964().getString();
        if (was.method_57826(class_9334.field_49631)) return named;
        return lang.portuguese() ? ITEM : named.toLowerCase(Locale.ROOT);
    }

    /** Falls back when there is no line, and puts the item's translated name wherever the marker is. */
    private static class_2561 line(String line, String fallback, class_3222 player, class_1799 held) {
        if (line == null) line = fallback;
        if (!line.contains(ITEM)) return class_2561.method_43470(line);
        class_5250 text = class_2561.method_43473();
        String[] parts = line.split(ITEM, -1);
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].isEmpty()) text.method_10852(class_2561.method_43470(parts[i]));
            if (i < parts.length - 1) text.method_10852(class_2561.method_43471(held.method_7922()));
        }
        return text;
    }

    /** Everything a brute's voice may be asked about. */
    static Map<String, String> words(Live live, class_3222 player, Brute b) {
        return words(live, player, b, Lang.english());
    }

    static Map<String, String> words(Live live, class_3222 player, Brute b, Lang lang) {
        Map<String, String> w = new HashMap<>();
        w.put("name", b.name);

        // Portuguese also gets the kin joined with the prepositions "de" and "a".
        Msg.Term kin = new Msg.Term("kin." + b.family.key());
        w.put("kin", kin.with(lang, null));
        if (lang.portuguese()) { w.put("kin_de", kin.with(lang, "de")); w.put("kin_a", kin.with(lang, "a")); }

        Feud feud = live.data().feud;
        Pack pack = feud.packOf(b);
        if (pack != null) {
            Lang.Noun clan = lang.clan(pack);
            Msg.Place home = new Msg.Place(pack.place);
            w.put("pack", clan.with(lang, null));
            w.put("home", home.with(lang, null));
            if (lang.portuguese()) {
                for (String prep : new String[]{"de", "a", "em", "por"}) {
                    w.put("pack_" + prep, clan.with(lang, prep));
                    w.put("home_" + prep, home.with(lang, prep));
                }
            }
            Pack top = feud.top(pack);
            Brute king = top == pack ? null : feud.brute(top.boss);
            if (king != null && king.alive) w.put("king", king.name);
        }

        if (!b.scars.isEmpty()) {
            // An entry may hold two forms split by '|'; witches take the second.
            String scar = lang.raw("scar.left." + b.scars.get(b.scars.size() - 1).key());
            if (scar != null)
                w.put("scar", scar.contains("|") ? scar.split("\\|")[b.family == Family.WITCHES ? 1 : 0] : scar);
        }

        if (player == null) return w;
        w.put("player", player.method_5477().getString());
        String hand = itemWord(player.method_6047(), lang);
        if (hand != null) w.put("weapon", hand);

        Relation rel = b.relations.get(player.method_5667());
        if (rel == null) return w;

        if (rel.killedPlayer > 0) {
            w.put("times", lang.portuguese() ? countF(rel.killedPlayer) : Talk.count(rel.killedPlayer));
        }
        Memory last = rel.last();
        if (last != null) {
            String days = lang.portuguese()
                    ? daysPt((live.now() - last.time()) / Feud.DAY) : Talk.days((live.now() - last.time()) / Feud.DAY);
            if (days != null) w.put("days", days);
        }
        // Only English fills {item} with the most recently stolen thing.
        if (!lang.portuguese())
            for (Iterator<Memory> it = rel.memories.descendingIterator(); it.hasNext(); ) {
                Memory m = it.next();
                if (m.kind() == Memory.Kind.STOLE && !m.detail().isEmpty()) {
                    w.put("item", m.detail()); break;
                }
            }
        return w;
    }

    // -------------------------------------------------------------------- português

    private static final String[] SMALL_F = {
        "nenhuma", "uma", "duas", "três", "quatro", "cinco", "seis", "sete", "oito", "nove", "dez", "onze", "doze"};
    private static final String[] SMALL_M = {
        "nenhum", "um", "dois", "três", "quatro", "cinco", "seis", "sete", "oito", "nove", "dez", "onze", "doze"};

    /** Feminine Portuguese words for numbers up to twelve, digits beyond. */
    static String countF(int n) {
        return n >= 0 && n < SMALL_F.length ? SMALL_F[n] : Integer.toString(n);
    }

    /** Days in Portuguese: none for zero or less, "muito tempo" past sixty. */
    static String daysPt(long days) {
        if (days <= 0) return null;
        if (days == 1) return "um dia";
        if (days > 60) return "muito tempo";
        return (days < SMALL_M.length ? SMALL_M[(int) days] : Long.toString(days)) + " dias";
    }

    private static String lastCause(Relation rel) {
        for (Iterator<Memory> it = rel.memories.descendingIterator(); it.hasNext(); ) {
            Memory m = it.next();
            if (m.kind() == Memory.Kind.WAS_KILLED) return m.detail();
        }
        return "";
    }
}
