// Stand-in for Minecraft's SlabType (intermediary class_2771).
package net.minecraft;

/** A slab in the top half, the bottom half, or both. */
public enum class_2771 {
	field_12679, field_12681, field_12682
}
