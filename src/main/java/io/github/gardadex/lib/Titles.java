package io.github.gardadex.lib;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5894;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;

/** Big text on one player's screen. */
public final class Titles {
	private Titles() {}

	/** A title and subtitle mid-screen; the times are in ticks. */
	public static void show(class_3222 player, class_2561 title, class_2561 subtitle, int fadeIn, int stay, int fadeOut) {
		// The times and subtitle go first, as /title sends them: the title packet shows them all.
		player.field_13987.method_14364(new class_5905(fadeIn, stay, fadeOut));
		player.field_13987.method_14364(new class_5903(subtitle));
		player.field_13987.method_14364(new class_5904(title));
	}

	/** A line just above the hotbar. */
	public static void actionBar(class_3222 player, class_2561 text) {
		player.field_13987.method_14364(new class_5894(text));
	}
}
