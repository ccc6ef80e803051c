// Stand-in for Minecraft 1.21.1's InputUtil (class_3675): the kinds of input a key binding is bound to.
package net.minecraft;

/** Keyboard and mouse input. */
public final class class_3675 {
	private class_3675() {}

	/** Type: the stand-in reads keyboard keys by key code (KEYSYM) only. */
	public enum class_307 {
		field_1668
	}
}
