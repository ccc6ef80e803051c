// Stand-in for Minecraft's AbstractChestBlock (intermediary class_4739).
package net.minecraft;

/** A chest of any kind. */
public abstract class class_4739 extends class_2248 {
	protected class_4739(class_4970.class_2251 settings) {
		super(settings);
	}
}
