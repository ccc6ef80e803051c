// Stand-in for Minecraft's LadderBlock (intermediary class_2399).
package net.minecraft;

import java.util.List;

/** A ladder against the face of a block. */
public class class_2399 extends class_2248 {
	public static final class_2753 field_11253 = class_2383.field_11177;

	public class_2399(class_4970.class_2251 settings) {
		super(settings.needs(class_4970.Support.WALL));
	}

	@Override
	protected List<class_2769<?>> properties() {
		return List.of(field_11253);
	}
}
