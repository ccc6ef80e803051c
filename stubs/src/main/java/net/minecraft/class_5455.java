// Stand-in for Minecraft's DynamicRegistryManager (intermediary class_5455): the registries a world reads.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * The registries loaded with a world. The stand-in has one set, {@link #BUILTIN}, shared by every
 * world: enchantments and armour trims come filled; biomes and damage types are registered by the
 * world side; any other key gives an empty registry to fill.
 */
public interface class_5455 extends class_7225.class_7874 {
	class_5455 BUILTIN = new Builtin();

	<E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key);

	/** The stand-in's one set of registries. */
	final class Builtin implements class_5455 {
		private final Map<class_5321<?>, class_2370<?>> registries = new ConcurrentHashMap<>();

		private Builtin() {
			fill(class_7924.field_41265, class_1893.ALL, k -> new class_1887(k.method_29177()));
			fill(class_7924.field_42083, class_8055.ALL, k -> new class_8054(k.method_29177().method_12832()));
			fill(class_7924.field_42082, class_8056.ALL, k -> new class_8056(k.method_29177().method_12832()));
		}

		private <T> void fill(class_5321<class_2378<T>> key, Iterable<class_5321<T>> keys, Function<class_5321<T>, T> make) {
			class_2370<T> r = new class_2370<>(key);
			for (class_5321<T> k : keys) r.add(k, make.apply(k));
			registries.put(key, r);
		}

		@Override
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
			return (class_2378<E>) registries.computeIfAbsent(key, k -> new class_2370(k));
		}
	}
}
