// Stand-in for Brigadier's LiteralMessage (com.mojang:brigadier, not served here): a plain string message.
package com.mojang.brigadier;

/** A message that is just a string. */
public class LiteralMessage implements Message {
	private final String string;

	public LiteralMessage(String string) {
		this.string = string;
	}

	@Override
	public String getString() {
		return string;
	}
}
