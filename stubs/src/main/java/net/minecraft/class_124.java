// Stand-in for Minecraft's Formatting (intermediary class_124): chat colours and styles.
package net.minecraft;

/** A chat colour with its RGB value, or a modifier (bold, italic). */
public enum class_124 {
	field_1077(0x00AA00),
	field_1079(0xAA0000),
	field_1064(0xAA00AA),
	field_1065(0xFFAA00),
	field_1080(0xAAAAAA),
	field_1063(0x555555),
	field_1060(0x55FF55),
	field_1061(0xFF5555),
	field_1076(0xFF55FF),
	field_1054(0xFFFF55),
	field_1068(0xFFFFFF),
	field_1067(null),
	field_1056(null);

	private final Integer color;

	class_124(Integer color) {
		this.color = color;
	}

	/** The colour, or null for a modifier. */
	public Integer method_532() {
		return color;
	}
}
