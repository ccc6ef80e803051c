// Stand-in for Minecraft's SoundEvents (intermediary class_3417).
package net.minecraft;

/** The sounds the mod plays by name. */
public final class class_3417 {
	public static final class_3414 field_17481 = new class_3414("item.book.page_turn");

	private class_3417() {}
}
