// Stand-in for Minecraft 1.21.1's PlayerInventory (class_1661): a player's 36 slots, armor and off hand.
package net.minecraft;

/** The inventory: the main slots (the first nine are the hotbar), the four armor slots from the feet up, and the off hand. */
public class class_1661 {
	/** main */
	public final class_2371<class_1799> field_7547 = class_2371.ofSize(36, class_1799.field_8037);
	/** armor */
	public final class_2371<class_1799> field_7548 = class_2371.ofSize(4, class_1799.field_8037);
	public final class_2371<class_1799> offHand = class_2371.ofSize(1, class_1799.field_8037);
	public int selectedSlot;

	/**
	 * insertStack: puts as much of the stack as fits into the main slots, first onto stacks of the
	 * same item, then into empty slots; what went in is taken off {@code stack}. Whether any went in.
	 */
	public boolean method_7394(class_1799 stack) {
		if (stack.method_7960()) return false;
		int before = stack.method_7947();
		for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
			class_1799 there = field_7547.get(i);
			if (there.method_7960() || !class_1799.method_31577(there, stack)) continue;
			int room = Math.min(there.method_7914(), stack.method_7914()) - there.method_7947();
			int moved = Math.min(room, stack.method_7947());
			if (moved > 0) {
				there.method_7933(moved);
				stack.method_7934(moved);
			}
		}
		for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
			if (!field_7547.get(i).method_7960()) continue;
			int moved = Math.min(stack.method_7914(), stack.method_7947());
			class_1799 part = stack.method_7972();
			part.method_7934(part.method_7947() - moved);
			field_7547.set(i, part);
			stack.method_7934(moved);
		}
		return stack.method_7947() < before;
	}

	public class_1799 getMainHandStack() {
		return field_7547.get(selectedSlot);
	}
}
