// Stand-in for Minecraft 1.21.1's TextRenderer (class_327): measures and wraps text in a plain font.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** A font whose every character is six pixels wide, seven when bold, and nine high. */
public class class_327 {
	/** fontHeight */
	public final int field_2000 = 9;

	private static int advance(class_2583 style) {
		return style.method_10984() ? 7 : 6;
	}

	/** getWidth */
	public int method_1727(String text) {
		return text.codePointCount(0, text.length()) * 6;
	}

	/** getWidth */
	public int method_30880(class_5481 text) {
		int[] width = {0};
		text.accept((index, style, codePoint) -> {
			width[0] += advance(style);
			return true;
		});
		return width[0];
	}

	/** trimToWidth: the longest start of the text that fits. */
	public String method_27523(String text, int width) {
		int fits = Math.min(text.codePointCount(0, text.length()), Math.max(0, width / 6));
		return text.substring(0, text.offsetByCodePoints(0, fits));
	}

	/** wrapLines: broken at the last space that fits, or within a word too long for a line, and at each newline. */
	public List<class_5481> method_1728(class_5348 text, int width) {
		List<class_2583> styles = new ArrayList<>();
		List<Integer> chars = new ArrayList<>();
		text.method_27658((style, s) -> {
			s.codePoints().forEach(c -> {
				styles.add(style);
				chars.add(c);
			});
			return Optional.empty();
		}, class_2583.field_24360);
		List<class_5481> lines = new ArrayList<>();
		int start = 0, used = 0, space = -1;
		for (int i = 0; i < chars.size(); i++) {
			int c = chars.get(i);
			if (c == '\n') {
				lines.add(line(styles, chars, start, i));
				start = i + 1;
				used = 0;
				space = -1;
				continue;
			}
			if (c == ' ') space = i;
			used += advance(styles.get(i));
			if (used > width && i > start) {
				int end = space > start ? space : i;
				lines.add(line(styles, chars, start, end));
				start = space > start ? space + 1 : i;
				i = start - 1;
				used = 0;
				space = -1;
			}
		}
		lines.add(line(styles, chars, start, chars.size()));
		return lines;
	}

	private static class_5481 line(List<class_2583> styles, List<Integer> chars, int from, int to) {
		return visitor -> {
			for (int i = from; i < to; i++) if (!visitor.accept(i - from, styles.get(i), chars.get(i))) return false;
			return true;
		};
	}
}
