// Stand-in for Minecraft 1.21.1's GenericContainerScreenHandler (class_1707): a chest or barrel screen.
package net.minecraft;

/** The screen of an opened container. */
public class class_1707 extends class_1703 {
	private final class_1263 inventory;

	public class_1707(class_1263 inventory) {
		this.inventory = inventory;
	}

	/** getInventory */
	public class_1263 method_7629() {
		return inventory;
	}
}
