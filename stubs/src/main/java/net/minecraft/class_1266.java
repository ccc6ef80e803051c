// Stand-in for Minecraft 1.21.1's LocalDifficulty (class_1266): the difficulty at one spot of a world.
package net.minecraft;

/** The world's difficulty, as seen at a position. */
public class class_1266 {
	private final class_1267 difficulty;

	public class_1266(class_1267 difficulty) {
		this.difficulty = difficulty;
	}
}
