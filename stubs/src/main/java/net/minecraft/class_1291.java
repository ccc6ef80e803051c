// Stand-in for Minecraft 1.21.1's StatusEffect (class_1291): a kind of effect, such as poison.
package net.minecraft;

/** A kind of status effect; what each does is in the living entity's effect tick. */
public class class_1291 {
}
