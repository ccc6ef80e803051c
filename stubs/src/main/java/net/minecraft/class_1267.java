// Stand-in for Minecraft 1.21.1's Difficulty (class_1267): the world's difficulty setting.
package net.minecraft;

/** The four difficulties, mildest first. */
public enum class_1267 {
	/** PEACEFUL */
	field_5801,
	/** EASY */
	field_5805,
	/** NORMAL */
	field_5802,
	/** HARD */
	field_5807
}
