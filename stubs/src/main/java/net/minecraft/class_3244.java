// Stand-in for Minecraft 1.21.1's ServerPlayNetworkHandler (class_3244): the server's end of a player's connection.
package net.minecraft;

/**
 * Delivers packets to the player. The stand-in has no client: titles, subtitles and action bar lines
 * become lines the player received; title timings show nowhere.
 */
public class class_3244 {
	private final class_3222 player;

	public class_3244(class_3222 player) {
		this.player = player;
	}

	/** sendPacket */
	public void method_14364(class_2596<?> packet) {
		if (packet instanceof class_5904 title) player.receive("[title] " + title.text().getString());
		else if (packet instanceof class_5903 subtitle) player.receive("[subtitle] " + subtitle.text().getString());
		else if (packet instanceof class_5894 overlay) player.receive("[actionbar] " + overlay.text().getString());
	}
}
