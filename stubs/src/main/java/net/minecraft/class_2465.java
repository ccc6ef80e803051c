// Stand-in for Minecraft's PillarBlock (intermediary class_2465): logs and the like.
package net.minecraft;

import java.util.List;

/** A block laid along an axis, upright by default. */
public class class_2465 extends class_2248 {
	public static final class_2754<class_2350.class_2351> field_11459 = class_2754.method_11850("axis", class_2350.class_2351.class);

	public class_2465(class_4970.class_2251 settings) {
		super(settings);
		method_9590(method_9564().method_11657(field_11459, class_2350.class_2351.field_11052));
	}

	@Override
	protected List<class_2769<?>> properties() {
		return List.of(field_11459);
	}
}
