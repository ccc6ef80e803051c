// Stand-in for Minecraft 1.21.1's ChunkFilter (class_8603): the chunks a player's client is sent.
package net.minecraft;

/** The chunks within the view distance of a player's chunk, as a square. */
public class class_8603 {
	private final int centerX;
	private final int centerZ;
	private final int viewDistance;

	public class_8603(int centerX, int centerZ, int viewDistance) {
		this.centerX = centerX;
		this.centerZ = centerZ;
		this.viewDistance = viewDistance;
	}

	/** isWithinDistance */
	public boolean method_52356(int chunkX, int chunkZ) {
		return Math.abs(chunkX - centerX) <= viewDistance && Math.abs(chunkZ - centerZ) <= viewDistance;
	}
}
