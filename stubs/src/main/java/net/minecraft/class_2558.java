// Stand-in for Minecraft's ClickEvent (intermediary class_2558).
package net.minecraft;

/** What clicking a piece of text does: run a command, or turn a book's page. */
public class class_2558 {
	final class_2559 action;
	final String value;

	public class_2558(class_2559 action, String value) {
		this.action = action;
		this.value = value;
	}

	/** Run a command; change a book's page. */
	public enum class_2559 {
		field_11750, field_11748
	}
}
