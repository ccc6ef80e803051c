// Stand-in for Brigadier's Message (com.mojang:brigadier, not served here): the text of a reply or error.
package com.mojang.brigadier;

/** Text that a command hands back to whoever typed it. */
public interface Message {
	String getString();
}
