// Stand-in for Minecraft's Text (intermediary class_2561): styled chat text.
package net.minecraft;

import com.mojang.brigadier.Message;

import java.util.Optional;

/** A piece of styled text with its siblings; {@link #getString()} gives the plain text. */
public interface class_2561 extends Message, class_5348 {
	class_5250 method_27661();

	@Override
	default String getString() {
		StringBuilder out = new StringBuilder();
		method_27658((style, s) -> {
			out.append(s);
			return Optional.empty();
		}, class_2583.field_24360);
		return out.toString();
	}

	/** The text as styled characters, for drawing. */
	default class_5481 method_30937() {
		return visitor -> {
			int[] index = { 0 };
			return method_27658((style, s) -> {
				for (int cp : s.codePoints().toArray()) {
					if (!visitor.accept(index[0]++, style, cp)) return Optional.of(Boolean.FALSE);
				}
				return Optional.empty();
			}, class_2583.field_24360).isEmpty();
		};
	}

	static class_5250 method_43470(String string) {
		return new class_5250(string, null, new Object[0]);
	}

	static class_5250 method_43473() {
		return method_43470("");
	}

	/** Text that shows the line of the language file under {@code key}, or the key when there is none. */
	static class_5250 method_43471(String key) {
		return new class_5250(null, key, new Object[0]);
	}

	/** As {@link #method_43471}, with its {@code %s} (or {@code %1$s}) filled from {@code args}. */
	static class_5250 method_43469(String key, Object... args) {
		return new class_5250(null, key, args);
	}
}
