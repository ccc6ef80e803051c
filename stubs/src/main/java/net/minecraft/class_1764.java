// Stand-in for Minecraft's CrossbowItem (intermediary class_1764).
package net.minecraft;

/** A crossbow. */
public class class_1764 extends class_1792 {
	public class_1764() {
		super(1);
	}
}
