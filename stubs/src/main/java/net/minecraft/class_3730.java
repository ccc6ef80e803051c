// Stand-in for Minecraft 1.21.1's SpawnReason (class_3730): why a mob came into the world.
package net.minecraft;

/** The reasons a mob is initialized with. */
public enum class_3730 {
	/** EVENT */
	field_16467
}
