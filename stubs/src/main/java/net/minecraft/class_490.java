// Stand-in for Minecraft 1.21.1's InventoryScreen (class_490): only its drawing of an entity in a box is used.
package net.minecraft;

/** The player's inventory screen. */
public final class class_490 {
	private class_490() {}

	/** drawEntity: the entity, standing in the box. */
	public static void method_2486(class_332 context, int x1, int y1, int x2, int y2, int size, float f, float mouseX, float mouseY,
			class_1309 entity) {
		context.record("entity", x1, y1, x2, y2, class_1299.method_5890(entity.method_5864()).toString(), -1);
	}
}
