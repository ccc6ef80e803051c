// Stand-in for Minecraft 1.21.1's Sprite (class_1058): an image in a texture atlas.
package net.minecraft;

/** An image of an atlas, known by its id. */
public record class_1058(class_2960 atlas, class_2960 id) {
}
