// Stand-in for Minecraft's StairsBlock (intermediary class_2510).
package net.minecraft;

import java.util.List;

/** A stair: its facing, and whether it sits in the bottom or top half. */
public class class_2510 extends class_2248 {
	public static final class_2753 field_11571 = class_2383.field_11177;
	public static final class_2754<class_2760> field_11572 = class_2754.method_11850("half", class_2760.class);

	public class_2510(class_4970.class_2251 settings) {
		super(settings.clear());
		method_9590(method_9564().method_11657(field_11572, class_2760.field_12617));
	}

	@Override
	protected List<class_2769<?>> properties() {
		return List.of(field_11571, field_11572);
	}
}
