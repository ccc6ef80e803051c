package io.github.gardadex.bloodfeud.feud;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * One line of the feud, before it is words: the KEY and its translatable pieces — never text.
 *
 * <p>Names, places, epithets and phrases arrive as pieces rather than baked-in words, because
 * grammar happens between pieces: Portuguese joins an article with its preposition and agrees
 * with a noun's gender. Stored lines are ENCODED — a line that starts with the marker carries
 * its key and arguments, and renders in whatever language its reader is in.
 */
public final class Msg {

    /** The marker a stored feud line carries: everything after it is an encoded {@link Msg}. */
    private static final char START = '\u0001';
    private static final char SEP = '\u0002';
    private static final char PART = '\u0003';

    public final String key;
    private final Object[] args;

    private Msg(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static Msg of(String key, Object... args) {
        return new Msg(key, args);
    }

    /** The key of a joined message. */
    public static final String JOIN = "@join";

    /** Several messages rendered one after another, separated by spaces. */
    public static Msg join(Msg... parts) {
        return new Msg(JOIN, parts);
    }

    public String render(Lang lang) {
        if (key.equals(JOIN)) {
            StringBuilder out = new StringBuilder();
            for (Object a : args) {
                if (out.length() > 0) out.append(' ');
                out.append(((Msg) a).render(lang));
            }
            return out.toString();
        }
        Object[] words = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            words[i] = args[i] instanceof Msg m ? m.render(lang) : args[i];
        }
        return lang.t(key, words);
    }

    /** The line in English. */
    public String english() {
        return render(Lang.english());
    }

    /** The English text. */
    @Override
    public String toString() {
        return english();
    }

    /** A stored line, rendered in the viewer's language; a raw line passes through untouched. */
    public static String render(String stored, Lang lang) {
        if (stored == null || stored.isEmpty() || stored.charAt(0) != START) {
            return stored; // a raw line
        }
        try {
            return decode(stored).render(lang);
        } catch (RuntimeException e) {
            return stored.substring(1); // a garbled line stays readable rather than vanishing
        }
    }

    // ------------------------------------------------------------------
    // Stored nouns: a brute's name, a pack's title, a place, a reason, a term
    // ------------------------------------------------------------------

    /** A brute's name and English epithet, rendered through {@link Lang#bruteName}. */
    public record BruteName(String name, String epithet, Family family) implements Lang.Noun {
        public static BruteName of(Brute b) {
            return new BruteName(b.name, b.epithet == null ? "" : b.epithet, b.family);
        }

        @Override
        public String bare(Lang lang) {
            return lang.bruteName(name, epithet, family);
        }

        @Override
        public char gender(Lang lang) {
            return family == Family.WITCHES ? 'f' : 'm';
        }
    }

    /** A pack's title as a noun — family word, articled and contracted. */
    public record Clan(String place, Family family) implements Lang.Noun {
        public static Clan of(Pack p) {
            return new Clan(p.place, p.family);
        }

        @Override
        public String bare(Lang lang) {
            return lang.packTitle(place, family).bare(lang);
        }

        @Override
        public char gender(Lang lang) {
            return lang.packWord(family).g();
        }

        @Override
        public boolean article(Lang lang) {
            return true;
        }
    }

    /** A place named in English — its name, gender and number as the reader's language has them. */
    public record Place(String english) implements Lang.Noun {
        @Override
        public String bare(Lang lang) {
            return lang.place(english).name();
        }

        @Override
        public char gender(Lang lang) {
            return lang.place(english).g();
        }

        @Override
        public boolean plural(Lang lang) {
            return lang.place(english).pl();
        }

        @Override
        public boolean article(Lang lang) {
            return lang.portuguese();
        }
    }

    /** A reason phrase in English, rendered through {@link Lang#why}. */
    public record Why(String english) implements Lang.Noun {
        @Override
        public String bare(Lang lang) {
            return lang.why(english);
        }
    }

    /** A shipped word by its table key — "term." + key, read as "flags word". */
    public record Term(String key) implements Lang.Noun {
        private String[] parts(Lang lang) {
            String v = lang.raw("term." + key);
            if (v == null) return new String[] {"m", key}; // unshipped: masculine, the key itself
            int cut = v.indexOf(' ');
            return cut < 0 ? new String[] {"m", v} : new String[] {v.substring(0, cut), v.substring(cut + 1)};
        }

        @Override
        public String bare(Lang lang) {
            return parts(lang)[1];
        }

        @Override
        public char gender(Lang lang) {
            return parts(lang)[0].charAt(0);
        }

        @Override
        public boolean plural(Lang lang) {
            return parts(lang)[0].indexOf('p') > 0; // mp/fp — plural
        }

        @Override
        public boolean article(Lang lang) {
            return parts(lang)[0].indexOf('a') > 0; // ma/fa — takes an article
        }
    }

    // ------------------------------------------------------------------
    // Storage: encode to a marked string, decode back to a Msg
    // ------------------------------------------------------------------

    public String encode() {
        StringBuilder out = new StringBuilder().append(START).append(key);
        for (Object a : args) {
            out.append(SEP).append(encodeArg(a));
        }
        return out.toString();
    }

    private static String encodeArg(Object a) {
        if (a instanceof BruteName b) {
            return "b:" + b.name + PART + b.epithet + PART + b.family.key();
        }
        if (a instanceof Clan c) {
            return "c:" + c.place + PART + c.family.key();
        }
        if (a instanceof Place p) {
            return "l:" + p.english;
        }
        if (a instanceof Term t) {
            return "t:" + t.key;
        }
        if (a instanceof Why w) {
            return "w:" + w.english;
        }
        if (a instanceof Msg m) {
            return "m:" + Base64.getUrlEncoder().encodeToString(m.encode().getBytes(StandardCharsets.UTF_8));
        }
        if (a instanceof Integer || a instanceof Long) {
            return "n:" + a;
        }
        return "s:" + a;
    }

    public static Msg decode(String stored) {
        String[] parts = stored.substring(1).split(String.valueOf(SEP), -1);
        List<Object> args = new ArrayList<>();
        for (int i = 1; i < parts.length; i++) {
            args.add(decodeArg(parts[i]));
        }
        return new Msg(parts[0], args.toArray());
    }

    private static Object decodeArg(String s) {
        String body = s.substring(2);
        String[] f = body.split(String.valueOf(PART), -1);
        return switch (s.charAt(0)) {
            case 'b' -> new BruteName(f[0], f[1], family(f[2]));
            case 'c' -> new Clan(f[0], family(f[1]));
            case 'l' -> new Place(body);
            case 't' -> new Term(body);
            case 'w' -> new Why(body);
            case 'm' -> decode(new String(Base64.getUrlDecoder().decode(body), StandardCharsets.UTF_8));
            case 'n' -> Long.parseLong(body);
            default -> body;
        };
    }

    private static Family family(String key) {
        Family f = Family.byKey(key);
        return f == null ? Family.ROTTEN : f;
    }
}
