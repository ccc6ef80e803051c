// Stand-in for Minecraft's LeveledCauldronBlock (intermediary class_5556).
package net.minecraft;

import java.util.List;

/** A cauldron holding one to three levels of water. */
public class class_5556 extends class_2248 {
	public static final class_2758 field_27206 = class_2758.method_11867("level", 1, 3);

	public class_5556(class_4970.class_2251 settings) {
		super(settings);
	}

	@Override
	protected List<class_2769<?>> properties() {
		return List.of(field_27206);
	}
}
