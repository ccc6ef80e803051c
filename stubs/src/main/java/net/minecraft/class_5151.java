// Stand-in for Minecraft's Equipment (intermediary class_5151): an item worn in a slot.
package net.minecraft;

/** An item worn in one equipment slot. */
public interface class_5151 {
	class_1304 method_7685();
}
