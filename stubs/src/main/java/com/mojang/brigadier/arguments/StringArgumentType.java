// Stand-in for Brigadier's StringArgumentType (com.mojang:brigadier, not served here): word and greedy string arguments.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

/** A single word, or all the rest of the line. */
public class StringArgumentType implements ArgumentType<String> {
	private final boolean greedy;

	private StringArgumentType(boolean greedy) {
		this.greedy = greedy;
	}

	/** Letters, digits and _ - . + up to the next space. */
	public static StringArgumentType word() {
		return new StringArgumentType(false);
	}

	/** Everything left on the line, spaces included. */
	public static StringArgumentType greedyString() {
		return new StringArgumentType(true);
	}

	public static String getString(CommandContext<?> context, String name) {
		return context.getArgument(name, String.class);
	}

	@Override
	public String parse(StringReader reader) {
		if (!greedy) return reader.readUnquotedString();
		String rest = reader.getRemaining();
		reader.setCursor(reader.getString().length());
		return rest;
	}
}
