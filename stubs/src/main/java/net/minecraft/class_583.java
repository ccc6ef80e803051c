// Stand-in for Minecraft 1.21.1's EntityModel (class_583): the model of a kind of entity.
package net.minecraft;

/** An entity's model. */
public abstract class class_583<T extends class_1297> extends class_3879 {
}
