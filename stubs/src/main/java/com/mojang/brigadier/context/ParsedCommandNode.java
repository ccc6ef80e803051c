// Stand-in for Brigadier's ParsedCommandNode (com.mojang:brigadier, not served here): a node matched by the input.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/** A node of the command tree and the span of input it matched. */
public class ParsedCommandNode<S> {
	private final CommandNode<S> node;
	private final StringRange range;

	public ParsedCommandNode(CommandNode<S> node, StringRange range) {
		this.node = node;
		this.range = range;
	}

	public CommandNode<S> getNode() {
		return node;
	}

	public StringRange getRange() {
		return range;
	}
}
