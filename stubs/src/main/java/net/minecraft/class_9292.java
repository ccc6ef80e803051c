// Stand-in for Minecraft's MapDecorationsComponent (intermediary class_9292): marks stored on a map item.
package net.minecraft;

import java.util.Map;

/** A map item's own marks by key. */
public record class_9292(Map<String, class_9293> decorations) {
	/** A mark at a world position. */
	public record class_9293(class_6880<class_9428> type, double x, double z, float rotation) {
	}
}
