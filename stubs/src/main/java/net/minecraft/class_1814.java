// Stand-in for Minecraft's Rarity (intermediary class_1814).
package net.minecraft;

/** How rare an item is shown to be. */
public enum class_1814 {
	field_8904
}
