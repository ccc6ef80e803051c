// Stand-in for Minecraft 1.21.1's GameMode (class_1934): how a player takes part in the world.
package net.minecraft;

import java.util.Locale;

/** The four game modes. */
public enum class_1934 {
	/** SURVIVAL */
	field_9215,
	/** CREATIVE */
	field_9220,
	/** ADVENTURE */
	field_9216,
	/** SPECTATOR */
	field_9219;

	/** The mode's name as commands and saves write it. */
	public String id() {
		return switch (this) {
			case field_9215 -> "survival";
			case field_9220 -> "creative";
			case field_9216 -> "adventure";
			case field_9219 -> "spectator";
		};
	}

	/** The mode with that name, or null. */
	public static class_1934 byId(String id) {
		for (class_1934 mode : values()) {
			if (mode.id().equals(id.toLowerCase(Locale.ROOT))) return mode;
		}
		return null;
	}
}
