// Stand-in for Brigadier's CommandDispatcher (com.mojang:brigadier, not served here): the command tree, its parser and runner.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Holds the registered commands. A command line is words and arguments separated by single spaces; it
 * is parsed down the tree, trying only the nodes that the source may use, and the deepest node reached
 * runs.
 */
public class CommandDispatcher<S> {
	private static final char ARGUMENT_SEPARATOR = ' ';

	private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
	private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
	private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
		new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

	private final RootCommandNode<S> root = new RootCommandNode<>();

	/** Adds a command; one whose first word is already there is merged into it. */
	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> node = command.build();
		root.addChild(node);
		return (LiteralCommandNode<S>) root.getChild(node.getName());
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		return execute(parse(input, source));
	}

	/** Runs a parsed line, or throws the reason it can't run: the failing argument, or an unknown command. */
	public int execute(ParseResults<S> parse) throws CommandSyntaxException {
		StringReader reader = parse.getReader();
		if (reader.canRead()) {
			if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
			throw (parse.getContext().getNodes().isEmpty() ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(reader);
		}
		CommandContext<S> context = parse.getContext().build();
		if (context.getCommand() == null) throw UNKNOWN_COMMAND.createWithContext(reader);
		return context.getCommand().run(context);
	}

	public ParseResults<S> parse(String input, S source) {
		return parseNodes(root, new StringReader(input), new CommandContextBuilder<>(source));
	}

	private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> contextSoFar) {
		Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
		ParseResults<S> best = null;
		for (CommandNode<S> child : node.getRelevantNodes(original)) {
			if (!child.canUse(contextSoFar.getSource())) continue;
			CommandContextBuilder<S> context = contextSoFar.copy();
			StringReader reader = new StringReader(original);
			try {
				child.parse(reader, context);
				if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR) throw EXPECTED_SEPARATOR.createWithContext(reader);
			} catch (CommandSyntaxException e) {
				errors.put(child, e);
				continue;
			}
			context.withCommand(child.getCommand());
			ParseResults<S> result;
			if (reader.canRead(2)) {
				reader.skip();
				result = parseNodes(child, reader, context);
			} else {
				result = new ParseResults<>(context, reader, Map.of());
			}
			if (best == null || rank(result) > rank(best)) best = result;
		}
		return best != null ? best : new ParseResults<>(contextSoFar, original, errors);
	}

	/** A parse that read the whole line beats one that stopped; one without errors beats one with. */
	private static int rank(ParseResults<?> result) {
		return (result.getReader().canRead() ? 0 : 2) + (result.getExceptions().isEmpty() ? 1 : 0);
	}

	/** The completions for the end of the parsed line: the next word, or the rest of the one being typed. */
	public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
		CommandContextBuilder<S> context = parse.getContext();
		String input = parse.getReader().getString();
		CommandNode<S> parent = root;
		int start = 0;
		for (ParsedCommandNode<S> parsed : context.getNodes()) {
			if (parsed.getRange().getEnd() < input.length()) {
				parent = parsed.getNode();
				start = parsed.getRange().getEnd() + 1;
			} else {
				start = parsed.getRange().getStart();
				break;
			}
		}
		CommandContext<S> built = context.build();
		List<Suggestion> all = new ArrayList<>();
		for (CommandNode<S> child : parent.getChildren()) {
			if (!child.canUse(context.getSource())) continue;
			try {
				all.addAll(child.listSuggestions(built, new SuggestionsBuilder(input, start)).join().getList());
			} catch (CommandSyntaxException e) {
				// a node that can't complete here offers nothing
			}
		}
		return CompletableFuture.completedFuture(new Suggestions(all));
	}
}
