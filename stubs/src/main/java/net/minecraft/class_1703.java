// Stand-in for Minecraft 1.21.1's ScreenHandler (class_1703): the server side of a screen a player has open.
package net.minecraft;

/** An open screen; a player without one has its own inventory screen. */
public class class_1703 {
}
