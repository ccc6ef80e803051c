// Stand-in for Minecraft's MapDecorationType (intermediary class_9428): a kind of mark on a map.
package net.minecraft;

/** A kind of map mark, known by its asset id. */
public record class_9428(class_2960 assetId) {
}
