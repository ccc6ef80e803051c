// Stand-in for Minecraft's DispenserBlock (intermediary class_2315).
package net.minecraft;

/** A dispenser. */
public class class_2315 extends class_2248 {
	public class_2315(class_4970.class_2251 settings) {
		super(settings);
	}
}
