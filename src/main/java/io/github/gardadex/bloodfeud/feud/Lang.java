package io.github.gardadex.bloodfeud.feud;

import io.github.gardadex.bloodfeud.feud.strategy.Resource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The feud's own words, in one language at a time: English ({@code en_us}) and Portuguese
 * from Portugal ({@code pt_pt}).
 *
 * <p>Player-facing lines are keys into the player's table. Dynamic parts arrive as
 * {@link Noun} arguments and agree with the language's rules: in Portuguese, articles
 * contract with their prepositions ("de" + "a" → "da").
 */
public final class Lang {

    public static final String ENGLISH = "en_us";
    public static final String PORTUGUESE = "pt_pt";

    /** {@code {0}}, {@code {1|de}} — a blank, optionally with modifiers (a preposition to join,
     *  {@code cap}=capitalised), the arguments filling it. */
    private static final Pattern BLANK = Pattern.compile("\\{(\\d+)((?:\\|[a-z]+)*)}");

    /**
     * One loaded table per code, shared by every caller.
     */
    private static final Map<String, Lang> LOADED = new ConcurrentHashMap<>();

    public final String code;
    private final Map<String, String> texts;
    /** The language below this one — Portuguese falls back to English, English to nothing. */
    private final Lang fallback;

    private Lang(String code, Map<String, String> texts, Lang fallback) {
        this.code = code;
        this.texts = texts;
        this.fallback = fallback;
    }

    /** The language for a player's game code (any Portuguese variant renders as Portugal's). */
    public static Lang of(String gameCode) {
        // Null and every non-"pt" code fall to English, so at most two tables are ever loaded.
        String code = gameCode != null && gameCode.toLowerCase(Locale.ROOT).startsWith("pt")
                ? PORTUGUESE : ENGLISH;
        return LOADED.computeIfAbsent(code,
                c -> new Lang(c, read(c), c.equals(ENGLISH) ? null : english()));
    }

    public static Lang english() {
        return of(ENGLISH);
    }

    public boolean portuguese() {
        return code.equals(PORTUGUESE);
    }

    /** Each language ships as part files that read as one table. A missing part is skipped;
     *  a missing key falls back to the English table (see {@link #raw}). */
    static final String[] PARTS = {"", ".game", ".commands", ".ledger", ".screen"};

    /** English epithets and epithet halves mapped to this language's renderings, built lazily
        from the talk books' line-aligned epithet sections. */
    private volatile Map<String, String> epithets;

    static Map<String, String> read(String code) {
        Map<String, String> out = new HashMap<>();
        for (String part : PARTS) {
            readInto(out, code + part);
        }
        return out;
    }

    private static void readInto(Map<String, String> out, String file) {
        // "pt_pt" with ".game" reads /bloodfeud/lang/pt_pt.game.lang.
        try (InputStream in = Lang.class.getResourceAsStream("/bloodfeud/lang/" + file + ".lang")) {
            if (in == null) {
                return; // a part not shipped
            }
            BufferedReader r = new BufferedReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = r.readLine()) != null) {
                // Only whole-line comments are skipped; a '#' later in a value is kept.
                if (line.isBlank() || line.stripLeading().startsWith("#")) continue;
                int eq = line.indexOf('=');
                // Lines with no '=' or an empty key are dropped; splitting at the first '=' lets
                // values contain '='.
                if (eq <= 0) continue;
                // Keys and values are trimmed, and a written "\n" becomes a real line break.
                out.put(line.substring(0, eq).strip(),
                        line.substring(eq + 1).strip().replace("\\n", "\n"));
            }
        } catch (IOException e) {
            // A read error is fatal rather than leaving a part silently empty.
            throw new IllegalStateException("can't read the " + file + " language table", e);
        }
    }

    /** One key's raw template, from this table or else the fallback's; null if neither has it. */
    public String raw(String key) {
        String t = texts.get(key);
        // English has no fallback, so the chain ends there with null.
        return t != null ? t : (fallback != null ? fallback.raw(key) : null);
    }

    public boolean has(String key) {
        // Unlike raw, this looks only at this table and not the fallback.
        return texts.containsKey(key);
    }

    /** The key's template with its blanks filled from the arguments. */
    public String t(String key, Object... args) {
        String template = raw(key);
        // A key missing from both tables renders as the key itself.
        return template == null ? key : fill(template, args);
    }

    /** Fills {@code template}'s blanks from {@code args}; blanks without an argument stay as written. */
    public String fill(String template, Object... args) {
        Matcher m = BLANK.matcher(template);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            int i = Integer.parseInt(m.group(1));
            // A blank past the last argument stays as written, e.g. "{2}" with two arguments.
            String word = i < args.length ? word(args[i], m.group(2)) : m.group();
            // Quoted so that '$' or '\' in a word is not read as a group reference.
            m.appendReplacement(out, Matcher.quoteReplacement(word));
        }
        m.appendTail(out);
        return out.toString();
    }

    private String word(Object arg, String flags) {
        String prep = null;
        boolean cap = false;
        // The modifier text starts with '|', so the first split piece is empty; any non-"cap"
        // modifier is taken as the preposition, the last one winning.
        for (String f : flags.split("\\|")) {
            if (f.isEmpty()) continue;
            if (f.equals("cap")) cap = true; else prep = f;
        }
        String w = arg instanceof Noun n ? n.with(this, prep) : String.valueOf(arg);
        return cap ? Feud.cap(w) : w;
    }

    // ====================================================================
    // Nouns — how names, titles and places arrive carrying their gender
    // ====================================================================

    /**
     * Anything that can stand in a sentence. Portuguese agreement rules off {@code gender},
     * {@code plural}, {@code article} and the preposition the {@code {N|prep}} modifier asks
     * for. English gets "the" for articled nouns and ignores gender and prepositions.
     */
    public interface Noun {
        String bare(Lang lang);

        /** 'm' masculine, 'f' feminine; masculine by default. */
        default char gender(Lang lang) {
            return 'm';
        }

        default boolean plural(Lang lang) {
            return false;
        }

        default boolean article(Lang lang) {
            return false;
        }

        /** The noun phrase — {@code prep} is the blank's preposition, or null. */
        default String with(Lang lang, String prep) {
            String bare = bare(lang);
            if (!lang.portuguese()) {
                // English drops the preposition entirely.
                return article(lang) ? "the " + bare : bare;
            }
            if (!article(lang)) {
                return prep == null ? bare : prep + " " + bare;
            }
            // With an article, the preposition fuses with it: "de" on a feminine plural gives
            // "das".
            return join(prep, gender(lang), plural(lang)) + " " + bare;
        }
    }

    /** A Portuguese article joined with a preposition: "de"+"a" = "da", "a"+"a" = "à". */
    public static String join(String prep, char gender, boolean plural) {
        String a = (gender == 'f' ? "a" : "o") + (plural ? "s" : "");
        if (prep == null) {
            return a;
        }
        return switch (prep) {
            case "de" -> "d" + a; // da / das
            case "em" -> "n" + a; // na / nas
            case "por" -> "pel" + a; // pela / pelas
            // "a" fuses as a crasis: "à"/"às", but "ao"/"aos" for masculine.
            case "a" -> a.startsWith("a") ? "à" + a.substring(1) : "a" + a; // à(s)
            // "um" swaps the definite article for the indefinite one.
            case "um" -> (gender == 'f' ? "uma" : "um") + (plural ? "s" : ""); // um / uma / uns / umas
            // Other prepositions stay separate words: "com a".
            default -> prep + " " + a; // "com a"
        };
    }

    /** A noun with its gender, number and whether it takes an article. */
    public record Word(String text, char g, boolean pl, boolean art) implements Noun {
        public static Word of(String text, char g) {
            return new Word(text, g, false, false);
        }

        @Override
        public String bare(Lang lang) {
            return text;
        }

        @Override
        public char gender(Lang lang) {
            return g;
        }

        @Override
        public boolean plural(Lang lang) {
            return pl;
        }

        @Override
        public boolean article(Lang lang) {
            return art;
        }
    }

    /** A place by its English "Adjective Noun" name — in Portuguese the noun, adjective and their
     *  agreement translate when both are in the table; other names pass unchanged. */
    public Place place(String english) {
        if (!portuguese() || english == null) {
            // Outside Portuguese the name is kept as given (null becomes ""); the gender is then
            // never read.
            return new Place(english == null ? "" : english, 'f', false);
        }
        int sp = english.indexOf(' ');
        // A single-word name passes unchanged.
        if (sp < 0) return new Place(english, 'f', false);
        // The first word is the adjective, everything after the first space the noun.
        String adj = english.substring(0, sp), noun = english.substring(sp + 1);
        String n = raw("place.noun." + noun), a = raw("place.adj." + adj);
        // Both halves must be in the table; the noun entry reads "gender word".
        if (n == null || a == null || n.length() < 3) return new Place(english, 'f', false);
        int cut = n.indexOf(' ');
        String g = n.substring(0, cut);
        char gender = g.charAt(0);
        // A second letter 'p' marks plural, as in "fp".
        boolean plural = g.length() > 1 && g.charAt(1) == 'p';
        String nounWord = n.substring(cut + 1), adjWord;
        // A leading '*' marks an adjective with one form for every gender and number.
        if (a.startsWith("*")) {
            adjWord = a.substring(1); // unchanging form
        } else {
            String[] forms = a.split(" "); // m, f, mp, fp
            // Forms are listed m, f, mp, fp; a shorter list falls back to its last form, so with
            // only "m f" a feminine plural takes f (index 3 clamped to 1).
            int i = (gender == 'f' ? 1 : 0) + (plural ? 2 : 0);
            adjWord = forms[Math.min(i, forms.length - 1)];
        }
        return new Place(nounWord + " " + adjWord, gender, plural);
    }

    public record Place(String name, char g, boolean pl) implements Noun {
        @Override
        public String bare(Lang lang) {
            return name;
        }

        @Override
        public char gender(Lang lang) {
            return g;
        }

        @Override
        public boolean plural(Lang lang) {
            return pl;
        }

        @Override
        public boolean article(Lang lang) {
            return lang.portuguese();
        }
    }

    /** The pack's head-word for a family, read as "gender word" from the table
     *  (masculine "Pack" when missing); always articled. */
    public Word packWord(Family family) {
        String key = switch (family) {
            case SPIDERS -> "pack.word.spiders";
            case WITCHES -> "pack.word.witches";
            default -> "pack.word";
        };
        String w = raw(key);
        if (w == null) {
            // Used when the table lacks the entry.
            w = "m Pack";
        }
        int cut = w.indexOf(' ');
        // The first character is the gender, the text after the first space the word; pack words
        // always take an article.
        return new Word(w.substring(cut + 1), w.charAt(0), false, true);
    }

    /** A pack's title — place and pack word, in the reader's order. */
    public Noun packTitle(String place, Family family) {
        Lang lang = this;
        Word word = packWord(family);
        return new Noun() {
            @Override
            public String bare(Lang l) {
                // Portuguese puts the pack word first and joins the place with "de", so a feminine
                // place reads "… da …"; English puts the place first.
                return l.portuguese() ? word.text() + " " + l.place(place).with(l, "de")
                        : place + " " + word.text();
            }
            @Override
            public char gender(Lang l) {
                return lang.packWord(family).g();
            }
            @Override
            public boolean article(Lang l) {
                return true;
            }
        };
    }

    /** An English epithet in this language: whole where the table has it, a two-part
     *  "first-second" compound built from its halves, a scar's epithet, or unchanged.
     *  A "masculine|feminine" rendering picks its form by {@code feminine}. */
    public String epithet(String english, boolean feminine) {
        // English, null and empty epithets are returned as given.
        if (english == null || english.isEmpty() || !portuguese()) {
            return english;
        }
        Map<String, String> map = epithetMap();
        String pt = map.get(english);
        if (pt == null) {
            int dash = english.indexOf('-');
            // Only a single dash that is not the first character makes a compound; "a-b-c" is
            // looked up whole only.
            if (dash > 0 && english.indexOf('-', dash + 1) < 0) {
                String first = map.get("first:" + english.substring(0, dash));
                String second = map.get("second:" + english.substring(dash + 1));
                if (first != null && second != null) {
                    // The second half goes first in the arguments; the template decides the order.
                    return t("epithet.made", second, first);
                }
            }
            // Scar epithets are tried only after the whole and compound lookups miss.
            for (Scar sc : Scar.values()) {
                if (sc.epithet.equals(english) && raw("scar.epithet." + sc.key()) != null) {
                    pt = raw("scar.epithet." + sc.key());
                }
            }
            if (pt == null) {
                return english;
            }
        }
        int bar = pt.indexOf('|');
        // A "masculine|feminine" rendering splits at the first bar.
        return bar < 0 ? pt : feminine ? pt.substring(bar + 1) : pt.substring(0, bar);
    }

    private Map<String, String> epithetMap() {
        Map<String, String> m = epithets;
        if (m != null) {
            return m;
        }
        m = new HashMap<>();
        Talk en = Talk.book();
        Talk here = Talk.book(this);
        for (Map.Entry<String, List<String>> e : en.pools().entrySet()) {
            String section = e.getKey();
            if (!section.startsWith("epithets.")) {
                continue;
            }
            List<String> from = e.getValue();
            List<String> to = here.pool(section);
            // the halves of compound epithets are kept apart from whole ones
            String prefix = section.equals("epithets.first") ? "first:"
                    : section.equals("epithets.second") ? "second:" : "";
            // Sections pair by line position; extra lines on the longer side are ignored.
            for (int i = 0; i < Math.min(from.size(), to.size()); i++) {
                // The first rendering of a repeated English line wins.
                m.putIfAbsent(prefix + from.get(i), to.get(i));
            }
        }
        // Published only once built, so a reader sees the whole map or none; two threads may each
        // build one, with the same result.
        epithets = m;
        return m;
    }

    /** A brute's name with its epithet; Portuguese epithets that open with an article follow a comma. */
    public String bruteName(String name, String englishEpithet, Family family) {
        if (englishEpithet == null || englishEpithet.isEmpty()) {
            return name;
        }
        // Witches take the feminine form.
        String e = epithet(englishEpithet, family == Family.WITCHES);
        if (!portuguese()) {
            return name + " " + e;
        }
        // An epithet opening with an article is set off by a comma: "Name, o …".
        boolean article = e.startsWith("o ") || e.startsWith("a ") || e.startsWith("os ") || e.startsWith("as ");
        return name + (article ? ", " : " ") + e;
    }

    public Noun brute(Brute b) {
        // Witches are feminine, every other family masculine.
        return Word.of(bruteName(b.name, b.epithet, b.family), b.family == Family.WITCHES ? 'f' : 'm');
    }

    /** A brute's English reason ("goes for …", "wants …", "trades for …") in this language. */
    public String why(String english) {
        if (english == null || !portuguese()) {
            return english;
        }
        // Prefixes are tried in order; a line matching none is looked up whole.
        for (String[] pre : new String[][] {
                {"goes for ", "why.raid"}, {"wants ", "why.pact"}, {"trades for ", "why.trade"}}) {
            if (english.startsWith(pre[0])) {
                return t(pre[1], factor(english.substring(pre[0].length())));
            }
        }
        return factor(english);
    }

    private String factor(String english) {
        // An exact table entry wins over the "it lacks" pattern.
        String f = raw("factor." + english);
        if (f != null) {
            return f;
        }
        // "X it lacks" renders through the resource term only when X is a Resource title exactly.
        if (english.endsWith(" it lacks")) {
            String r = english.substring(0, english.length() - " it lacks".length());
            for (Resource res : Resource.values()) {
                if (res.title.equals(r)) {
                    return t("factor.lacks", new Msg.Term("res." + res.key()));
                }
            }
        }
        // An unmatched reason stays in English.
        return english;
    }

    // ====================================================================
    // The convenience layer — what call sites actually use
    // ====================================================================

    public String title(Pack p) {
        return packTitle(p.place, p.family).with(this, null);
    }

    /** A pack as a noun in a phrase, carrying its gender ({@code with} supplies the article). */
    public Noun clan(Pack p) {
        return Msg.Clan.of(p);
    }

    /** A brute's full name — name, then epithet. */
    public String name(Brute b) {
        return bruteName(b.name, b.epithet, b.family);
    }

    /** A place's name as it reads in a sentence. */
    public String placeName(String english) {
        return place(english).name();
    }

    public String rank(Rank r) {
        return t("rank." + r.name().toLowerCase(Locale.ROOT));
    }

    public String tier(SettlementTier t) {
        return t("tier.title." + t.key);
    }

    public String tierTitle(SettlementTier t, boolean ruined) {
        // NONE is never shown as ruined.
        return ruined && t != SettlementTier.NONE ? t("tier.ruined", tier(t)) : tier(t);
    }

    public String trait(Trait t) {
        return t("trait." + t.key());
    }

    public String traitText(Trait t) {
        return t("trait." + t.key() + ".text");
    }

    public String family(Family f) {
        return new Msg.Term("family." + f.key()).with(this, null);
    }

    public String resource(Resource r) {
        return new Msg.Term("res." + r.key()).bare(this);
    }

    /** A number as its language writes it: "1.5" is "1,5" in Portuguese. */
    public String num(double v) {
        // Locale.ROOT fixes '.' as the decimal point before the swap; 3 gives "3.0", or "3,0" in
        // Portuguese.
        String s = String.format(Locale.ROOT, "%.1f", v);
        return portuguese() ? s.replace('.', ',') : s;
    }
}
