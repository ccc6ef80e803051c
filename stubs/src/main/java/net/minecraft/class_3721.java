// Stand-in for Minecraft's BellBlockEntity (intermediary class_3721).
package net.minecraft;

/** A bell, and whether it is ringing. */
public class class_3721 extends class_2586 {
	public boolean field_17096;

	public class_3721(class_2338 pos, class_2680 state) {
		super(pos, state);
	}
}
