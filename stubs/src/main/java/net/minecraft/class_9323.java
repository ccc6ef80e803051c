// Stand-in for Minecraft's ComponentMap (intermediary class_9323).
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A fixed set of components by type. */
public final class class_9323 implements class_9322 {
	static final class_9323 EMPTY = new class_9323(Map.of());

	final Map<class_9331<?>, Object> values;

	class_9323(Map<class_9331<?>, Object> values) {
		this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T method_57824(class_9331<? extends T> type) {
		return (T) values.get(type);
	}
}
