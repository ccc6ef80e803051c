// Stand-in for Minecraft's NbtCompound (intermediary class_2487).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Named NBT values. A getter for a missing key, or a key holding another type, gives the type's
 * zero, an empty string or a new empty compound or list, as in the game.
 */
public class class_2487 implements class_2520 {
	/**
	 * Kept in insertion order, so the key set, method_10713 and toString follow the order keys
	 * were first put, while the game's compound uses a hash map with no such order.
	 */
	private final Map<String, class_2520> entries = new LinkedHashMap<>();

	public class_2520 method_10566(String key, class_2520 value) {
		// A null value is stored here, unlike the game, which throws IllegalArgumentException for
		// it.
		return entries.put(key, value);
	}

	public Set<String> method_10541() {
		return entries.keySet();
	}

	public boolean method_10545(String key) {
		return entries.containsKey(key);
	}

	/** True when {@code key} holds the given type; 99 stands for any number. */
	public boolean method_10573(String key, int type) {
		class_2520 e = entries.get(key);
		if (e == null) return false;
		return e.method_10711() == type || type == 99 && e.method_10711() >= 1 && e.method_10711() <= 6;
	}

	public boolean method_33133() {
		return entries.isEmpty();
	}

	public void method_10567(String key, byte v) {
		entries.put(key, new Value(1, v));
	}

	public void method_10569(String key, int v) {
		entries.put(key, new Value(3, v));
	}

	public void method_10544(String key, long v) {
		entries.put(key, new Value(4, v));
	}

	public void method_10548(String key, float v) {
		entries.put(key, new Value(5, v));
	}

	public void method_10549(String key, double v) {
		entries.put(key, new Value(6, v));
	}

	public void method_10556(String key, boolean v) {
		method_10567(key, (byte) (v ? 1 : 0));
	}

	public void method_10570(String key, byte[] v) {
		entries.put(key, new Value(7, v));
	}

	public void method_10539(String key, int[] v) {
		entries.put(key, new Value(11, v));
	}

	public void method_10564(String key, long[] v) {
		entries.put(key, new Value(12, v));
	}

	public void method_10582(String key, String v) {
		entries.put(key, class_2519.method_23256(v));
	}

	/** A UUID is kept as four ints, most significant first. */
	public void method_25927(String key, UUID id) {
		long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
		method_10539(key, new int[] { (int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo });
	}

	private Number number(String key) {
		return entries.get(key) instanceof Value v ? v.number() : 0;
	}

	public byte method_10571(String key) {
		return number(key).byteValue();
	}

	public int method_10550(String key) {
		return number(key).intValue();
	}

	public long method_10537(String key) {
		return number(key).longValue();
	}

	public float method_10583(String key) {
		return number(key).floatValue();
	}

	public double method_10574(String key) {
		return number(key).doubleValue();
	}

	public boolean method_10577(String key) {
		return method_10571(key) != 0;
	}

	public byte[] method_10547(String key) {
		return method_10573(key, 7) ? (byte[]) ((Value) entries.get(key)).value : new byte[0];
	}

	public int[] method_10561(String key) {
		return method_10573(key, 11) ? (int[]) ((Value) entries.get(key)).value : new int[0];
	}

	public long[] method_10565(String key) {
		return method_10573(key, 12) ? (long[]) ((Value) entries.get(key)).value : new long[0];
	}

	public String method_10558(String key) {
		return method_10573(key, 8) ? entries.get(key).method_10714() : "";
	}

	public boolean method_25928(String key) {
		return method_10561(key).length == 4;
	}

	public UUID method_25926(String key) {
		int[] a = method_10561(key);
		if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length);
		return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
	}

	public class_2487 method_10562(String key) {
		return entries.get(key) instanceof class_2487 c ? c : new class_2487();
	}

	/** The list under {@code key} when its elements are of {@code type} (or it is empty), else a new empty list. */
	public class_2499 method_10554(String key, int type) {
		return entries.get(key) instanceof class_2499 l && (l.heldType() == type || l.isEmpty()) ? l : new class_2499();
	}

	@Override
	public byte method_10711() {
		return 10;
	}

	@Override
	public String method_10714() {
		return toString();
	}

	@Override
	public class_2487 method_10707() {
		class_2487 copy = new class_2487();
		entries.forEach((k, v) -> copy.entries.put(k, v.method_10707()));
		return copy;
	}

	@Override
	public void method_10713(DataOutput out) throws IOException {
		for (Map.Entry<String, class_2520> e : entries.entrySet()) {
			out.writeByte(e.getValue().method_10711());
			out.writeUTF(e.getKey());
			e.getValue().method_10713(out);
		}
		out.writeByte(0);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_2487 c && c.entries.equals(entries);
	}

	@Override
	public int hashCode() {
		return entries.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("{");
		entries.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':').append(v));
		return b.append('}').toString();
	}
}
