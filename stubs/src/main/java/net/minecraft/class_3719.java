// Stand-in for Minecraft's BarrelBlockEntity (intermediary class_3719).
package net.minecraft;

/** A barrel's 27 slots. */
public class class_3719 extends class_2624 {
	public class_3719(class_2338 pos, class_2680 state) {
		super(pos, state);
	}
}
