// Stand-in for Brigadier's Suggestion (com.mojang:brigadier, not served here): one completion of the typed command.
package com.mojang.brigadier.suggestion;

/** Text that would replace what is typed of the argument being completed. */
public class Suggestion {
	private final String text;

	public Suggestion(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
