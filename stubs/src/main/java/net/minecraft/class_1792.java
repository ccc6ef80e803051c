// Stand-in for Minecraft's Item (intermediary class_1792).
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

/** A kind of item: its stack size, and for a block's item, the block it places. */
public class class_1792 implements class_1935 {
	private static final Map<class_2248, class_1792> BY_BLOCK = new IdentityHashMap<>();

	private final int maxCount;
	private final class_2248 block;

	public class_1792(int maxCount) {
		this(maxCount, null);
	}

	class_1792(int maxCount, class_2248 block) {
		this.maxCount = maxCount;
		this.block = block;
		if (block != null) BY_BLOCK.putIfAbsent(block, this);
	}

	/** The item of a block, or air when it has none. */
	static class_1792 forBlock(class_2248 block) {
		class_7923.bootstrap();
		return BY_BLOCK.getOrDefault(block, class_1802.field_8162);
	}

	static boolean hasItem(class_2248 block) {
		return BY_BLOCK.containsKey(block);
	}

	public int method_7882() {
		return maxCount;
	}

	@Override
	public class_1792 method_8389() {
		return this;
	}

	/** "item.minecraft.bread", or "block.minecraft.torch" for a block's item. */
	public String method_7876() {
		class_2960 id = class_7923.field_41178.method_10221(this);
		return (block != null ? "block." : "item.") + id.method_12836() + "." + id.method_12832();
	}

	/** A component that every stack of this item has until it sets its own, or null. */
	public Object defaultComponent(class_9331<?> type) {
		return null;
	}

	/** The name a stack shows when it has no custom name. */
	public class_2561 method_7864(class_1799 stack) {
		return class_2561.method_43471(method_7876());
	}

	@Override
	public String toString() {
		return class_7923.field_41178.method_10221(this).method_12832();
	}
}
