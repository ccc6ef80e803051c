// Stand-in for Minecraft's AttributeModifiersComponent (intermediary class_9285).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** The attribute modifiers an item gives, each with its attribute and slot. */
public record class_9285(List<class_9287> comp_2393, boolean showInTooltip) {
	public static final class_9285 field_49326 = new class_9285(List.of(), true);

	public class_9285 {
		comp_2393 = List.copyOf(comp_2393);
	}

	/** These modifiers and one more. */
	public class_9285 method_57484(class_6880<class_1320> attribute, class_1322 modifier, class_9274 slot) {
		List<class_9287> list = new ArrayList<>(comp_2393);
		list.add(new class_9287(attribute, modifier, slot));
		return new class_9285(list, showInTooltip);
	}

	/** One modifier of one attribute. */
	public record class_9287(class_6880<class_1320> comp_2395, class_1322 comp_2396, class_9274 slot) {
	}
}
