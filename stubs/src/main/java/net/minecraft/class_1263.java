// Stand-in for Minecraft 1.21.1's Inventory (class_1263): a container of item slots, such as a chest.
package net.minecraft;

/** Numbered slots of items. */
public interface class_1263 {
	/** size */
	int method_5439();

	/** isEmpty */
	boolean method_5442();

	/** getStack */
	class_1799 method_5438(int slot);

	/** setStack */
	void method_5447(int slot, class_1799 stack);

	/** markDirty */
	void method_5431();
}
