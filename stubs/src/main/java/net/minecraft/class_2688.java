// Stand-in for Minecraft's State (intermediary class_2688): an owner with property values.
package net.minecraft;

import java.util.Map;
import java.util.StringJoiner;

/** One combination of property values of an owner (a block). */
public abstract class class_2688<O, S> {
	protected final O owner;
	final Map<class_2769<?>, Comparable<?>> entries;

	protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> entries) {
		this.owner = owner;
		this.entries = entries;
	}

	public boolean method_28498(class_2769<?> property) {
		return entries.containsKey(property);
	}

	/** The value of a property; the state must have it. */
	public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
		Comparable<?> v = entries.get(property);
		if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
		return property.method_11898().get(property.method_11898().indexOf(v));
	}

	/** The state of the same owner with one property changed; the state must have it. */
	public abstract <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value);

	@Override
	public String toString() {
		StringJoiner values = new StringJoiner(",", "[", "]");
		entries.forEach((p, v) -> values.add(p.method_11899() + "=" + v));
		return owner + (entries.isEmpty() ? "" : values.toString());
	}
}
