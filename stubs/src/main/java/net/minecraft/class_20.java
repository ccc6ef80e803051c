// Stand-in for Minecraft's MapDecoration (intermediary class_20): a mark drawn on a map.
package net.minecraft;

import java.util.Optional;

/** A mark at a map pixel, turned in sixteen steps, maybe named. */
public record class_20(class_6880<class_9428> type, byte x, byte z, byte rotation, Optional<class_2561> name) {
}
