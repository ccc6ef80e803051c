// Stand-in for Minecraft's Fluid (intermediary class_3611).
package net.minecraft;

/** A kind of fluid, known by its id (fluid tags list these ids). */
public class class_3611 {
	final class_2960 id;

	class_3611(String id) {
		this.id = class_2960.method_60656(id);
	}

	@Override
	public String toString() {
		return id.toString();
	}
}
