// Stand-in for Minecraft's DyedColorComponent (intermediary class_9282).
package net.minecraft;

/** The RGB colour an item is dyed. */
public record class_9282(int rgb, boolean showInTooltip) {
}
