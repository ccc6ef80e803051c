// Stand-in for Minecraft's MapIdComponent (intermediary class_9209): the number of a map.
package net.minecraft;

/** The number under which a map's data is kept. */
public record class_9209(int id) {
}
