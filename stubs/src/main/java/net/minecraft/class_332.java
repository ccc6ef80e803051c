// Stand-in for Minecraft 1.21.1's DrawContext (class_332): no pixels are drawn; what is drawn, and where, is recorded.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;

import org.joml.Vector3f;

/**
 * Draws on the screen. Each thing drawn is recorded with its box on the screen, placed by the
 * transform and dropped when it falls wholly outside the scissor.
 */
public class class_332 {
	/** One thing drawn: text, fill, texture, sprite, item or entity; its box; its text or id; its colour. */
	public record Drawn(String kind, int x1, int y1, int x2, int y2, String what, int color) {}

	private final class_4587 matrices = new class_4587();
	private final Deque<int[]> scissors = new ArrayDeque<>();
	private final List<Drawn> drawn = new ArrayList<>();

	void record(String kind, int x1, int y1, int x2, int y2, String what, int color) {
		Vector3f a = matrices.position().transformPosition(x1, y1, 0, new Vector3f());
		Vector3f b = matrices.position().transformPosition(x2, y2, 0, new Vector3f());
		int ax = Math.round(Math.min(a.x, b.x)), ay = Math.round(Math.min(a.y, b.y));
		int bx = Math.round(Math.max(a.x, b.x)), by = Math.round(Math.max(a.y, b.y));
		int[] s = scissors.peek();
		if (s != null && (bx <= s[0] || ax >= s[2] || by <= s[1] || ay >= s[3])) return;
		drawn.add(new Drawn(kind, ax, ay, bx, by, what, color));
	}

	/** Everything drawn so far, in order. */
	public List<Drawn> drawn() {
		return drawn;
	}

	/** The text drawn, from the top down and left to right: a line per piece, after the x, y it starts at. */
	public String text() {
		return drawn.stream().filter(d -> d.kind().equals("text") && !d.what().isBlank())
				.sorted(Comparator.comparingInt(Drawn::y1).thenComparingInt(Drawn::x1))
				.map(d -> d.x1() + "," + d.y1() + "  " + d.what()).collect(Collectors.joining("\n"));
	}

	/** getMatrices */
	public class_4587 method_51448() {
		return matrices;
	}

	/** fill */
	public void method_25294(int x1, int y1, int x2, int y2, int color) {
		record("fill", x1, y1, x2, y2, null, color);
	}

	/** drawText: returns the x where the text ends. */
	public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
		StringBuilder s = new StringBuilder();
		text.accept((index, style, codePoint) -> {
			s.appendCodePoint(codePoint);
			return true;
		});
		int end = x + textRenderer.method_30880(text);
		record("text", x, y, end, y + textRenderer.field_2000, s.toString(), color);
		return end + (shadow ? 1 : 0);
	}

	/** drawText */
	public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
		return method_51430(textRenderer, text.method_30937(), x, y, color, shadow);
	}

	/** drawText */
	public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
		return method_51439(textRenderer, class_2561.method_43470(text), x, y, color, shadow);
	}

	/** drawTextWrapped: a line under the other, within the width. */
	public void method_51440(class_327 textRenderer, class_5348 text, int x, int y, int width, int color) {
		for (class_5481 line : textRenderer.method_1728(text, width)) {
			method_51430(textRenderer, line, x, y, color, false);
			y += textRenderer.field_2000;
		}
	}

	/** drawTooltip: the lines beside the mouse, over everything. */
	public void method_51434(class_327 textRenderer, List<class_2561> lines, int x, int y) {
		int ty = y - 12;
		for (class_2561 line : lines) {
			method_51439(textRenderer, line, x + 12, ty, 0xFFFFFFFF, true);
			ty += 10;
		}
	}

	/** drawItem: the item's icon, 16 pixels square. */
	public void method_51427(class_1799 stack, int x, int y) {
		if (!stack.method_7960()) record("item", x, y, x + 16, y + 16, class_7923.field_41178.method_10221(stack.method_7909()).toString(), -1);
	}

	/** drawTexture: a region of the texture, stretched over the box. */
	public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight,
			int textureWidth, int textureHeight) {
		record("texture", x, y, x + width, y + height, texture.toString(), -1);
	}

	/** drawSprite */
	public void method_25298(int x, int y, int z, int width, int height, class_1058 sprite) {
		record("sprite", x, y, x + width, y + height, sprite.id().toString(), -1);
	}

	/** enableScissor: from now on only what falls in the box, and in the boxes before it, is drawn. */
	public void method_44379(int x1, int y1, int x2, int y2) {
		int[] s = scissors.peek();
		scissors.push(s == null ? new int[] {x1, y1, x2, y2}
				: new int[] {Math.max(x1, s[0]), Math.max(y1, s[1]), Math.min(x2, s[2]), Math.min(y2, s[3])});
	}

	/** disableScissor: back to the box before. */
	public void method_44380() {
		scissors.pop();
	}
}
