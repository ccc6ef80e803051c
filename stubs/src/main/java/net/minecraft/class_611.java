// Stand-in for Minecraft 1.21.1's SpiderEntityModel (class_611): the model of spiders.
package net.minecraft;

/** The model of spiders. */
public class class_611<T extends class_1297> extends class_583<T> {
}
