// Stand-in for Minecraft's BrewingStandBlock (intermediary class_2260).
package net.minecraft;

/** A brewing stand. */
public class class_2260 extends class_2248 {
	public class_2260(class_4970.class_2251 settings) {
		super(settings);
	}
}
