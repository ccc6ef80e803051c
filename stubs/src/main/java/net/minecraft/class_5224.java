// Stand-in for Minecraft's CharacterVisitor (intermediary class_5224).
package net.minecraft;

/** Takes the characters of an ordered text one by one; false stops the walk. */
@FunctionalInterface
public interface class_5224 {
	boolean accept(int index, class_2583 style, int codePoint);
}
