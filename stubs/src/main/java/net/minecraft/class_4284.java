// Stand-in for Minecraft 1.21.1's DataFixTypes (class_4284): which data fixer upgrades a saved file.
package net.minecraft;

/** The stand-in never upgrades saves, so there are no kinds; a null kind means no fixing. */
public enum class_4284 {
}
