// Stand-in for Minecraft's AbstractFurnaceBlock (intermediary class_2363).
package net.minecraft;

/** A furnace of any kind. */
public class class_2363 extends class_2248 {
	public class_2363(class_4970.class_2251 settings) {
		super(settings);
	}
}
