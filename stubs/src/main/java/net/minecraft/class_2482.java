// Stand-in for Minecraft's SlabBlock (intermediary class_2482).
package net.minecraft;

import java.util.List;

/** A half block, bottom by default. */
public class class_2482 extends class_2248 {
	public static final class_2754<class_2771> field_11501 = class_2754.method_11850("type", class_2771.class);

	public class_2482(class_4970.class_2251 settings) {
		super(settings.clear());
		method_9590(method_9564().method_11657(field_11501, class_2771.field_12681));
	}

	@Override
	protected List<class_2769<?>> properties() {
		return List.of(field_11501);
	}
}
