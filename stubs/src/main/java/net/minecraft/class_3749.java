// Stand-in for Minecraft's LanternBlock (intermediary class_3749).
package net.minecraft;

import java.util.List;

/** A lantern, standing on a block or hanging under one. */
public class class_3749 extends class_2248 {
	public static final class_2746 field_16545 = class_2746.method_11825("hanging");

	public class_3749(class_4970.class_2251 settings) {
		super(settings);
		method_9590(method_9564().method_11657(field_16545, false));
	}

	@Override
	protected List<class_2769<?>> properties() {
		return List.of(field_16545);
	}

	@Override
	protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
		return state.method_11654(field_16545) ? sturdy(world, pos.method_10084(), class_2350.field_11033)
				: sturdy(world, pos.method_10074(), class_2350.field_11036);
	}
}
