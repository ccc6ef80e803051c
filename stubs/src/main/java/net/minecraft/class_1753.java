// Stand-in for Minecraft's BowItem (intermediary class_1753).
package net.minecraft;

/** A bow. */
public class class_1753 extends class_1792 {
	public class_1753() {
		super(1);
	}
}
