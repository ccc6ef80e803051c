// Stand-in for Minecraft 1.21.1's EquipmentSlot (class_1304): where an entity holds or wears an item.
package net.minecraft;

/** The hands and the four armor slots. */
public enum class_1304 {
	/** MAINHAND */
	field_6173(true, 0),
	/** OFFHAND */
	field_6171(true, 1),
	/** FEET */
	field_6166(false, 0),
	/** LEGS */
	field_6172(false, 1),
	/** CHEST */
	field_6174(false, 2),
	/** HEAD */
	field_6169(false, 3);

	/** Whether this is a hand rather than an armor slot. */
	public final boolean hand;
	/** The index among the hands, or among the armor slots from the feet up. */
	public final int index;

	class_1304(boolean hand, int index) {
		this.hand = hand;
		this.index = index;
	}
}
