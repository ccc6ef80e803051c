// Stand-in for Minecraft 1.21.1's PiglinEntityModel (class_4840): the model of piglins.
package net.minecraft;

/** The model of piglins. */
public class class_4840<T extends class_1308> extends class_572<T> {
}
