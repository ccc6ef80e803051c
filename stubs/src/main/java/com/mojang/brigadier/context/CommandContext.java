// Stand-in for Brigadier's CommandContext (com.mojang:brigadier, not served here): a parsed command as its code sees it.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.util.Map;

/** Who typed the command, and the arguments read from it. */
public class CommandContext<S> {
	private final S source;
	private final Map<String, Object> arguments;
	private final Command<S> command;

	public CommandContext(S source, Map<String, Object> arguments, Command<S> command) {
		this.source = source;
		this.arguments = arguments;
		this.command = command;
	}

	public S getSource() {
		return source;
	}

	/** The named argument's value; a name the command doesn't have or a wrong class is a programming error. */
	public <V> V getArgument(String name, Class<V> clazz) {
		Object result = arguments.get(name);
		if (result == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
		if (!clazz.isInstance(result)) {
			throw new IllegalArgumentException("Argument '" + name + "' is defined as " + result.getClass().getSimpleName()
				+ ", not " + clazz.getSimpleName());
		}
		return clazz.cast(result);
	}

	public Command<S> getCommand() {
		return command;
	}
}
