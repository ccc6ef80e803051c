// Stand-in for Minecraft's ToolItem (intermediary class_1831): swords, axes, pickaxes.
package net.minecraft;

/** A tool or a sword. */
public class class_1831 extends class_1792 {
	public class_1831() {
		super(1);
	}
}
