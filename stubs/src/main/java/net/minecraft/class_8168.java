// Stand-in for Minecraft's DecoratedPotBlock (intermediary class_8168).
package net.minecraft;

/** A decorated pot. */
public class class_8168 extends class_2248 {
	public class_8168(class_4970.class_2251 settings) {
		super(settings);
	}
}
