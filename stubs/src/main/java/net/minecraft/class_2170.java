// Stand-in for Minecraft 1.21.1's CommandManager (class_2170): the server's command dispatcher, and running a command line.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

/** Builds the dispatcher (firing Fabric's CommandRegistrationCallback) and runs command lines through it. */
public class class_2170 {
	private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

	public class_2170(class_5364 environment, class_7157 registryAccess) {
		CommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess, environment);
	}

	/** executeWithPrefix: runs a line, with or without its slash; a failure is reported to the source. */
	public void method_44252(class_2168 source, String command) {
		String line = command.startsWith("/") ? command.substring(1) : command;
		try {
			dispatcher.execute(line, source);
		} catch (CommandSyntaxException e) {
			source.method_9213(class_2561.method_43470(e.getMessage()));
		} catch (RuntimeException e) {
			source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
			e.printStackTrace();
		}
	}

	/** What a player typing the line is offered for its next word (the client asks the server as one types). */
	public java.util.List<String> suggestions(class_2168 source, String line) {
		String typed = (line.startsWith("/") ? line.substring(1) : line) + " ";
		return dispatcher.getCompletionSuggestions(dispatcher.parse(typed, source)).join().getList().stream()
				.map(com.mojang.brigadier.suggestion.Suggestion::getText).toList();
	}

	/** literal */
	public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
		return LiteralArgumentBuilder.literal(literal);
	}

	/** argument */
	public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
		return RequiredArgumentBuilder.argument(name, type);
	}

	/** RegistrationEnvironment: which kind of server the commands are for. */
	public enum class_5364 {
		ALL,
		DEDICATED,
		INTEGRATED
	}
}
