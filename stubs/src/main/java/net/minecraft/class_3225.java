// Stand-in for Minecraft 1.21.1's ServerPlayerInteractionManager (class_3225): a player's game mode and breaking of blocks.
package net.minecraft;

/** The player's game mode, and {@link #method_14266}, which breaks a block as the player. */
public class class_3225 {
	/** world */
	protected class_3218 field_14007;
	/** player */
	protected final class_3222 field_14008;
	private class_1934 gameMode = class_1934.field_9215;

	public class_3225(class_3222 player) {
		this.field_14008 = player;
		this.field_14007 = player.method_51469();
	}

	public class_1934 getGameMode() {
		return gameMode;
	}

	public void changeGameMode(class_1934 mode) {
		gameMode = mode;
	}

	public void setWorld(class_3218 world) {
		field_14007 = world;
	}

	/**
	 * tryBreakBlock: whether the block was broken. Spectators and adventurers break nothing, nor does
	 * anyone break air or (outside creative) an unbreakable block; outside creative the block drops.
	 */
	public boolean method_14266(class_2338 pos) {
		class_2680 state = field_14007.method_8320(pos);
		if (state.method_26215() || gameMode == class_1934.field_9219 || gameMode == class_1934.field_9216) return false;
		boolean creative = gameMode == class_1934.field_9220;
		if (!creative && state.method_26214(field_14007, pos) < 0) return false;
		return field_14007.method_8651(pos, !creative, field_14008);
	}
}
