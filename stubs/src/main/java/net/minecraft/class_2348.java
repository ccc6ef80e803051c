// Stand-in for Minecraft's SimpleDefaultedRegistry (intermediary class_2348).
package net.minecraft;

/**
 * A simple registry with a default id, used for unknown ids and values. Reading it first
 * registers the game's blocks, items and entity types.
 */
public class class_2348<T> extends class_2370<T> implements class_7922<T> {
	private final class_2960 defaultId;

	public class_2348(String defaultId, class_5321<? extends class_2378<T>> key) {
		super(key);
		this.defaultId = class_2960.method_60654(defaultId);
	}

	@Override
	public class_2960 method_10221(T value) {
		class_7923.bootstrap();
		class_2960 id = super.method_10221(value);
		return id == null ? defaultId : id;
	}

	@Override
	public T method_10223(class_2960 id) {
		class_7923.bootstrap();
		T value = super.method_10223(id);
		return value == null ? super.method_10223(defaultId) : value;
	}

	@Override
	public java.util.Optional<class_6880.class_6883<T>> method_40264(class_5321<T> key) {
		class_7923.bootstrap();
		return super.method_40264(key);
	}

	@Override
	public java.util.Set<class_5321<T>> method_42021() {
		class_7923.bootstrap();
		return super.method_42021();
	}

	@Override
	public class_6880<T> method_47983(T value) {
		class_7923.bootstrap();
		return super.method_47983(value);
	}

	@Override
	public java.util.Iterator<T> iterator() {
		class_7923.bootstrap();
		return super.iterator();
	}
}
