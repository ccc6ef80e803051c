// Stand-in for Minecraft's LockableContainerBlockEntity (intermediary class_2624): a block entity with item slots.
package net.minecraft;

import java.util.Arrays;

/** A container block entity with 27 slots. */
public abstract class class_2624 extends class_2586 implements class_1263 {
	private final class_1799[] slots = new class_1799[27];

	protected class_2624(class_2338 pos, class_2680 state) {
		super(pos, state);
		Arrays.fill(slots, class_1799.field_8037);
	}

	@Override
	public int method_5439() {
		return slots.length;
	}

	@Override
	public boolean method_5442() {
		for (class_1799 s : slots) if (!s.method_7960()) return false;
		return true;
	}

	@Override
	public class_1799 method_5438(int slot) {
		return slots[slot];
	}

	@Override
	public void method_5447(int slot, class_1799 stack) {
		slots[slot] = stack;
		method_5431();
	}
}
