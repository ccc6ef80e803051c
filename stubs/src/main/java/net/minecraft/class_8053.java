// Stand-in for Minecraft's ArmorTrim (intermediary class_8053).
package net.minecraft;

/** A trim on a piece of armour: its material and its pattern. */
public record class_8053(class_6880<class_8054> material, class_6880<class_8056> pattern, boolean showInTooltip) {
}
