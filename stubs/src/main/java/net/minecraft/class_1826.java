// Stand-in for Minecraft's SpawnEggItem (intermediary class_1826).
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

/** The spawn egg of an entity type. */
public class class_1826 extends class_1792 {
	private static final Map<class_1299<?>, class_1826> BY_TYPE = new IdentityHashMap<>();

	public class_1826(class_1299<?> type) {
		super(64);
		BY_TYPE.put(type, this);
	}

	/** The spawn egg of a type, or null when it has none. */
	public static class_1826 method_8019(class_1299<?> type) {
		class_7923.bootstrap();
		return BY_TYPE.get(type);
	}
}
