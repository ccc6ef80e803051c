// Stand-in for Minecraft's LoreComponent (intermediary class_9290).
package net.minecraft;

import java.util.List;

/** The lines of text shown under an item's name. */
public record class_9290(List<class_2561> lines) {
	public class_9290 {
		lines = List.copyOf(lines);
	}
}
