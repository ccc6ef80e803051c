// Stand-in for Minecraft 1.21.1's ItemEntity (class_1542): an item stack lying in the world.
package net.minecraft;

/** A dropped stack: it falls, is picked up by a player who comes within a block, and is gone after five minutes. */
public class class_1542 extends class_1297 {
	private class_1799 stack;
	private int pickupDelay = 10;

	public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
		super(type, world);
		this.stack = class_1799.field_8037;
	}

	public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
		this(class_1299.ITEM, world);
		this.stack = stack;
		method_5814(x, y, z);
	}

	/** getStack */
	public class_1799 method_6983() {
		return stack;
	}

	public void setStack(class_1799 stack) {
		this.stack = stack;
	}

	public void setPickupDelay(int ticks) {
		pickupDelay = ticks;
	}

	@Override
	public void method_5773() {
		super.method_5773();
		if (method_31481()) return;
		if (stack.method_7960() || field_6012 >= 6000) {
			method_31472();
			return;
		}
		if (pickupDelay > 0) {
			pickupDelay--;
			return;
		}
		for (class_1657 player : world.method_18456()) {
			if (player.method_5805() && !player.method_7325() && player.method_5829().method_1014(1.0).method_994(method_5829())) {
				player.method_31548().method_7394(stack);
				if (stack.method_7960()) method_31472();
				return;
			}
		}
	}
}
