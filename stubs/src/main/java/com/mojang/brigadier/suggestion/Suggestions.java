// Stand-in for Brigadier's Suggestions (com.mojang:brigadier, not served here): the completions offered at one point.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** Completions, sorted by text (case aside), each text once. */
public class Suggestions {
	private static final Suggestions EMPTY = new Suggestions(List.of());

	private final List<Suggestion> list;

	public Suggestions(List<Suggestion> list) {
		Map<String, Suggestion> byText = new LinkedHashMap<>();
		for (Suggestion s : list) byText.putIfAbsent(s.getText(), s);
		List<Suggestion> sorted = new ArrayList<>(byText.values());
		sorted.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
		this.list = List.copyOf(sorted);
	}

	public List<Suggestion> getList() {
		return list;
	}

	public static CompletableFuture<Suggestions> empty() {
		return CompletableFuture.completedFuture(EMPTY);
	}
}
