// Stand-in for Brigadier's IntegerArgumentType (com.mojang:brigadier, not served here): whole-number arguments with bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

/** A whole number from minimum to maximum, both included. */
public class IntegerArgumentType implements ArgumentType<Integer> {
	private final int minimum;
	private final int maximum;
	private final DynamicCommandExceptionType tooLow;
	private final DynamicCommandExceptionType tooHigh;

	private IntegerArgumentType(int minimum, int maximum) {
		this.minimum = minimum;
		this.maximum = maximum;
		this.tooLow = new DynamicCommandExceptionType(v -> new LiteralMessage("Integer must not be less than " + minimum + ", found " + v));
		this.tooHigh = new DynamicCommandExceptionType(v -> new LiteralMessage("Integer must not be more than " + maximum + ", found " + v));
	}

	public static IntegerArgumentType integer() {
		return integer(Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Brigadier also has integer(min), which leaves the top at Integer.MAX_VALUE. This stub offers
	 * only no bounds or both.
	 */
	public static IntegerArgumentType integer(int min, int max) {
		return new IntegerArgumentType(min, max);
	}

	public static int getInteger(CommandContext<?> context, String name) {
		return context.getArgument(name, Integer.class);
	}

	@Override
	public Integer parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		int value = reader.readInt();
		if (value < minimum || value > maximum) {
			reader.setCursor(start);
			throw (value < minimum ? tooLow : tooHigh).createWithContext(reader, value);
		}
		return value;
	}
}
