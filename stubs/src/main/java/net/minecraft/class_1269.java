// Stand-in for Minecraft 1.21.1's ActionResult (class_1269): how the use of an item or block turned out.
package net.minecraft;

/** The outcome of a use; PASS lets the next handler, or vanilla, have its turn. */
public enum class_1269 {
	/** SUCCESS */
	field_5812,
	/** PASS */
	field_5811
}
