// Stand-in for Minecraft 1.21.1's HeightLimitView (class_5539): the lowest and the highest block height of a world.
package net.minecraft;

/** The vertical bounds of a world. */
public interface class_5539 {
	/** getBottomY: the lowest block height. */
	int method_31607();

	/** getTopY: one above the highest block height. */
	int method_31600();
}
