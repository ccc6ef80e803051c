// Stand-in for Minecraft's NbtElement (intermediary class_2520): one value of NBT data.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/** A value in an NBT tree, with its type id (1 byte ... 12 long array) as in the game. */
public interface class_2520 {
	byte method_10711();

	/** The value as a string: a string element gives its text. */
	String method_10714();

	class_2520 method_10707();

	/** Writes the payload, without type or name, as the NBT format does. */
	void method_10713(DataOutput out) throws IOException;

	/** A number or an array: byte, short, int, long, float, double and the three array types. */
	final class Value implements class_2520 {
		final byte type;
		final Object value;

		Value(int type, Object value) {
			this.type = (byte) type;
			this.value = value;
		}

		Number number() {
			return value instanceof Number n ? n : 0;
		}

		@Override
		public byte method_10711() {
			return type;
		}

		@Override
		public String method_10714() {
			return switch (type) {
				case 7 -> Arrays.toString((byte[]) value);
				case 11 -> Arrays.toString((int[]) value);
				case 12 -> Arrays.toString((long[]) value);
				default -> value.toString();
			};
		}

		@Override
		public class_2520 method_10707() {
			return switch (type) {
				case 7 -> new Value(7, ((byte[]) value).clone());
				case 11 -> new Value(11, ((int[]) value).clone());
				case 12 -> new Value(12, ((long[]) value).clone());
				default -> this;
			};
		}

		@Override
		public void method_10713(DataOutput out) throws IOException {
			switch (type) {
				case 1 -> out.writeByte((Byte) value);
				case 2 -> out.writeShort((Short) value);
				case 3 -> out.writeInt((Integer) value);
				case 4 -> out.writeLong((Long) value);
				case 5 -> out.writeFloat((Float) value);
				case 6 -> out.writeDouble((Double) value);
				case 7 -> {
					out.writeInt(((byte[]) value).length);
					out.write((byte[]) value);
				}
				case 11 -> {
					out.writeInt(((int[]) value).length);
					for (int v : (int[]) value) out.writeInt(v);
				}
				default -> {
					out.writeInt(((long[]) value).length);
					for (long v : (long[]) value) out.writeLong(v);
				}
			}
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Value v && v.type == type && Arrays.deepEquals(new Object[] { value }, new Object[] { v.value });
		}

		@Override
		public int hashCode() {
			return Arrays.deepHashCode(new Object[] { value });
		}

		@Override
		public String toString() {
			return method_10714();
		}
	}
}
