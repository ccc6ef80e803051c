// Stand-in for Minecraft 1.21.1's IllagerEntity (class_1543): vindicators, pillagers and evokers.
package net.minecraft;

/** An illager. */
public class class_1543 extends class_1314 {
	public class_1543(class_1299<? extends class_1543> type, class_1937 world) {
		super(type, world);
	}
}
