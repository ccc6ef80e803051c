// Stand-in for Minecraft's CampfireBlock (intermediary class_3922).
package net.minecraft;

import java.util.List;

/** A campfire, lit by default. */
public class class_3922 extends class_2248 {
	public static final class_2746 field_17352 = class_2746.method_11825("lit");

	public class_3922(class_4970.class_2251 settings) {
		super(settings);
	}

	@Override
	protected List<class_2769<?>> properties() {
		return List.of(field_17352);
	}
}
