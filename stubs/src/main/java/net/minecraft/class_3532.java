// Stand-in for Minecraft's MathHelper (intermediary class_3532).
package net.minecraft;

/** Clamping helpers. */
public final class class_3532 {
	/**
	 * Only these clamps exist here; Minecraft's MathHelper has many more helpers.
	 */
	private class_3532() {}

	public static int method_15340(int value, int min, int max) {
		return Math.min(Math.max(value, min), max);
	}

	public static double method_15350(double value, double min, double max) {
		return value < min ? min : Math.min(value, max);
	}

	public static float method_15363(float value, float min, float max) {
		return value < min ? min : Math.min(value, max);
	}
}
