// Stand-in for Minecraft 1.21.1's IllagerEntityModel (class_575): the model of pillagers, vindicators and evokers.
package net.minecraft;

/** The model of pillagers, vindicators and evokers. */
public class class_575<T extends class_1543> extends class_583<T> {
}
