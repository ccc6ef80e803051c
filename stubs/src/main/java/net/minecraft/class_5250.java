// Stand-in for Minecraft's MutableText (intermediary class_5250).
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

/**
 * Text that can be styled and added to: a literal string, or a translation key resolved through
 * {@code assets/<namespace>/lang/en_us.json} on the classpath.
 */
public class class_5250 implements class_2561 {
	private static final Map<String, Map<String, String>> LANG = new ConcurrentHashMap<>();

	private final String literal;
	private final String key;
	private final Object[] args;
	private final List<class_2561> siblings = new ArrayList<>();
	private class_2583 style = class_2583.field_24360;

	class_5250(String literal, String key, Object[] args) {
		this.literal = literal;
		this.key = key;
		this.args = args;
	}

	public class_5250 method_10852(class_2561 text) {
		siblings.add(text);
		return this;
	}

	public class_5250 method_27693(String string) {
		return method_10852(class_2561.method_43470(string));
	}

	public class_5250 method_10862(class_2583 style) {
		this.style = style;
		return this;
	}

	public class_5250 method_27694(UnaryOperator<class_2583> styler) {
		return method_10862(styler.apply(style));
	}

	/** Sets what {@code override} sets, and keeps the rest of this text's style. */
	public class_5250 method_27696(class_2583 override) {
		return method_10862(override.method_27702(style));
	}

	public class_5250 method_27692(class_124 formatting) {
		return method_10862(style.method_27706(formatting));
	}

	public class_5250 method_27695(class_124... formattings) {
		for (class_124 f : formattings) method_27692(f);
		return this;
	}

	@Override
	public class_5250 method_27661() {
		class_5250 copy = new class_5250(literal, key, args);
		copy.siblings.addAll(siblings);
		copy.style = style;
		return copy;
	}

	@Override
	public <T> Optional<T> method_27658(class_5348.class_5246<T> visitor, class_2583 parent) {
		class_2583 own = style.method_27702(parent);
		Optional<T> result = literal != null ? visitor.method_27660(own, literal) : visitTranslated(visitor, own);
		for (int i = 0; result.isEmpty() && i < siblings.size(); i++) result = siblings.get(i).method_27658(visitor, own);
		return result;
	}

	private <T> Optional<T> visitTranslated(class_5348.class_5246<T> visitor, class_2583 own) {
		String format = translate(key);
		int next = 0;
		StringBuilder plain = new StringBuilder();
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			if (c != '%' || i + 1 >= format.length()) {
				plain.append(c);
				continue;
			}
			int end = i + 1;
			int arg = -1;
			while (end < format.length() && Character.isDigit(format.charAt(end))) end++;
			if (end > i + 1 && end + 1 < format.length() && format.charAt(end) == '$' && format.charAt(end + 1) == 's') {
				arg = Integer.parseInt(format.substring(i + 1, end)) - 1;
				end += 2;
			} else if (format.charAt(i + 1) == 's') {
				arg = next++;
				end = i + 2;
			} else if (format.charAt(i + 1) == '%') {
				plain.append('%');
				i++;
				continue;
			} else {
				plain.append(c);
				continue;
			}
			Optional<T> r = visitor.method_27660(own, plain.toString());
			if (r.isPresent()) return r;
			plain.setLength(0);
			Object a = arg >= 0 && arg < args.length ? args[arg] : "";
			r = a instanceof class_2561 t ? t.method_27658(visitor, own) : visitor.method_27660(own, String.valueOf(a));
			if (r.isPresent()) return r;
			i = end - 1;
		}
		return visitor.method_27660(own, plain.toString());
	}

	/** The line of the English language files for a key, or the key itself. */
	static String translate(String key) {
		// Looks the key up in the en_us.json of minecraft and then of each dot-separated part of
		// the key, taking the first hit. Minecraft instead reads one loaded Language map for the
		// game's current language.
		List<String> namespaces = new ArrayList<>(List.of("minecraft"));
		for (String part : key.split("\\.")) if (!namespaces.contains(part)) namespaces.add(part);
		for (String ns : namespaces) {
			String line = LANG.computeIfAbsent(ns, class_5250::load).get(key);
			if (line != null) return line;
		}
		return key;
	}

	private static Map<String, String> load(String namespace) {
		Map<String, String> lines = new HashMap<>();
		if (!namespace.matches("[a-z0-9_.-]+")) return lines;
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			Enumeration<URL> urls = (loader != null ? loader : class_5250.class.getClassLoader())
					.getResources("assets/" + namespace + "/lang/en_us.json");
			while (urls.hasMoreElements()) {
				try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
					JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
					json.entrySet().forEach(e -> lines.put(e.getKey(), e.getValue().getAsString()));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return lines;
	}

	/** The text as NBT, as item components keep it: content, style and siblings. */
	static class_2487 toNbt(class_2561 text) {
		class_2487 out = new class_2487();
		class_5250 t = (class_5250) text;
		if (t.literal != null) out.method_10582("text", t.literal);
		else {
			out.method_10582("translate", t.key);
			class_2499 with = new class_2499();
			for (Object a : t.args) with.add(toNbt(a instanceof class_2561 at ? at : class_2561.method_43470(String.valueOf(a))));
			if (!with.isEmpty()) out.method_10566("with", with);
		}
		class_2583 s = t.style;
		// This stub stores color as an int. Minecraft's text serialization writes a color as a
		// name or a #RRGGBB string.
		if (s.color != null) out.method_10569("color", s.color);
		if (s.bold != null) out.method_10556("bold", s.bold);
		if (s.italic != null) out.method_10556("italic", s.italic);
		if (s.underlined != null) out.method_10556("underlined", s.underlined);
		// Click and hover are flat keys in this stub: click and clickValue, plus hover, which
		// holds text only. Minecraft 1.21.1 nests them as clickEvent and hoverEvent objects and
		// also keeps item and entity hovers.
		if (s.click != null) {
			out.method_10582("click", s.click.action.name());
			out.method_10582("clickValue", s.click.value);
		}
		if (s.hover != null && s.hover.value instanceof class_2561 h) out.method_10566("hover", toNbt(h));
		if (!t.siblings.isEmpty()) {
			class_2499 extra = new class_2499();
			for (class_2561 sib : t.siblings) extra.add(toNbt(sib));
			out.method_10566("extra", extra);
		}
		return out;
	}

	/** Text read back from {@link #toNbt}. */
	static class_5250 fromNbt(class_2487 nbt) {
		class_5250 t;
		if (nbt.method_10545("translate")) {
			List<Object> args = new ArrayList<>();
			for (class_2520 a : nbt.method_10554("with", 10)) args.add(fromNbt((class_2487) a));
			t = class_2561.method_43469(nbt.method_10558("translate"), args.toArray());
		} else t = class_2561.method_43470(nbt.method_10558("text"));
		class_2583 s = class_2583.field_24360;
		if (nbt.method_10545("color")) s = s.method_36139(nbt.method_10550("color"));
		if (nbt.method_10545("bold")) s = s.method_10982(nbt.method_10577("bold"));
		if (nbt.method_10545("italic")) s = s.method_10978(nbt.method_10577("italic"));
		if (nbt.method_10545("underlined")) s = s.method_30938(nbt.method_10577("underlined"));
		if (nbt.method_10545("click"))
			s = s.method_10958(new class_2558(class_2558.class_2559.valueOf(nbt.method_10558("click")), nbt.method_10558("clickValue")));
		if (nbt.method_10545("hover"))
			s = s.method_10949(new class_2568(class_2568.class_5247.field_24342, fromNbt(nbt.method_10562("hover"))));
		t.method_10862(s);
		for (class_2520 e : nbt.method_10554("extra", 10)) t.method_10852(fromNbt((class_2487) e));
		return t;
	}

	@Override
	public String toString() {
		// This stub returns the plain string. Minecraft's MutableText.toString gives a debug form
		// listing content, style and siblings.
		return getString();
	}
}
