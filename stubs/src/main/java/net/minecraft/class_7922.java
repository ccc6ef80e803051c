// Stand-in for Minecraft's DefaultedRegistry (intermediary class_7922).
package net.minecraft;

/** A registry that answers an unknown id with its default value, and an unknown value with its default id. */
public interface class_7922<T> extends class_2378<T> {
}
