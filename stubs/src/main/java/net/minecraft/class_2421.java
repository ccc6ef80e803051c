// Stand-in for Minecraft's NetherWartBlock (intermediary class_2421).
package net.minecraft;

import java.util.List;

/** Nether wart growing on soul sand, ages 0 to 3. */
public class class_2421 extends class_2248 {
	public static final class_2758 field_11306 = class_2758.method_11867("age", 0, 3);

	public class_2421(class_4970.class_2251 settings) {
		super(settings);
	}

	@Override
	protected List<class_2769<?>> properties() {
		return List.of(field_11306);
	}

	@Override
	protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
		return world.method_8320(pos.method_10074()).method_27852(class_2246.field_10114);
	}
}
