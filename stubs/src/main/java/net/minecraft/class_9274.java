// Stand-in for Minecraft's AttributeModifierSlot (intermediary class_9274).
package net.minecraft;

/** Where an item must be held for its attribute modifiers to count. */
public enum class_9274 {
	field_49217
}
