// Stand-in for Minecraft 1.21.1's ExperienceOrbEntity (class_1303): experience dropped by a kill.
package net.minecraft;

/** An orb of experience; it lies where it fell for five minutes. */
public class class_1303 extends class_1297 {
	private int amount;

	public class_1303(class_1299<? extends class_1303> type, class_1937 world) {
		super(type, world);
	}

	/** spawn: an orb holding {@code amount} points at {@code pos}. */
	public static void method_31493(class_3218 world, class_243 pos, int amount) {
		class_1303 orb = new class_1303(class_1299.EXPERIENCE_ORB, world);
		orb.amount = amount;
		orb.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
		world.method_8649(orb);
	}

	@Override
	public void method_5773() {
		super.method_5773();
		if (field_6012 >= 6000) method_31472();
	}
}
