package io.github.gardadex.bloodfeud.feud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The conversation book: named pools of lines, loaded per language (see {@link Lang}).
 * Lines carry {@code {slot}}s that callers fill with words.
 */
public final class Talk {
    /**
     * Slot names are lowercase letters and underscores only. Any other braces stay as plain text.
     */
    private static final Pattern BLANK = Pattern.compile("\\{([a-z_]+)}");
    private static final int MEMORY = 48; // lines remembered per speaker, so it rarely repeats itself

    private static Talk book;

    /** section name → its lines. */
    private final Map<String, List<String>> pools;
    /** Per speaker, the most recently used lines. */
    private final Map<UUID, Deque<String>> said = new HashMap<>();

    Talk(Map<String, List<String>> pools) {
        this.pools = pools;
    }

    private static final Map<String, Talk> BOOKS = new ConcurrentHashMap<>();

    /** The conversation book for a player's language (its {@code lines_<code>.txt}) when it is
     *  Portuguese, falling back to the default book otherwise or when that file is missing. */
    public static Talk book(Lang lang) {
        // Only Portuguese gets its own file; every other language reads the default book.
        if (lang == null || !lang.portuguese()) return book();
        // The result is cached per code. A missing file caches the default book under that code,
        // so the file is not looked for again.
        return BOOKS.computeIfAbsent(lang.code, code -> {
            try (var in = Talk.class.getResourceAsStream("/bloodfeud/lines_" + code + ".txt")) {
                return in == null ? book() : new Talk(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            } catch (IOException e) {
                return book();
            }
        });
    }

    /** The default conversation book: {@code lines.txt}, cached after first use. */
    public static synchronized Talk book() {
        if (book == null) {
            try (InputStream in = Talk.class.getResourceAsStream("/bloodfeud/lines.txt")) {
                // A missing resource yields an empty book, so every line() call returns null.
                book = new Talk(in == null ? Map.of() : parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            } catch (IOException e) {
                book = new Talk(Map.of());
            }
        }
        return book;
    }

    /**
     * Sections start at "[name]". Blank lines and "#" lines are skipped, and lines before the
     * first header are dropped. A repeated header appends to the same pool.
     */
    static Map<String, List<String>> parse(String text) {
        Map<String, List<String>> pools = new LinkedHashMap<>();
        List<String> current = null;
        try (BufferedReader reader = new BufferedReader(new StringReader(text))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("[") && line.endsWith("]")) {
                    current = pools.computeIfAbsent(line.substring(1, line.length() - 1), k -> new ArrayList<>());
                } else if (current != null) {
                    current.add(line);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return pools;
    }

    /** The lines in one pool — empty if the book has no such section. */
    public List<String> pool(String section) {
        return pools.getOrDefault(section, List.of());
    }

    /** Total lines in the book. */
    public int size() {
        int total = 0;
        for (List<String> p : pools.values()) total += p.size();
        return total;
    }

    /** Every parsed section. */
    public Map<String, List<String>> pools() {
        return pools;
    }

    /**
     * A line drawn at random from the given pools whose slots {@code words} can all fill,
     * preferring lines that are not among the speaker's last {@link #MEMORY} lines.
     *
     * @return the filled line, or null if nothing in those pools can be said in this context
     */
    public String line(Random random, UUID speaker, Map<String, String> words, String... sections) {
        List<String> usable = new ArrayList<>();
        // A line found in two requested sections, or twice in one, is added twice and so is twice
        // as likely to be picked.
        for (String s : sections) for (String l : pool(s)) if (fillable(l, words)) usable.add(l);
        if (usable.isEmpty()) return null;

        // With no speaker, a throwaway deque is used and nothing is remembered.
        Deque<String> recent = speaker == null ? new ArrayDeque<>()
                : said.computeIfAbsent(speaker, k -> new ArrayDeque<>());
        List<String> fresh = new ArrayList<>(usable);
        // Removal is by text, so matching text from any section counts as already said.
        fresh.removeAll(recent);
        // When every usable line is recent, the pick falls back to all of them.
        String pick = (fresh.isEmpty() ? usable : fresh).get(random.nextInt(fresh.isEmpty() ? usable.size() : fresh.size()));

        if (speaker != null) {
            // Removing first moves a repeated line to the newest end, and trimming drops the
            // oldest.
            recent.remove(pick);
            recent.addLast(pick);
            while (recent.size() > MEMORY) recent.removeFirst();
        }
        // The unfilled template is what is remembered, so the same template with other words still
        // counts as a repeat.
        return fill(pick, words);
    }

    /** Forget a speaker's recollection of what it has said. */
    public void forget(UUID speaker) {
        said.remove(speaker);
    }

    /** True when every {slot} in the line has a word to fill it. */
    static boolean fillable(String line, Map<String, String> words) {
        Matcher m = BLANK.matcher(line);
        while (m.find()) {
            String word = words.get(m.group(1));
            // An empty word counts as missing. fill relies on this, since it reads the word's
            // first character and assumes every slot has a word.
            if (word == null || word.isEmpty()) return false;
        }
        return true;
    }

    /** Fills {slots} from the words, capitalising a slot that opens the line or a sentence. */
    static String fill(String line, Map<String, String> words) {
        Matcher m = BLANK.matcher(line);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String word = words.get(m.group(1));
            // A slot is capitalised at the start of the line or after ". ", "! " or "? " with
            // exactly one space. For example, "wolf" becomes "Wolf".
            if (m.start() == 0
                    || line.charAt(m.start() - 1) == ' ' && m.start() >= 2 && ".!?".indexOf(line.charAt(m.start() - 2)) >= 0) {
                word = Character.toUpperCase(word.charAt(0)) + word.substring(1);
            }
            // quoteReplacement keeps "$" and "\" in a word literal.
            m.appendReplacement(out, Matcher.quoteReplacement(word));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** Numbers up to twelve, in words. */
    private static final String[] SMALL = {"no", "one", "two", "three", "four", "five", "six",
            "seven", "eight", "nine", "ten", "eleven", "twelve"};

    public static String count(int n) {
        // Zero reads as "no". Negatives and numbers above twelve stay as digits.
        return n >= 0 && n < SMALL.length ? SMALL[n] : Integer.toString(n);
    }

    /** A day count for people: "a day", "two days", "a long time" past sixty; null for none. */
    public static String days(long days) {
        if (days <= 0) return null;
        if (days == 1) return "a day";
        if (days > 60) return "a long time";
        // From 2 to 60 days. Past twelve the number is in digits, as in "13 days".
        return count((int) days) + " days";
    }
}
