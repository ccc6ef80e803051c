// Stand-in for Minecraft's OrderedText (intermediary class_5481): text ready to draw, character by character.
package net.minecraft;

/** Text as styled characters, in drawing order. */
@FunctionalInterface
public interface class_5481 {
	boolean accept(class_5224 visitor);
}
