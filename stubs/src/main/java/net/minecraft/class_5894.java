// Stand-in for Minecraft 1.21.1's OverlayMessageS2CPacket (class_5894): a line over the hotbar (the action bar).
package net.minecraft;

/** An action bar line. */
public record class_5894(class_2561 text) implements class_2596<Object> {
}
