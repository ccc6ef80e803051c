// Stand-in for Minecraft's Enchantments (intermediary class_1893): the keys of the enchantments the mod names.
package net.minecraft;

import java.util.List;

/** Keys of enchantments in the enchantment registry. */
public final class class_1893 {
	/**
	 * Only fifteen of vanilla's enchantment keys are here; others, such as protection or
	 * efficiency, are absent from this stub.
	 */
	public static final class_5321<class_1887> field_9118 = key("sharpness");
	public static final class_5321<class_1887> field_9123 = key("smite");
	public static final class_5321<class_1887> field_9121 = key("knockback");
	public static final class_5321<class_1887> field_9124 = key("fire_aspect");
	public static final class_5321<class_1887> field_9110 = key("looting");
	public static final class_5321<class_1887> field_9115 = key("sweeping_edge");
	public static final class_5321<class_1887> field_9119 = key("unbreaking");
	public static final class_5321<class_1887> field_9101 = key("mending");
	public static final class_5321<class_1887> field_9103 = key("power");
	public static final class_5321<class_1887> field_9116 = key("punch");
	public static final class_5321<class_1887> field_9126 = key("flame");
	public static final class_5321<class_1887> field_9125 = key("infinity");
	public static final class_5321<class_1887> field_9098 = key("quick_charge");
	public static final class_5321<class_1887> field_9108 = key("multishot");
	public static final class_5321<class_1887> field_9132 = key("piercing");

	/** Every key above, for the registry to hold. */
	static final List<class_5321<class_1887>> ALL = List.of(field_9118, field_9123, field_9121, field_9124, field_9110,
			field_9115, field_9119, field_9101, field_9103, field_9116, field_9126, field_9125, field_9098, field_9108, field_9132);

	private class_1893() {}

	private static class_5321<class_1887> key(String id) {
		return class_5321.method_29179(class_7924.field_41265, class_2960.method_60656(id));
	}
}
