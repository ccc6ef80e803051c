// Stand-in for Minecraft 1.21.1's GameOptions (class_315): the client's settings.
package net.minecraft;

/** What the player has set on their client. */
public class class_315 {
	/** language: the code of the language the game is shown in. */
	public String field_1883 = "en_us";
}
