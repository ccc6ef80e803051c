package io.github.gardadex.bloodfeud.game;

import java.util.Set;

import net.minecraft.class_1297;

/**
 * Recognises entities tagged as Blood Feud brutes or grunts.
 */
public final class KeepForm {

	private KeepForm() {}

	/** True when {@code e} carries the brute or grunt tag. */
	public static boolean kept(final class_1297 e) {
		final Set<String> tags = e.method_5752();
		// Either tag counts; tag names must match exactly.
		return tags.contains(Live.TAG_BRUTE) || tags.contains(Live.TAG_GRUNT);
	}

}
