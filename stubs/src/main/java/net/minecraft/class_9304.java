// Stand-in for Minecraft's ItemEnchantmentsComponent (intermediary class_9304).
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The enchantments on an item, with their levels. */
public final class class_9304 {
	static final class_9304 EMPTY = new class_9304(Map.of());

	final Map<class_6880<class_1887>, Integer> levels;

	class_9304(Map<class_6880<class_1887>, Integer> levels) {
		this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
	}

	public int method_57541() {
		return levels.size();
	}

	public int method_57536(class_6880<class_1887> enchantment) {
		return levels.getOrDefault(enchantment, 0);
	}

	/** These enchantments with one added, at the higher of the two levels if it was there. */
	class_9304 with(class_6880<class_1887> enchantment, int level) {
		Map<class_6880<class_1887>, Integer> out = new LinkedHashMap<>(levels);
		if (level > 0) out.merge(enchantment, level, Math::max);
		return new class_9304(out);
	}
}
