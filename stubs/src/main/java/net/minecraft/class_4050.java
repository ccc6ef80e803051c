// Stand-in for Minecraft 1.21.1's EntityPose (class_4050): the posture an entity is in.
package net.minecraft;

/** The postures; the stand-in's entities only stand or crouch. */
public enum class_4050 {
	/** STANDING */
	field_18076,
	/** CROUCHING */
	field_18081
}
