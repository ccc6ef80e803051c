// Stand-in for Minecraft's Registries (intermediary class_7923): the static registries.
package net.minecraft;

import java.lang.invoke.MethodHandles;

/** The registries fixed at start: blocks, items and entity types, each with a default. */
public final class class_7923 {
	public static final class_7922<class_2248> field_41175 = new class_2348<>("air", class_7924.field_41254);
	public static final class_7922<class_1792> field_41178 = new class_2348<>("air", class_7924.field_41197);
	public static final class_7922<class_1299<?>> field_41177 = new class_2348<>("pig", class_7924.field_41266);

	private static boolean booted;

	private class_7923() {}

	/**
	 * Makes sure the blocks, items and entity types are registered before a registry is read,
	 * as the game's bootstrap does; reads during that registration see what is there so far.
	 */
	static void bootstrap() {
		if (booted) return;
		booted = true;
		try {
			MethodHandles.Lookup lookup = MethodHandles.lookup();
			lookup.ensureInitialized(class_2246.class);
			lookup.ensureInitialized(class_1802.class);
			lookup.ensureInitialized(class_1299.class);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
