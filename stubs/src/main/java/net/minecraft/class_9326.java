// Stand-in for Minecraft's ComponentChanges (intermediary class_9326).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** Components to set over a component map. */
public final class class_9326 {
	final Map<class_9331<?>, Object> changes;

	private class_9326(Map<class_9331<?>, Object> changes) {
		this.changes = changes;
	}

	public static class_9327 method_57841() {
		return new class_9327();
	}

	/** The map with these changes laid over it. */
	class_9323 apply(class_9323 base) {
		Map<class_9331<?>, Object> out = new LinkedHashMap<>(base.values);
		out.putAll(changes);
		return new class_9323(out);
	}

	/** Collects changes. */
	public static final class class_9327 {
		private final Map<class_9331<?>, Object> changes = new LinkedHashMap<>();

		public <T> class_9327 method_57854(class_9331<T> type, T value) {
			changes.put(type, value);
			return this;
		}

		public class_9326 method_57852() {
			return new class_9326(new LinkedHashMap<>(changes));
		}
	}
}
