/*
 * Checks that the English and Portuguese Lang tables hold every text key the game asks for, and
 * that the Talk books have usable lines for every section the game reads. usedKeys collects key
 * literals by scanning the main sources. builtKeys adds the keys the code assembles from enum keys
 * and fixed word lists. missing then checks both sets against each table, treating a pair of
 * ".one" and ".many" entries as covering a plural base key. One test also checks how Portuguese
 * fuses "de" with a noun's gender.
 */
package io.github.gardadex.bloodfeud.feud;

import io.github.gardadex.bloodfeud.feud.strategy.Resource;
import io.github.gardadex.bloodfeud.feud.strategy.Strategist;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The text tables and talk books, read through Lang and Talk as the game reads them. */
class TextTablesTest {

    /**
     * The eight compass words the "dir." keys are built from, one set each under cmd., ledger. and
     * screen.
     */
    private static final List<String> DIRS = List.of("south", "southwest", "west", "northwest",
            "north", "northeast", "east", "southeast");

    /** The key literals in the sources: those with one of the prefixes, and any that opens a t(...) or Msg.of(...). */
    private static TreeSet<String> usedKeys(String prefixes) throws IOException {
        // Tries the path from the working directory first, then from one level up, so the scan
        // finds the sources from either place a test run may start in.
        Path src = Files.isDirectory(Path.of("src/main/java")) ? Path.of("src/main/java") : Path.of("../src/main/java");
        // Group 1 takes a quoted literal that opens with one of the prefixes and has at least one
        // ".word" after it, e.g. "screen.brutes" with prefix screen; a bare "screen" does not
        // match. Group 2 takes the first string argument of .t(...) or Msg.of(...), e.g.
        // t("game.entering", clan) gives game.entering, and there a single word without a dot also
        // counts.
        Pattern literal = Pattern.compile("\"((?:" + prefixes + ")(?:\\.[a-z_]+)+)\"|(?:\\.t|Msg\\.of)\\(\"([a-z_]+(?:\\.[a-z_]+)*)\"");
        TreeSet<String> keys = new TreeSet<>();
        try (Stream<Path> files = Files.walk(src)) {
            // The stream's iterator is cast to Iterable so a plain for loop can run
            // Files.readString, whose IOException a forEach lambda could not throw.
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                // Each match fills exactly one group, and the sorted set drops duplicates, so a
                // failure lists each missing key once and in order.
                Matcher m = literal.matcher(Files.readString(f));
                while (m.find()) keys.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
        }
        // A wrong source path would otherwise give no keys, and the table checks would pass on
        // nothing.
        assertFalse(keys.isEmpty(), "no sources under " + src.toAbsolutePath());
        return keys;
    }

    /**
     * Keys the code makes by joining strings at run time, which the literal scan cannot see; they
     * follow the enums' keys and the fixed lists here, so a new enum constant needs its table
     * entries.
     */
    private static TreeSet<String> builtKeys() {
        TreeSet<String> keys = new TreeSet<>();
        // Ranks have no key of their own here; the lower-cased constant name is used, e.g. a
        // constant named BRUTE gives rank.brute.
        for (Rank r : Rank.values()) keys.add("rank." + r.name().toLowerCase(Locale.ROOT));
        for (SettlementTier t : SettlementTier.values()) keys.addAll(List.of("tier.title." + t.key, "term.tier." + t.key));
        for (Trait t : Trait.values()) keys.addAll(List.of("trait." + t.key(), "trait." + t.key() + ".text"));
        for (Scar s : Scar.values())
            for (String p : List.of("scar.name.", "scar.left.", "ledger.scar.", "screen.scar.")) keys.add(p + s.key());
        for (Family f : Family.values()) keys.addAll(List.of("term.family." + f.key(), "term.kin." + f.key()));
        for (Resource r : Resource.values()) keys.add("term.res." + r.key());
        for (Worksite.Kind k : Worksite.Kind.values()) keys.addAll(List.of("term.site." + k.key(), "site.name." + k.key()));
        for (DeathCause c : DeathCause.values())
            for (String p : List.of("cmd.", "ledger.", "screen.")) keys.add(p + "cause." + c.key());
        for (String d : DIRS) for (String p : List.of("cmd.", "ledger.", "screen.")) keys.add(p + "dir." + d);
        for (String k : List.of("fang", "hexblade", "crossbow", "bow", "cleaver", "blade")) keys.add("relic." + k);
        for (Strategist.Action a : Strategist.Action.values()) {
            String k = a.name().toLowerCase(Locale.ROOT);
            keys.addAll(List.of("report.plan." + k, "plan.word." + k));
        }
        for (String k : List.of("bold", "wary", "greedy", "honourable", "ambitious")) keys.add("mood." + k);
        for (String k : List.of("pact", "hostile", "wary", "friendly", "neutral")) keys.add("state." + k);
        return keys;
    }

    /**
     * Keeps the order of the given keys, so with a TreeSet the result is sorted.
     */
    private static List<String> missing(Lang lang, Iterable<String> keys) {
        List<String> out = new ArrayList<>();
        // A plural base ("screen.brutes") is read only as its ".one" and ".many" forms.
        for (String k : keys) if (!lang.has(k) && !(lang.has(k + ".one") && lang.has(k + ".many"))) out.add(k);
        return out;
    }

    @Test
    void everyKeyTheCodeUsesIsInBothTables() throws IOException {
        TreeSet<String> keys = usedKeys("cmd|game|ledger|screen|report|relic|map|label|stash|line|tier|pack");
        keys.addAll(builtKeys());
        // Comparing with an empty list makes a failure print the missing keys themselves, not just
        // a count.
        assertEquals(List.of(), missing(Lang.english(), keys), "en_us");
        assertEquals(List.of(), missing(Lang.of("pt_PT"), keys), "pt_pt");
        // Only Portuguese reads these: English passes its own words through.
        assertEquals(List.of(), missing(Lang.of("pt_pt"), usedKeys("why|epithet|factor")), "pt_pt only");
    }

    @Test
    void portugueseJoinsThePrepositionWithEachNounsGender() {
        Msg.Clan clan = new Msg.Clan("Mossy Bog", Family.ROTTEN);
        assertEquals("You enter the ground of the Mossy Bog Pack.", Lang.english().t("game.entering", clan));
        // "de" + the feminine pack word gives "da"; "de" + the masculine place gives "do".
        assertEquals("Entras no território da Matilha do Pântano Musgoso.", Lang.of("pt_pt").t("game.entering", clan));
    }

    @Test
    void everyTalkSectionTheCodeReadsHasLines() {
        // The speech sections that must read in both books; causes, ranks and families add theirs
        // below.
        List<String> speech = new ArrayList<>(List.of("greet.hunted", "returned.any", "greet.killed_you",
                "greet.killed_you_often", "greet.fled", "greet.it_fled", "greet.stole", "greet.saw_kills",
                "greet.stood_ground", "greet.wrecked_camp", "greet.robbed_works", "greet.wrecked_works",
                "killed_player", "killed_player.often", "falling", "falling.final", "rose.killed_you", "rose.stood",
                "flee", "drive_off", "stole", "hurt", "winning"));
        List<String> epithets = new ArrayList<>(List.of("epithets.general", "epithets.first", "epithets.second"));
        for (DeathCause c : DeathCause.values()) {
            speech.add("returned." + c.key());
            epithets.add("epithets." + c.key());
        }
        for (Rank r : Rank.values()) speech.add("greet." + r.name().toLowerCase(Locale.ROOT));
        for (Family f : Family.values()) {
            speech.add("greet." + f.key());
            epithets.add("epithets." + f.key());
        }
        // Every scar adds an epithet section of its own, so a new Scar constant needs lines in
        // both books.
        for (Scar s : Scar.values()) epithets.add("epithets.scar." + s.key());

        Talk en = Talk.book(), pt = Talk.book(Lang.of("pt_pt"));
        // The words every brute has for a player ({stole} also has its item).
        Map<String, String> words = Map.of("name", "Grak", "kin", "k", "kin_de", "k", "kin_a", "k",
                "player", "Steve", "item", "i");
        // A section passes only if some line can be filled with just these words; a line that
        // needs any other placeholder does not count.
        for (String s : speech)
            for (Talk book : List.of(en, pt))
                assertTrue(book.pool(s).stream().anyMatch(l -> Talk.fillable(l, words)), s + " has nothing to say");
        // Lang pairs the two books' epithets by line, so each section runs the same length.
        for (String s : epithets) {
            // English must have at least one epithet in each section, and Portuguese must match it
            // line for line.
            assertFalse(en.pool(s).isEmpty(), s);
            assertEquals(en.pool(s).size(), pt.pool(s).size(), s + " in lines_pt_pt.txt");
        }
    }
}
