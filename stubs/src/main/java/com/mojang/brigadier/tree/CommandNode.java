// Stand-in for Brigadier's CommandNode (com.mojang:brigadier, not served here): a node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

/** A word or argument of a command, what runs when the input ends there, and what may follow it. */
public abstract class CommandNode<S> {
	private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
	private final Predicate<S> requirement;
	private Command<S> command;

	protected CommandNode(Command<S> command, Predicate<S> requirement) {
		this.command = command;
		this.requirement = requirement;
	}

	public Command<S> getCommand() {
		return command;
	}

	public Collection<CommandNode<S>> getChildren() {
		return children.values();
	}

	public CommandNode<S> getChild(String name) {
		return children.get(name);
	}

	/** False hides the node, and all below it, from this source. */
	public boolean canUse(S source) {
		return requirement.test(source);
	}

	/**
	 * Adds a child. A child of the same name that is already here takes over the new one's command, if it
	 * has one, and its children, so two registrations of one root word share it.
	 */
	public void addChild(CommandNode<S> node) {
		CommandNode<S> child = children.get(node.getName());
		if (child == null) {
			children.put(node.getName(), node);
			return;
		}
		if (node.getCommand() != null) child.command = node.getCommand();
		for (CommandNode<S> grandchild : node.getChildren()) child.addChild(grandchild);
	}

	/** The children worth trying where the reader stands: the literal that the next word spells, else the arguments. */
	public Collection<? extends CommandNode<S>> getRelevantNodes(StringReader input) {
		int end = input.getString().indexOf(' ', input.getCursor());
		String word = input.getString().substring(input.getCursor(), end < 0 ? input.getString().length() : end);
		if (children.get(word) instanceof LiteralCommandNode<S> literal) return List.of(literal);
		return children.values().stream().filter(c -> c instanceof ArgumentCommandNode<S, ?>).toList();
	}

	public abstract String getName();

	/** Reads this node from the input into the context, or says why it can't. */
	public abstract void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException;

	public abstract CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
			throws CommandSyntaxException;
}
