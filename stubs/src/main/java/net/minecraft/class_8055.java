// Stand-in for Minecraft's ArmorTrimMaterials (intermediary class_8055): the keys of the trim materials.
package net.minecraft;

import java.util.List;

/** Keys of armour trim materials in their registry. */
public final class class_8055 {
	public static final class_5321<class_8054> field_42004 = key("quartz");
	public static final class_5321<class_8054> field_42005 = key("iron");
	public static final class_5321<class_8054> field_42006 = key("netherite");
	public static final class_5321<class_8054> field_42007 = key("redstone");
	public static final class_5321<class_8054> field_42008 = key("copper");
	public static final class_5321<class_8054> field_42009 = key("gold");
	public static final class_5321<class_8054> field_42010 = key("emerald");
	public static final class_5321<class_8054> field_42011 = key("diamond");
	public static final class_5321<class_8054> field_42012 = key("lapis");
	public static final class_5321<class_8054> field_42013 = key("amethyst");

	/** Every key above, for the registry to hold. */
	static final List<class_5321<class_8054>> ALL = List.of(field_42004, field_42005, field_42006, field_42007, field_42008,
			field_42009, field_42010, field_42011, field_42012, field_42013);

	private class_8055() {}

	private static class_5321<class_8054> key(String id) {
		return class_5321.method_29179(class_7924.field_42083, class_2960.method_60656(id));
	}
}
