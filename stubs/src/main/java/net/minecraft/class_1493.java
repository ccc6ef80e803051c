// Stand-in for Minecraft 1.21.1's WolfEntity (class_1493): a wolf.
package net.minecraft;

/** A wolf; it bites back when attacked. */
public class class_1493 extends class_1314 {
	public class_1493(class_1299<? extends class_1493> type, class_1937 world) {
		super(type, world);
	}
}
