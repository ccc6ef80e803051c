// Stand-in for Minecraft's Property (intermediary class_2769): a named block state property.
package net.minecraft;

import java.util.List;

/** A property of block states, with its name and its values in order. */
public abstract class class_2769<T extends Comparable<T>> {
	private final String name;
	private final List<T> values;

	protected class_2769(String name, List<T> values) {
		this.name = name;
		this.values = List.copyOf(values);
	}

	public String method_11899() {
		return name;
	}

	public List<T> method_11898() {
		return values;
	}

	@Override
	public String toString() {
		return name + values;
	}
}
