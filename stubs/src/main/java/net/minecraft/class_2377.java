// Stand-in for Minecraft's HopperBlock (intermediary class_2377).
package net.minecraft;

/** A hopper. */
public class class_2377 extends class_2248 {
	public class_2377(class_4970.class_2251 settings) {
		super(settings);
	}
}
