// Stand-in for Minecraft's ChestBlock (intermediary class_2281).
package net.minecraft;

import java.util.List;

/** A chest, facing one of the four horizontal directions, with a 27-slot inventory. */
public class class_2281 extends class_4739 implements class_2343 {
	public static final class_2753 field_10768 = class_2383.field_11177;

	public class_2281(class_4970.class_2251 settings) {
		super(settings);
	}

	@Override
	protected List<class_2769<?>> properties() {
		return List.of(field_10768);
	}

	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		return new class_2595(pos, state);
	}
}
