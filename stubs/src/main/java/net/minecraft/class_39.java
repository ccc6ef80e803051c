// Stand-in for Minecraft 1.21.1's LootTables (class_39): the keys of loot tables.
package net.minecraft;

/** Loot table keys. */
public final class class_39 {
	private class_39() {}

	/** EMPTY: the loot table that drops nothing. */
	public static final class_5321<Object> field_844 = class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("loot_table")),
			class_2960.method_60656("empty"));
}
