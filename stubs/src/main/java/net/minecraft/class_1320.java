// Stand-in for Minecraft 1.21.1's EntityAttribute (class_1320): a trait such as max health, with its default and bounds.
package net.minecraft;

/** An attribute: the value an entity starts with and the range its value is held to. */
public class class_1320 {
	private final double fallback;
	private final double min;
	private final double max;

	public class_1320(double fallback, double min, double max) {
		this.fallback = fallback;
		this.min = min;
		this.max = max;
	}

	public double getDefaultValue() {
		return fallback;
	}

	public double clamp(double value) {
		return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
	}
}
