// Stand-in for Brigadier's SuggestionsBuilder (com.mojang:brigadier, not served here): gathers completions for one argument.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** Gathers completions for the input from start to its end. */
public class SuggestionsBuilder {
	private final String input;
	private final int start;
	private final List<Suggestion> result = new ArrayList<>();

	public SuggestionsBuilder(String input, int start) {
		this.input = input;
		this.start = start;
	}

	/** What is typed so far of the argument being completed. */
	public String getRemaining() {
		return input.substring(start);
	}

	public String getRemainingLowerCase() {
		return getRemaining().toLowerCase(Locale.ROOT);
	}

	/** Offers text in place of what is typed so far; text equal to it adds nothing. */
	public SuggestionsBuilder suggest(String text) {
		if (!text.equals(getRemaining())) result.add(new Suggestion(text));
		return this;
	}

	public Suggestions build() {
		return new Suggestions(result);
	}

	public CompletableFuture<Suggestions> buildFuture() {
		return CompletableFuture.completedFuture(build());
	}
}
