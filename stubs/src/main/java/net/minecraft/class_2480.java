// Stand-in for Minecraft's ShulkerBoxBlock (intermediary class_2480).
package net.minecraft;

/** A shulker box. */
public class class_2480 extends class_2248 {
	public class_2480(class_4970.class_2251 settings) {
		super(settings);
	}
}
