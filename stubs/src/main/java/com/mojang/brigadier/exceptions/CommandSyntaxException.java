// Stand-in for Brigadier's CommandSyntaxException (com.mojang:brigadier, not served here): a command that can't run.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** A command that can't be parsed or run, with where in the input it went wrong when that is known. */
public class CommandSyntaxException extends Exception {
	/** How much of the input before the error the message repeats. */
	private static final int CONTEXT_AMOUNT = 10;

	private final Message message;
	private final String input;
	private final int cursor;

	public CommandSyntaxException(CommandExceptionType type, Message message) {
		this(type, message, null, -1);
	}

	public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
		super(message.getString(), null, false, false);
		this.message = message;
		this.input = input;
		this.cursor = cursor;
	}

	/** The error, then, when the input is known, the position and the text just before it. */
	@Override
	public String getMessage() {
		String context = getContext();
		return context == null ? message.getString() : message.getString() + " at position " + cursor + ": " + context;
	}

	/** Up to ten characters before the error and a marker, e.g. "...ud rise<--[HERE]". */
	public String getContext() {
		if (input == null || cursor < 0) return null;
		int at = Math.min(input.length(), cursor);
		return (at > CONTEXT_AMOUNT ? "..." : "") + input.substring(Math.max(0, at - CONTEXT_AMOUNT), at) + "<--[HERE]";
	}
}
