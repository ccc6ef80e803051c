// Stand-in for Minecraft 1.21.1's Brain (class_4095): what a mob remembers, by kind of memory.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** A mob's memories. */
public class class_4095 {
	private final Map<class_4140<?>, Object> memories = new HashMap<>();

	/** remember */
	public <U> void method_18878(class_4140<U> type, U value) {
		if (value == null) memories.remove(type);
		else memories.put(type, value);
	}

	/** forget */
	public <U> void method_18875(class_4140<U> type) {
		memories.remove(type);
	}

	/** The remembered value, or null. */
	@SuppressWarnings("unchecked")
	public <U> U get(class_4140<U> type) {
		return (U) memories.get(type);
	}
}
