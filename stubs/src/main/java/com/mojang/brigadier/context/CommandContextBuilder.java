// Stand-in for Brigadier's CommandContextBuilder (com.mojang:brigadier, not served here): a command context while it is parsed.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Collects the nodes and argument values that the parser matches. */
public class CommandContextBuilder<S> {
	private final S source;
	private final Map<String, Object> arguments = new HashMap<>();
	private final List<ParsedCommandNode<S>> nodes = new ArrayList<>();
	private Command<S> command;

	public CommandContextBuilder(S source) {
		this.source = source;
	}

	public S getSource() {
		return source;
	}

	/**
	 * Brigadier stores a ParsedArgument holding the value and its span of input. This stub keeps
	 * only the value.
	 */
	public CommandContextBuilder<S> withArgument(String name, Object value) {
		arguments.put(name, value);
		return this;
	}

	public CommandContextBuilder<S> withCommand(Command<S> command) {
		this.command = command;
		return this;
	}

	/**
	 * Brigadier's withNode also widens the builder's overall range to cover the span. This stub
	 * only records the node.
	 */
	public CommandContextBuilder<S> withNode(CommandNode<S> node, StringRange range) {
		nodes.add(new ParsedCommandNode<>(node, range));
		return this;
	}

	public CommandContextBuilder<S> copy() {
		CommandContextBuilder<S> copy = new CommandContextBuilder<>(source);
		copy.arguments.putAll(arguments);
		copy.nodes.addAll(nodes);
		copy.command = command;
		return copy;
	}

	public List<ParsedCommandNode<S>> getNodes() {
		return nodes;
	}

	public CommandContext<S> build() {
		return new CommandContext<>(source, Map.copyOf(arguments), command);
	}
}
