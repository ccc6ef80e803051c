// Stand-in for Minecraft 1.21.1's DefaultedList (class_2371): a fixed-size list whose empty places hold a default.
package net.minecraft;

import java.util.AbstractList;
import java.util.Arrays;

/** A list of fixed size; clearing a place puts the default back. */
public class class_2371<E> extends AbstractList<E> {
	private final Object[] items;
	private final E fallback;

	private class_2371(int size, E fallback) {
		this.items = new Object[size];
		this.fallback = fallback;
		Arrays.fill(items, fallback);
	}

	public static <E> class_2371<E> ofSize(int size, E fallback) {
		return new class_2371<>(size, fallback);
	}

	@Override
	@SuppressWarnings("unchecked")
	public E get(int index) {
		return (E) items[index];
	}

	@Override
	@SuppressWarnings("unchecked")
	public E set(int index, E element) {
		E old = (E) items[index];
		items[index] = element == null ? fallback : element;
		return old;
	}

	@Override
	public int size() {
		return items.length;
	}
}
