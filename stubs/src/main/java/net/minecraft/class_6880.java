// Stand-in for Minecraft's RegistryEntry (intermediary class_6880): a value held by a registry.
package net.minecraft;

import java.util.Optional;

/** A registered value, known by its key. */
public interface class_6880<T> {
	T comp_349();

	boolean method_40220(class_6862<T> tag);

	boolean method_40225(class_5321<T> key);

	Optional<class_5321<T>> method_40230();

	boolean method_55838(class_6880<T> other);

	/** The entry of a value registered under a key. */
	final class class_6883<T> implements class_6880<T> {
		private final class_5321<T> key;
		private final T value;

		public class_6883(class_5321<T> key, T value) {
			this.key = key;
			this.value = value;
		}

		public class_5321<T> method_40237() {
			return key;
		}

		@Override
		public T comp_349() {
			return value;
		}

		/** True when the tag is of this entry's registry and its files list this entry. */
		@Override
		public boolean method_40220(class_6862<T> tag) {
			return tag.registryId().equals(key.method_41185()) && tag.contains(key.method_29177());
		}

		@Override
		public boolean method_40225(class_5321<T> other) {
			return key.equals(other);
		}

		@Override
		public Optional<class_5321<T>> method_40230() {
			return Optional.of(key);
		}

		@Override
		public boolean method_55838(class_6880<T> other) {
			return other == this || other.method_40230().map(key::equals).orElse(false);
		}

		@Override
		public String toString() {
			return "Reference{" + key + "=" + value + "}";
		}
	}
}
