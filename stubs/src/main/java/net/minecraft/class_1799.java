// Stand-in for Minecraft's ItemStack (intermediary class_1799).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** A count of one item, with its data components over the item's own. */
public final class class_1799 implements class_9322 {
	public static final class_1799 field_8037 = new class_1799((class_1792) null, 0);

	private final class_1792 item;
	private int count;
	private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

	public class_1799(class_1935 item) {
		this(item, 1);
	}

	public class_1799(class_1935 item, int count) {
		this.item = item == null ? null : item.method_8389();
		this.count = count;
	}

	public boolean method_7960() {
		return item == null || item == class_1802.field_8162 || count <= 0;
	}

	public class_1792 method_7909() {
		return method_7960() ? class_1802.field_8162 : item;
	}

	public boolean method_31574(class_1792 other) {
		return method_7909() == other;
	}

	public boolean method_31573(class_6862<class_1792> tag) {
		return class_7923.field_41178.method_47983(method_7909()).method_40220(tag);
	}

	public int method_7947() {
		return method_7960() ? 0 : count;
	}

	public void method_7933(int n) {
		count += n;
	}

	public void method_7934(int n) {
		count -= n;
	}

	public int method_7914() {
		return method_7909().method_7882();
	}

	public String method_7922() {
		return method_7909().method_7876();
	}

	/** The custom name, or the item's own name. */
	public class_2561 method_7964() {
		class_2561 custom = method_57824(class_9334.field_49631);
		return custom != null ? custom : method_7909().method_7864(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T method_57824(class_9331<? extends T> type) {
		return (T) (components.containsKey(type) ? components.get(type) : method_7909().defaultComponent(type));
	}

	/** Sets a component (null removes it) and gives back what was there. */
	@SuppressWarnings("unchecked")
	public <T> T method_57379(class_9331<? super T> type, T value) {
		return (T) (value == null ? components.remove(type) : components.put(type, value));
	}

	public class_9304 method_58657() {
		return method_57825(class_9334.field_49633, class_9304.EMPTY);
	}

	/** Adds an enchantment, keeping the higher level if the stack has it already. */
	public void method_7978(class_6880<class_1887> enchantment, int level) {
		method_57379(class_9334.field_49633, method_58657().with(enchantment, level));
	}

	public class_1799 method_7972() {
		if (method_7960()) return field_8037;
		class_1799 copy = new class_1799(item, count);
		copy.components.putAll(components);
		return copy;
	}

	/** True when both stacks hold the same item with equal components, whatever their counts. */
	public static boolean method_31577(class_1799 a, class_1799 b) {
		return a.method_7909() == b.method_7909() && (a.method_7960() && b.method_7960() || a.components.equals(b.components));
	}

	/** The stack as NBT: its item id, count and saved components. The stack must not be empty. */
	public class_2520 method_57358(class_7225.class_7874 registries) {
		if (method_7960()) throw new IllegalStateException("Cannot encode empty ItemStack");
		class_2487 out = new class_2487();
		out.method_10582("id", class_7923.field_41178.method_10221(item).toString());
		out.method_10569("count", count);
		class_2487 saved = new class_2487();
		components.forEach((type, value) -> {
			if (type.saved()) saved.method_10566(type.toString(), type.encode(value));
		});
		if (!saved.method_33133()) out.method_10566("components", saved);
		return out;
	}

	/** As {@link #method_57358}, with an empty stack as an empty compound. */
	public class_2520 method_57375(class_7225.class_7874 registries) {
		return method_7960() ? new class_2487() : method_57358(registries);
	}

	/** A stack read back from NBT; an unknown item or an empty compound gives the empty stack. */
	public static class_1799 method_57359(class_7225.class_7874 registries, class_2487 nbt) {
		if (nbt.method_33133()) return field_8037;
		class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(nbt.method_10558("id")));
		class_1799 stack = new class_1799(item, nbt.method_10545("count") ? nbt.method_10550("count") : 1);
		if (stack.method_7960()) return field_8037;
		class_2487 saved = nbt.method_10562("components");
		for (String id : saved.method_10541()) {
			class_9331<?> type = class_9334.BY_ID.get(class_2960.method_60654(id).method_12832());
			Object value = type == null || !type.saved() ? null : type.decode(saved.method_10562(id));
			if (value != null) stack.components.put(type, value);
		}
		return stack;
	}

	@Override
	public String toString() {
		return method_7947() + " " + method_7909();
	}
}
