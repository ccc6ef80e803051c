// Stand-in for Minecraft 1.21.1's AbstractPiglinEntity (class_5418): piglins and piglin brutes.
package net.minecraft;

/** A piglin, which outside the nether would in time turn into a zombified piglin. */
public class class_5418 extends class_1314 {
	private boolean immuneToZombification;

	public class_5418(class_1299<? extends class_5418> type, class_1937 world) {
		super(type, world);
	}

	/** setImmuneToZombification */
	public void method_30240(boolean immune) {
		immuneToZombification = immune;
	}

	public boolean isImmuneToZombification() {
		return immuneToZombification;
	}
}
