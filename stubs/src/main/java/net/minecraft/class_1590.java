// Stand-in for Minecraft 1.21.1's ZombifiedPiglinEntity (class_1590): a nether zombie that fights only when angered.
package net.minecraft;

/** A zombified piglin. */
public class class_1590 extends class_1642 {
	public class_1590(class_1299<? extends class_1590> type, class_1937 world) {
		super(type, world);
	}
}
