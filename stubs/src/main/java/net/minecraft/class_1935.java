// Stand-in for Minecraft's ItemConvertible (intermediary class_1935).
package net.minecraft;

/** Something that stands for an item: an item, or a block with its item. */
public interface class_1935 {
	class_1792 method_8389();
}
