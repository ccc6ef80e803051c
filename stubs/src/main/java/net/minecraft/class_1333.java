// Stand-in for Minecraft 1.21.1's LookControl (class_1333): turns a mob's head toward a point.
package net.minecraft;

/** Turns the mob to look at a point. */
public class class_1333 {
	private final class_1308 mob;

	public class_1333(class_1308 mob) {
		this.mob = mob;
	}

	/** lookAt */
	public void method_20248(double x, double y, double z) {
		mob.lookAt(x, y, z);
	}
}
