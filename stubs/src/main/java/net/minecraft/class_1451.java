// Stand-in for Minecraft 1.21.1's CatEntity (class_1451): a cat.
package net.minecraft;

/** A cat. */
public class class_1451 extends class_1314 {
	public class_1451(class_1299<? extends class_1451> type, class_1937 world) {
		super(type, world);
	}
}
