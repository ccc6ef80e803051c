// Stand-in for Minecraft 1.21.1's GameRules (class_1928): the world's rule switches, such as keepInventory.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** The boolean game rules the mod reads, with vanilla's defaults. */
public class class_1928 {
	/** DO_MOB_GRIEFING */
	public static final class_4313 field_19388 = new class_4313("mobGriefing", true);
	/** KEEP_INVENTORY */
	public static final class_4313 field_19389 = new class_4313("keepInventory", false);

	private final Map<class_4313, Boolean> values = new HashMap<>();

	/** getBoolean */
	public boolean method_8355(class_4313 key) {
		return values.getOrDefault(key, key.fallback);
	}

	public void set(class_4313 key, boolean value) {
		values.put(key, value);
	}

	/** The rule with that name, or null. */
	public static class_4313 byName(String name) {
		for (class_4313 key : new class_4313[] {field_19388, field_19389}) {
			if (key.name.equals(name)) return key;
		}
		return null;
	}

	/** Key: a rule, known by name. */
	public static final class class_4313 {
		public final String name;
		final boolean fallback;

		class_4313(String name, boolean fallback) {
			this.name = name;
			this.fallback = fallback;
		}
	}
}
