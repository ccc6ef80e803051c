// Stand-in for Minecraft's Registry (intermediary class_2378).
package net.minecraft;

import java.util.Optional;
import java.util.Set;

/** Values by id and ids by value, each value with its registry entry. */
public interface class_2378<T> extends Iterable<T> {
	/** The key of this registry. */
	class_5321<? extends class_2378<T>> method_30517();

	/** The id of a registered value, or null (a defaulted registry gives its default id). */
	class_2960 method_10221(T value);

	/** The value registered under an id, or null (a defaulted registry gives its default). */
	T method_10223(class_2960 id);

	Optional<class_6880.class_6883<T>> method_40264(class_5321<T> key);

	Set<class_5321<T>> method_42021();

	/** The entry of a registered value. */
	class_6880<T> method_47983(T value);

	static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
		return method_39197(registry, class_5321.method_29179(registry.method_30517(), id), value);
	}

	static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T value) {
		((class_2370<V>) registry).add(key, value);
		return value;
	}
}
