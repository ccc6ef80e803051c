// Stand-in for Minecraft's StringVisitable (intermediary class_5348): text that can be walked piece by piece.
package net.minecraft;

import java.util.Optional;

/** Text whose pieces can be visited with their styles. */
public interface class_5348 {
	/** Visits each piece with its style; a non-empty result stops the walk and is returned. */
	<T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style);

	static class_5348 method_29430(String string) {
		return new class_5348() {
			@Override
			public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style) {
				return visitor.method_27660(style, string);
			}
		};
	}

	/** Takes a piece of text with its style. */
	@FunctionalInterface
	interface class_5246<T> {
		Optional<T> method_27660(class_2583 style, String asString);
	}
}
