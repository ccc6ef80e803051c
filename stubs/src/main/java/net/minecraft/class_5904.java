// Stand-in for Minecraft 1.21.1's TitleS2CPacket (class_5904): a big line in the middle of the screen.
package net.minecraft;

/** A title. */
public record class_5904(class_2561 text) implements class_2596<Object> {
}
