// Stand-in for Minecraft 1.21.1's BipedEntityModel (class_572): the model of zombies, players and other two-legged bodies.
package net.minecraft;

/** The model of zombies, players and other two-legged bodies. */
public class class_572<T extends class_1309> extends class_583<T> {
}
