// Stand-in for Minecraft's BarrelBlock (intermediary class_3708).
package net.minecraft;

import java.util.List;

/** A barrel facing any of the six directions, with a 27-slot inventory. */
public class class_3708 extends class_2248 implements class_2343 {
	public static final class_2753 field_16320 = class_2753.method_11844("facing", class_2350.field_11043, class_2350.field_11034,
			class_2350.field_11035, class_2350.field_11039, class_2350.field_11036, class_2350.field_11033);

	public class_3708(class_4970.class_2251 settings) {
		super(settings);
	}

	@Override
	protected List<class_2769<?>> properties() {
		return List.of(field_16320);
	}

	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		return new class_3719(pos, state);
	}
}
