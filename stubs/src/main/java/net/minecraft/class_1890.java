// Stand-in for Minecraft's EnchantmentHelper (intermediary class_1890).
package net.minecraft;

/** Reads enchantment levels off stacks. */
public final class class_1890 {
	private class_1890() {}

	/** The level of an enchantment on a stack, 0 when it has none. */
	public static int method_8225(class_6880<class_1887> enchantment, class_1799 stack) {
		return stack.method_58657().method_57536(enchantment);
	}
}
