// Stand-in for Minecraft's CropBlock (intermediary class_2302).
package net.minecraft;

import java.util.List;

/** A crop growing on farmland, ages 0 to 7, mature at 7. */
public class class_2302 extends class_2248 {
	static final class_2758 AGE = class_2758.method_11867("age", 0, 7);

	public class_2302(class_4970.class_2251 settings) {
		super(settings);
	}

	@Override
	protected List<class_2769<?>> properties() {
		return List.of(AGE);
	}

	public boolean method_9825(class_2680 state) {
		return state.method_11654(AGE) >= 7;
	}

	@Override
	protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
		return world.method_8320(pos.method_10074()).method_27852(class_2246.field_10362);
	}
}
