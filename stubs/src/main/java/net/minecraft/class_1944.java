// Stand-in for Minecraft 1.21.1's LightType (class_1944): light from the sky or from blocks.
package net.minecraft;

/** The two kinds of light. */
public enum class_1944 {
	/** SKY */
	field_9284,
	/** BLOCK */
	field_9282
}
