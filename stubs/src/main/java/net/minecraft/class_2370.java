// Stand-in for Minecraft's SimpleRegistry (intermediary class_2370).
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/** A registry kept in insertion order. */
public class class_2370<T> implements class_2378<T> {
	private final class_5321<? extends class_2378<T>> key;
	private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
	private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();

	public class_2370(class_5321<? extends class_2378<T>> key) {
		this.key = key;
	}

	void add(class_5321<T> entryKey, T value) {
		// A value already present under another id is accepted here, and the by-value map then
		// points at the new entry, unlike the game, which throws for a duplicate value as well as
		// a duplicate id.
		if (byId.containsKey(entryKey.method_29177())) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
		class_6880.class_6883<T> entry = new class_6880.class_6883<>(entryKey, value);
		byId.put(entryKey.method_29177(), entry);
		byValue.put(value, entry);
	}

	@Override
	public class_5321<? extends class_2378<T>> method_30517() {
		return key;
	}

	@Override
	public class_2960 method_10221(T value) {
		return idOf(value);
	}

	@Override
	public T method_10223(class_2960 id) {
		return id == null ? null : valueOf(id);
	}

	@Override
	public Optional<class_6880.class_6883<T>> method_40264(class_5321<T> entryKey) {
		return Optional.ofNullable(byId.get(entryKey.method_29177())).filter(e -> e.method_40237().equals(entryKey));
	}

	@Override
	public Set<class_5321<T>> method_42021() {
		return byId.values().stream().map(class_6880.class_6883::method_40237).collect(Collectors.toUnmodifiableSet());
	}

	@Override
	public class_6880<T> method_47983(T value) {
		class_6880.class_6883<T> e = byValue.get(value);
		if (e == null) throw new IllegalStateException("Trying to access unbound value '" + value + "' from registry " + key);
		return e;
	}

	/** The id of a value, or null, without the defaulted registries' bootstrap and default. */
	class_2960 idOf(T value) {
		class_6880.class_6883<T> e = byValue.get(value);
		return e == null ? null : e.method_40237().method_29177();
	}

	/** The value of an id, or null, without the defaulted registries' bootstrap and default. */
	T valueOf(class_2960 id) {
		class_6880.class_6883<T> e = byId.get(id);
		return e == null ? null : e.comp_349();
	}

	/** The values in registration order, without the defaulted registries' bootstrap. */
	Iterable<T> values() {
		return () -> byId.values().stream().map(class_6880.class_6883::comp_349).iterator();
	}

	@Override
	public Iterator<T> iterator() {
		return byId.values().stream().map(class_6880.class_6883::comp_349).iterator();
	}

	@Override
	public String toString() {
		return "Registry[" + key + "]";
	}
}
