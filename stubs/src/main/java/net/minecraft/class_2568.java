// Stand-in for Minecraft's HoverEvent (intermediary class_2568).
package net.minecraft;

/** What hovering over a piece of text shows. */
public class class_2568 {
	final class_5247<?> action;
	final Object value;

	public <T> class_2568(class_5247<T> action, T value) {
		this.action = action;
		this.value = value;
	}

	/** A kind of hover event and the type of what it shows. */
	public static final class class_5247<T> {
		public static final class_5247<class_2561> field_24342 = new class_5247<>();

		private class_5247() {
		}
	}
}
