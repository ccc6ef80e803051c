// Stand-in for Minecraft 1.21.1's WorldView (class_4538): a world whose blocks and bounds can be read.
package net.minecraft;

/** A readable world. */
public interface class_4538 extends class_1922, class_5539 {
	/** isChunkLoaded */
	boolean method_8393(int chunkX, int chunkZ);
}
