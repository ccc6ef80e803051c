// Stand-in for Minecraft 1.21.1's ClientWorld (class_638): the world as the client sees it.
package net.minecraft;

import java.util.List;

/** The client's view of a server world in this JVM: its dimension and its players. */
public class class_638 extends class_1937 {
	private final class_3218 shown;

	public class_638(class_3218 shown) {
		super(shown.method_8503(), shown.method_27983(), shown.method_8597(), 0L);
		this.shown = shown;
	}

	@Override
	public List<? extends class_1657> method_18456() {
		return shown.method_18456();
	}
}
