// Stand-in for Minecraft 1.21.1's EntityAttributeInstance (class_1324): one entity's value of an attribute.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** An attribute's base value on one entity, with the modifiers on it. */
public class class_1324 {
	private final class_6880<class_1320> attribute;
	private final Runnable onChange;
	private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();
	private double base;

	public class_1324(class_6880<class_1320> attribute, Runnable onChange) {
		this.attribute = attribute;
		this.onChange = onChange;
		this.base = attribute.comp_349().getDefaultValue();
	}

	public double getBaseValue() {
		return base;
	}

	public void setBaseValue(double value) {
		base = value;
		onChange.run();
	}

	/** The base plus added amounts, times the base multipliers, times the total multipliers, held in range. */
	public double getValue() {
		double added = base;
		for (class_1322 m : modifiers.values()) {
			if (m.comp_2450() == class_1322.class_1323.field_6328) added += m.comp_2449();
		}
		double value = added;
		for (class_1322 m : modifiers.values()) {
			if (m.comp_2450() == class_1322.class_1323.field_6330) value += added * m.comp_2449();
		}
		for (class_1322 m : modifiers.values()) {
			if (m.comp_2450() == class_1322.class_1323.field_6331) value *= 1.0 + m.comp_2449();
		}
		return attribute.comp_349().clamp(value);
	}

	/** addPersistentModifier: an id can be applied only once. */
	public void method_26837(class_1322 modifier) {
		if (modifiers.putIfAbsent(modifier.comp_2447(), modifier) != null) {
			throw new IllegalArgumentException("Modifier is already applied on this attribute!");
		}
		onChange.run();
	}

	/** removeModifier: whether there was one with that id. */
	public boolean method_6200(class_2960 id) {
		boolean had = modifiers.remove(id) != null;
		if (had) onChange.run();
		return had;
	}
}
