// Stand-in for Minecraft's ToolItem (intermediary class_1831): swords, axes, pickaxes.
package net.minecraft;

/** A tool or a sword, whose stacks add its attack damage in the main hand. */
public class class_1831 extends class_1792 {
	private final class_9285 modifiers;

	public class_1831(double attackDamage) {
		super(1);
		modifiers = class_9285.field_49326.method_57484(class_5134.field_23721,
				new class_1322(class_2960.method_60656("base_attack_damage"), attackDamage, class_1322.class_1323.field_6328), class_9274.field_49217);
	}

	@Override
	public Object defaultComponent(class_9331<?> type) {
		return type == class_9334.field_49636 ? modifiers : null;
	}
}
