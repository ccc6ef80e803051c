// Stand-in for Minecraft's TagKey (intermediary class_6862): a named set of registry entries.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A tag of one registry. Its members come from the tag files on the classpath,
 * {@code data/<namespace>/tags/<registry path>/<path>.json}, merged across every file of that
 * name; a value {@code #ns:other} includes another tag.
 */
public final class class_6862<T> {
	private static final Map<class_6862<?>, Set<class_2960>> MEMBERS = new ConcurrentHashMap<>();

	private final class_5321<? extends class_2378<T>> registry;
	private final class_2960 id;

	private class_6862(class_5321<? extends class_2378<T>> registry, class_2960 id) {
		this.registry = registry;
		this.id = id;
	}

	public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
		return new class_6862<>(registry, id);
	}

	/** The id of the registry whose entries this tag holds. */
	class_2960 registryId() {
		return registry.method_29177();
	}

	/** True when the entry with this id is in the tag. */
	boolean contains(class_2960 entry) {
		return MEMBERS.computeIfAbsent(this, t -> Collections.unmodifiableSet(t.load())).contains(entry);
	}

	private Set<class_2960> load() {
		Set<class_2960> out = new HashSet<>();
		Set<class_2960> seen = new HashSet<>();
		Deque<class_2960> tags = new ArrayDeque<>();
		tags.add(id);
		while (!tags.isEmpty()) {
			class_2960 tag = tags.poll();
			if (!seen.add(tag)) continue;
			String file = "data/" + tag.method_12836() + "/tags/" + registry.method_29177().method_12832() + "/" + tag.method_12832() + ".json";
			for (JsonObject json : files(file)) {
				for (JsonElement v : json.getAsJsonArray("values")) {
					String s = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
					if (s.startsWith("#")) tags.add(class_2960.method_60654(s.substring(1)));
					else out.add(class_2960.method_60654(s));
				}
			}
		}
		return out;
	}

	private static Iterable<JsonObject> files(String name) {
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			Enumeration<URL> urls = (loader != null ? loader : class_6862.class.getClassLoader()).getResources(name);
			List<JsonObject> out = new ArrayList<>();
			while (urls.hasMoreElements()) {
				try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
					out.add(JsonParser.parseReader(r).getAsJsonObject());
				}
			}
			return out;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_6862<?> t && t.registry.equals(registry) && t.id.equals(id);
	}

	@Override
	public int hashCode() {
		return 31 * registry.hashCode() + id.hashCode();
	}

	@Override
	public String toString() {
		return "TagKey[" + registry.method_29177() + " / " + id + "]";
	}
}
