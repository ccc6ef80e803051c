// Stand-in for Minecraft's WallTorchBlock (intermediary class_2555).
package net.minecraft;

import java.util.List;

/** A torch on the face of a block. */
public class class_2555 extends class_2248 {
	public static final class_2753 field_11731 = class_2383.field_11177;

	public class_2555(class_4970.class_2251 settings) {
		super(settings.needs(class_4970.Support.WALL));
	}

	@Override
	protected List<class_2769<?>> properties() {
		return List.of(field_11731);
	}
}
