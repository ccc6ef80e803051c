// Stand-in for Minecraft 1.21.1's CommandSource (class_2172): who runs a command, as suggestions and permissions see it.
package net.minecraft;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

/** A command source. */
public interface class_2172 {
	/** hasPermissionLevel */
	boolean method_9259(int level);

	/** suggestMatching: the candidates that start with what has been typed, ignoring case. */
	static CompletableFuture<Suggestions> method_9264(Stream<String> candidates, SuggestionsBuilder builder) {
		String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
		candidates.filter(c -> c.toLowerCase(Locale.ROOT).startsWith(typed)).forEach(builder::suggest);
		return builder.buildFuture();
	}

	/** suggestMatching */
	static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
		String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
		for (String c : candidates) {
			if (c.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(c);
		}
		return builder.buildFuture();
	}
}
