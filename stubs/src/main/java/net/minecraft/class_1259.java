// Stand-in for Minecraft 1.21.1's BossBar (class_1259): a bar across the top of the screen, with a name and a fill.
package net.minecraft;

/** A boss bar's name, fill, colour and style. */
public abstract class class_1259 {
	protected class_2561 name;
	protected float percent = 1.0f;
	protected class_1260 color;
	protected class_1261 style;

	protected class_1259(class_2561 name, class_1260 color, class_1261 style) {
		this.name = name;
		this.color = color;
		this.style = style;
	}

	/** setPercent */
	public void method_5408(float percent) {
		this.percent = percent;
	}

	/** setName */
	public void method_5413(class_2561 name) {
		this.name = name;
	}

	/** setColor */
	public void method_5416(class_1260 color) {
		this.color = color;
	}

	/** Color */
	public enum class_1260 {
		/** YELLOW */
		field_5782,
		/** PURPLE */
		field_5783,
		/** RED */
		field_5784
	}

	/** Style */
	public enum class_1261 {
		/** NOTCHED_10 */
		field_5791
	}
}
