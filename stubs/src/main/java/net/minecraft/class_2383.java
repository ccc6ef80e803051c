// Stand-in for Minecraft's HorizontalFacingBlock (intermediary class_2383).
package net.minecraft;

import java.util.List;

/** A block turned to one of the four horizontal directions, north by default. */
public abstract class class_2383 extends class_2248 {
	public static final class_2753 field_11177 = class_2753.method_11844("facing", class_2350.field_11043, class_2350.field_11035,
			class_2350.field_11039, class_2350.field_11034);

	protected class_2383(class_4970.class_2251 settings) {
		super(settings);
	}

	@Override
	protected List<class_2769<?>> properties() {
		return List.of(field_11177);
	}
}
