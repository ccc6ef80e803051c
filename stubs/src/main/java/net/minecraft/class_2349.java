// Stand-in for Minecraft's FenceGateBlock (intermediary class_2349).
package net.minecraft;

/** A gate in a fence. */
public class class_2349 extends class_2383 {
	public class_2349(class_4970.class_2251 settings) {
		super(settings);
	}
}
