// Stand-in for Minecraft 1.21.1's DamageType (class_8110): a kind of damage, such as lava or a mob's hit.
package net.minecraft;

/** A kind of damage, known by the message id that death messages use. */
public record class_8110(String msgId) {
}
