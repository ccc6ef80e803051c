// Stand-in for Minecraft's JukeboxBlock (intermediary class_2387).
package net.minecraft;

/** A jukebox. */
public class class_2387 extends class_2248 {
	public class_2387(class_4970.class_2251 settings) {
		super(settings);
	}
}
