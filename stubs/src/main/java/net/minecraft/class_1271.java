// Stand-in for Minecraft 1.21.1's TypedActionResult (class_1271): how a use turned out, with the stack it leaves.
package net.minecraft;

/** An action result and a value. */
public class class_1271<T> {
	private final class_1269 result;
	private final T value;

	private class_1271(class_1269 result, T value) {
		this.result = result;
		this.value = value;
	}

	/** success */
	public static <T> class_1271<T> method_22427(T value) {
		return new class_1271<>(class_1269.field_5812, value);
	}

	/** pass */
	public static <T> class_1271<T> method_22430(T value) {
		return new class_1271<>(class_1269.field_5811, value);
	}

	/** getResult */
	public class_1269 method_5467() {
		return result;
	}
}
