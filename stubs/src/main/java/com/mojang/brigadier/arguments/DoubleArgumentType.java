// Stand-in for Brigadier's DoubleArgumentType (com.mojang:brigadier, not served here): decimal arguments with bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

/** A decimal number from minimum to maximum, both included. */
public class DoubleArgumentType implements ArgumentType<Double> {
	private final double minimum;
	private final double maximum;
	private final DynamicCommandExceptionType tooLow;
	private final DynamicCommandExceptionType tooHigh;

	private DoubleArgumentType(double minimum, double maximum) {
		this.minimum = minimum;
		this.maximum = maximum;
		this.tooLow = new DynamicCommandExceptionType(v -> new LiteralMessage("Double must not be less than " + minimum + ", found " + v));
		this.tooHigh = new DynamicCommandExceptionType(v -> new LiteralMessage("Double must not be more than " + maximum + ", found " + v));
	}

	/**
	 * Only the two-bound factory exists here. Brigadier also has doubleArg() and doubleArg(min),
	 * which default to -Double.MAX_VALUE and Double.MAX_VALUE.
	 */
	public static DoubleArgumentType doubleArg(double min, double max) {
		return new DoubleArgumentType(min, max);
	}

	public static double getDouble(CommandContext<?> context, String name) {
		return context.getArgument(name, Double.class);
	}

	@Override
	public Double parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		double value = reader.readDouble();
		if (value < minimum || value > maximum) {
			reader.setCursor(start);
			throw (value < minimum ? tooLow : tooHigh).createWithContext(reader, value);
		}
		return value;
	}
}
