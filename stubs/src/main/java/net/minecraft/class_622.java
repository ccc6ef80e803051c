// Stand-in for Minecraft 1.21.1's WitchEntityModel (class_622): the model of witches.
package net.minecraft;

/** The model of witches. */
public class class_622<T extends class_1297> extends class_583<T> {
}
