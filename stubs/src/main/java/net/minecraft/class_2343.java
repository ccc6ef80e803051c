// Stand-in for Minecraft's BlockEntityProvider (intermediary class_2343).
package net.minecraft;

/** A block whose states carry a block entity, which the world makes when the block is set. */
public interface class_2343 {
	class_2586 method_10123(class_2338 pos, class_2680 state);
}
