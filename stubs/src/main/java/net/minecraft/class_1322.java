// Stand-in for Minecraft 1.21.1's EntityAttributeModifier (class_1322): a change to an attribute, known by its id.
package net.minecraft;

/** A modifier: its id (comp_2447), amount (comp_2449) and how the amount applies (comp_2450). */
public record class_1322(class_2960 comp_2447, double comp_2449, class_1322.class_1323 comp_2450) {

	/** Operation: how a modifier's amount joins the attribute's value. */
	public enum class_1323 {
		/** ADD_VALUE: added to the base. */
		field_6328,
		/** ADD_MULTIPLIED_BASE: the base, times the amount, added. */
		field_6330,
		/** ADD_MULTIPLIED_TOTAL: the whole, times one plus the amount. */
		field_6331
	}
}
