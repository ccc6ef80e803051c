// Stand-in for Minecraft's ArmorTrimMaterial (intermediary class_8054).
package net.minecraft;

/** The material of an armour trim, by its asset name. */
public record class_8054(String assetName) {
}
