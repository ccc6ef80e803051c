package io.github.gardadex.bloodfeud.feud;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Name generator for brutes.
 *
 * Given names are either a FIRST stem with an optional LAST ending, or a
 * syllable build (onset + vowel + coda + optional tail).
 *
 * Epithets come from the {@link Talk} book ("epithets.*"); assembled
 * first-second pairs fill in when the book's pools are passed over or taken.
 */
public final class Names {
    private Names() {}

    /**
     * Stems for the one-in-three stem draws, and the base of the numbered fallback name, so this
     * array must never be empty.
     */
    private static final String[] FIRST = {
            "Grak", "Mol", "Durz", "Skeg", "Bram", "Vosk", "Thul", "Kreb", "Ozz", "Rusk",
            "Gorm", "Nib", "Hask", "Ulg", "Zab", "Prug", "Feld", "Krot", "Mard", "Shug",
            "Brisk", "Dolt", "Fen", "Grub", "Hob", "Jask", "Klem", "Lurk", "Murt", "Nog",
            "Pell", "Quill", "Rattle", "Snag", "Tusk", "Vell", "Wort", "Yorl", "Clod", "Dreg",
            "Flint", "Grist", "Husk", "Knob", "Lump", "Moss", "Pock", "Scab", "Slag", "Thorn"
    };

    /**
     * Four of the twenty entries are empty, so one stem draw in five stays a bare stem such as
     * "Grak".
     */
    private static final String[] LAST = {
            "", "", "", "", // plain single names stay most common
            "ok", "ug", "ash", "rik", "bo", "nar", "gul", "et", "ard", "wick", "en", "o", "le", "y", "um", "ith"
    };

    // Syllable pieces for built names.
    private static final String[] ONSET = {
            "B", "Br", "D", "Dr", "G", "Gr", "Gl", "H", "K", "Kr", "Kl", "M", "N",
            "Sk", "Sn", "Sp", "Str", "Th", "Thr", "V", "Z", "R", "P", "Pr", "Tr", "J", "Y", "W", "Wr",
            "Gh", "Bl", "Fl", "Sc", "Ch", "Sl"
    };
    private static final String[] VOWEL = {"a", "o", "u", "i", "e", "a", "o", "u", "oo"};
    private static final String[] CODA = {"k", "g", "sk", "rk", "rg", "zz", "b", "m", "n", "rn", "mp", "nd", "st", "th", "x", "lg", "rt", "sh", "d", "gg", "tch", "lk", "rb", "z"};
    /** Weighted toward empty so short plain names stay most common. */
    private static final String[] TAIL = {"", "", "", "", "ok", "ug", "ash", "rik", "bo", "nar", "gul", "et", "ard", "wick", "en", "o", "le", "y", "um", "ith", "ax", "ur", "isk", "og", "ma", "da", "rot", "mor", "zug"};

    /** Generated names containing any of these are re-rolled. */
    private static final Pattern RUDE = Pattern.compile(
            "(?i)shit|fuck|cunt|dick|cock|nig|fag|slut|whor|rape|twat|tit|cum|"
                    + "jizz|porn|nazi|kkk|piss|wank|bitch|spic|kike|coon|homo|gay|"
                    + "anal|anus|sex|poo|butt|ass");

    /**
     * A name not already in {@code taken}. One draw in three is a FIRST stem
     * with a LAST ending, the rest are syllable builds. Names that are too
     * short or long, taken or rude re-roll up to 80 times; after that a FIRST
     * stem with a number is returned.
     */
    public static String given(Random r, Set<String> taken) {
        // Up to 80 draws are tried before the numbered fallback.
        for (int i = 0; i < 80; i++) {
            String n = r.nextInt(3) == 0
                    ? FIRST[r.nextInt(FIRST.length)] + LAST[r.nextInt(LAST.length)]
                    : made(r);
            // A build can reach 12 letters ("Str" + "oo" + "tch" + "wick"), so the 10-letter cap
            // does reject some builds. RUDE uses find(), so a banned fragment anywhere in the name
            // rejects it, in any case.
            if (n.length() >= 3 && n.length() <= 10 && !taken.contains(n) && !RUDE.matcher(n).find()) return n;
        }
        // This fallback skips the taken and rude checks; with 11 names taken it yields a stem plus
        // "12".
        return FIRST[r.nextInt(FIRST.length)] + (taken.size() + 1);
    }

    /** Onset + vowel + coda + tail build, capitalised. */
    static String made(Random r) {
        String n = ONSET[r.nextInt(ONSET.length)] + VOWEL[r.nextInt(VOWEL.length)] + CODA[r.nextInt(CODA.length)];
        n += TAIL[r.nextInt(TAIL.length)];
        // The onset is never empty, so substring(0, 1) is safe. Lower-casing the rest keeps
        // multi-letter onsets such as "Str" as "Str".
        return n.substring(0, 1).toUpperCase(Locale.ROOT) + n.substring(1).toLowerCase(Locale.ROOT);
    }

    /** A fresh epithet for a brute of the given entity type and death cause. */
    public static String epithet(Random r, String family, DeathCause cause) {
        return epithet(r, family, cause, Set.of());
    }

    /**
     * As {@link #epithet(Random, String, DeathCause)}, steering clear of
     * {@code taken}. Tries by-cause, by-type, general, an assembled pair, then
     * falls back to the general, type and cause pools, and finally reuses any
     * general epithet.
     */
    public static String epithet(Random r, String family, DeathCause cause, Set<String> taken) {
        // Each tier passes on a random roll even when its pool has entries: cause 2 in 3, family 1
        // in 3, general 3 in 4.
        Talk t = Talk.book();

        // Cause epithet
        List<String> byCause = free(cause == null ? List.of() : t.pool("epithets." + cause.key()), taken);
        if (!byCause.isEmpty() && r.nextInt(3) < 2) return pick(r, byCause);

        // Entity-type epithet
        List<String> byFamily = free(t.pool("epithets." + family), taken);
        if (!byFamily.isEmpty() && r.nextInt(3) == 0) return pick(r, byFamily);

        // General epithet
        List<String> general = free(t.pool("epithets.general"), taken);
        if (!general.isEmpty() && r.nextInt(4) > 0) return pick(r, general);

        // A new assembled epithet
        String made = made(r, taken);
        // Null when the first or second pool is empty, or when 40 tries all hit taken names.
        if (made != null) return made;

        // Any free entry left in the general, type or cause pools.
        if (!general.isEmpty()) return pick(r, general);
        for (String pool : List.of("epithets." + family, cause == null ? "" : "epithets." + cause.key())) {
            List<String> bag = free(t.pool(pool), taken);
            if (!bag.isEmpty()) return pick(r, bag);
        }

        // Everything is taken: reuse a general epithet, or none is configured at all.
        List<String> anything = t.pool("epithets.general");
        // "the Nameless" only appears when no general epithets are configured; otherwise a general
        // epithet may repeat a taken one.
        return anything.isEmpty() ? "the Nameless" : pick(r, anything);
    }

    /** An epithet for the scar from the book, else the scar's own epithet, or null if that is taken. */
    public static String scarEpithet(Random r, Scar scar, Set<String> taken) {
        List<String> bag = free(Talk.book().pool("epithets.scar." + scar.key()), taken);
        // Returns null when the book has no free entry and the scar's own epithet is already
        // taken.
        if (bag.isEmpty()) return taken.contains(scar.epithet) ? null : scar.epithet;
        return pick(r, bag);
    }

    private static String made(Random r, Set<String> taken) {
        List<String> a = Talk.book().pool("epithets.first");
        List<String> b = Talk.book().pool("epithets.second");
        if (a.isEmpty() || b.isEmpty()) return null;
        // Collisions are rerolled at most 40 times; the same pair may be drawn again.
        for (int i = 0; i < 40; i++) {
            String e = pick(r, a) + "-" + pick(r, b);
            if (!taken.contains(e)) return e;
        }
        return null;
    }

    /** The pool without the entries in {@code taken}. */
    private static List<String> free(List<String> pool, Set<String> taken) {
        // With nothing taken, the pool itself is returned uncopied; callers here only read it.
        if (taken.isEmpty()) return pool;
        List<String> out = new ArrayList<>(pool.size());
        for (String e : pool) if (!taken.contains(e)) out.add(e);
        return out;
    }

    private static String pick(Random r, List<String> from) {
        // The list must not be empty: nextInt(0) throws IllegalArgumentException. Every caller
        // checks first.
        return from.get(r.nextInt(from.size()));
    }
}
