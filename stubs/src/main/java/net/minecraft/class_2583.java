// Stand-in for Minecraft's Style (intermediary class_2583): how a piece of text looks and acts.
package net.minecraft;

/** Colour, bold, italic, underline and click and hover events; unset values come from the parent. */
public final class class_2583 {
	public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null);

	final Integer color;
	final Boolean bold;
	final Boolean italic;
	final Boolean underlined;
	final class_2558 click;
	final class_2568 hover;

	private class_2583(Integer color, Boolean bold, Boolean italic, Boolean underlined, class_2558 click, class_2568 hover) {
		this.color = color;
		this.bold = bold;
		this.italic = italic;
		this.underlined = underlined;
		this.click = click;
		this.hover = hover;
	}

	public class_2583 method_36139(int rgb) {
		return new class_2583(rgb, bold, italic, underlined, click, hover);
	}

	public class_2583 method_10977(class_124 formatting) {
		return new class_2583(formatting == null ? null : formatting.method_532(), bold, italic, underlined, click, hover);
	}

	public class_2583 method_10982(Boolean b) {
		return new class_2583(color, b, italic, underlined, click, hover);
	}

	public class_2583 method_10978(Boolean b) {
		return new class_2583(color, bold, b, underlined, click, hover);
	}

	public class_2583 method_30938(Boolean b) {
		return new class_2583(color, bold, italic, b, click, hover);
	}

	public class_2583 method_10958(class_2558 event) {
		return new class_2583(color, bold, italic, underlined, event, hover);
	}

	public class_2583 method_10949(class_2568 event) {
		return new class_2583(color, bold, italic, underlined, click, event);
	}

	/** A colour sets the colour; bold and italic set themselves. */
	public class_2583 method_27706(class_124 formatting) {
		if (formatting == class_124.field_1067) return method_10982(true);
		if (formatting == class_124.field_1056) return method_10978(true);
		return method_10977(formatting);
	}

	/** This style, with what it leaves unset taken from {@code parent}. */
	public class_2583 method_27702(class_2583 parent) {
		if (this == field_24360) return parent;
		if (parent == field_24360) return this;
		return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
				italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
				click != null ? click : parent.click, hover != null ? hover : parent.hover);
	}

	public boolean method_10984() {
		return bold == Boolean.TRUE;
	}
}
