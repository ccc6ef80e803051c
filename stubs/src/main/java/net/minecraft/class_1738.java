// Stand-in for Minecraft's ArmorItem (intermediary class_1738).
package net.minecraft;

/** A piece of armour, worn in one slot. */
public class class_1738 extends class_1792 implements class_5151 {
	private final class_1304 slot;

	public class_1738(class_1304 slot) {
		super(1);
		this.slot = slot;
	}

	@Override
	public class_1304 method_7685() {
		return slot;
	}
}
