// Stand-in for Minecraft's NbtList (intermediary class_2499).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of NBT values, all of one type. */
public final class class_2499 extends AbstractList<class_2520> implements class_2520 {
	private final List<class_2520> values = new ArrayList<>();
	private byte held;

	/** The type of the elements, 0 while the list is empty. */
	byte heldType() {
		return values.isEmpty() ? 0 : held;
	}

	public String method_10608(int index) {
		return index >= 0 && index < values.size() && values.get(index).method_10711() == 8
				? values.get(index).method_10714() : "";
	}

	@Override
	public class_2520 get(int index) {
		return values.get(index);
	}

	@Override
	public int size() {
		return values.size();
	}

	/**
	 * Only get, size and add are supplied, so set and remove fall to AbstractList and throw
	 * UnsupportedOperationException, unlike the game's list, which supports both.
	 */
	@Override
	public void add(int index, class_2520 e) {
		check(e);
		values.add(index, e);
	}

	private void check(class_2520 e) {
		if (!values.isEmpty() && e.method_10711() != held)
			throw new UnsupportedOperationException("Trying to add tag of type " + e.method_10711() + " to list of " + held);
		held = e.method_10711();
	}

	@Override
	public byte method_10711() {
		return 9;
	}

	@Override
	public String method_10714() {
		return toString();
	}

	@Override
	public class_2520 method_10707() {
		class_2499 copy = new class_2499();
		for (class_2520 e : values) copy.add(e.method_10707());
		return copy;
	}

	@Override
	public void method_10713(DataOutput out) throws IOException {
		out.writeByte(heldType());
		out.writeInt(values.size());
		for (class_2520 e : values) e.method_10713(out);
	}
}
