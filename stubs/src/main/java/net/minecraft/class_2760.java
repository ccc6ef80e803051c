// Stand-in for Minecraft's BlockHalf (intermediary class_2760).
package net.minecraft;

/** The top or the bottom half of a block. */
public enum class_2760 {
	field_12619, field_12617
}
