// Stand-in for Minecraft 1.21.1's PathAwareEntity (class_1314): a mob that walks by paths; spiders and witches are plain ones here.
package net.minecraft;

/** A walking mob. */
public class class_1314 extends class_1308 {
	public class_1314(class_1299<? extends class_1314> type, class_1937 world) {
		super(type, world);
	}
}
