// Stand-in for Minecraft's Enchantment (intermediary class_1887).
package net.minecraft;

/** An enchantment, known by its id. */
public final class class_1887 {
	private final class_2960 id;

	class_1887(class_2960 id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id.toString();
	}
}
