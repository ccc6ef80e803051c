// Stand-in for Minecraft's DataComponentTypes (intermediary class_9334): the item data the mod reads and writes.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/** The kinds of item data, each with how a saved stack keeps it. */
public final class class_9334 {
	/**
	 * Component types are kept in this map by bare id, not registered in a registry as Minecraft's
	 * DataComponentTypes does.
	 */
	static final Map<String, class_9331<?>> BY_ID = new HashMap<>();

	/**
	 * Each saved form is NBT built by hand under this stub's own key names, such as the data
	 * wrapped under "nbt", not the codecs Minecraft's component types use, so saves of the two
	 * differ.
	 */
	public static final class_9331<class_9279> field_49628 = add("custom_data",
			(c, out) -> out.method_10566("nbt", c.method_57461()), n -> class_9279.method_57456(n.method_10562("nbt")));
	public static final class_9331<Boolean> field_49641 = add("enchantment_glint_override",
			(b, out) -> out.method_10556("value", b), n -> n.method_10577("value"));
	public static final class_9331<class_2561> field_49631 = add("custom_name",
			(t, out) -> out.method_10566("text", class_5250.toNbt(t)), n -> class_5250.fromNbt(n.method_10562("text")));
	public static final class_9331<class_9290> field_49632 = add("lore",
			(l, out) -> out.method_10566("lines", texts(l.lines())), n -> new class_9290(texts(n.method_10554("lines", 10))));
	public static final class_9331<class_1814> field_50073 = add("rarity",
			(r, out) -> out.method_10582("value", r.name()), n -> class_1814.valueOf(n.method_10558("value")));
	public static final class_9331<class_9282> field_49644 = add("dyed_color", (d, out) -> {
		out.method_10569("rgb", d.rgb());
		out.method_10556("show", d.showInTooltip());
	}, n -> new class_9282(n.method_10550("rgb"), n.method_10577("show")));
	public static final class_9331<class_9209> field_49646 = add("map_id",
			(m, out) -> out.method_10569("id", m.id()), n -> new class_9209(n.method_10550("id")));
	/**
	 * Only the raw title and pages are written, and they come back with empty filtered versions,
	 * while Minecraft's codec keeps the filtered text too.
	 */
	public static final class_9331<class_9302> field_49606 = add("written_book_content", (b, out) -> {
		out.method_10582("title", b.title().raw());
		out.method_10582("author", b.author());
		out.method_10569("generation", b.generation());
		out.method_10566("pages", texts(b.pages().stream().map(class_9262::raw).toList()));
		out.method_10556("resolved", b.resolved());
	}, n -> new class_9302(class_9262.method_57137(n.method_10558("title")), n.method_10558("author"), n.method_10550("generation"),
			texts(n.method_10554("pages", 10)).stream().map(class_9262::method_57137).toList(), n.method_10577("resolved")));
	public static final class_9331<class_9292> field_49647 = add("map_decorations", (d, out) -> d.decorations().forEach((key, m) -> {
		class_2487 e = new class_2487();
		e.method_10582("type", class_21.REGISTRY.method_10221(m.type().comp_349()).toString());
		e.method_10549("x", m.x());
		e.method_10549("z", m.z());
		e.method_10548("rotation", m.rotation());
		out.method_10566(key, e);
	}), n -> {
		Map<String, class_9292.class_9293> marks = new LinkedHashMap<>();
		for (String key : n.method_10541()) {
			class_2487 e = n.method_10562(key);
			class_9428 type = class_21.REGISTRY.method_10223(class_2960.method_60654(e.method_10558("type")));
			if (type != null)
				marks.put(key, new class_9292.class_9293(class_21.REGISTRY.method_47983(type), e.method_10574("x"), e.method_10574("z"), e.method_10583("rotation")));
		}
		return new class_9292(marks);
	});
	public static final class_9331<class_8053> field_49607 = add("trim", (t, out) -> {
		out.method_10582("material", t.material().method_40230().orElseThrow().method_29177().toString());
		out.method_10582("pattern", t.pattern().method_40230().orElseThrow().method_29177().toString());
		out.method_10556("show", t.showInTooltip());
	}, n -> {
		var material = class_5455.BUILTIN.<class_8054>method_30530(class_7924.field_42083)
				.method_40264(class_5321.method_29179(class_7924.field_42083, class_2960.method_60654(n.method_10558("material"))));
		var pattern = class_5455.BUILTIN.<class_8056>method_30530(class_7924.field_42082)
				.method_40264(class_5321.method_29179(class_7924.field_42082, class_2960.method_60654(n.method_10558("pattern"))));
		return material.isPresent() && pattern.isPresent() ? new class_8053(material.get(), pattern.get(), n.method_10577("show")) : null;
	});
	public static final class_9331<class_9304> field_49633 = add("enchantments", (e, out) -> e.levels
			.forEach((ench, level) -> out.method_10569(ench.method_40230().orElseThrow().method_29177().toString(), level)), n -> {
		class_9304 out = class_9304.EMPTY;
		class_2378<class_1887> registry = class_5455.BUILTIN.method_30530(class_7924.field_41265);
		for (String id : n.method_10541()) {
			var entry = registry.method_40264(class_5321.method_29179(class_7924.field_41265, class_2960.method_60654(id)));
			if (entry.isPresent()) out = out.with(entry.get(), n.method_10550(id));
		}
		return out;
	});
	/** Attribute modifiers are not kept when a stack is saved: the stand-in has no attribute registry to read them back from. */
	public static final class_9331<class_9285> field_49636 = add("attribute_modifiers", null, null);

	private class_9334() {}

	private static <T> class_9331<T> add(String id, BiConsumer<T, class_2487> write, Function<class_2487, T> read) {
		class_9331<T> type = new class_9331<>(id, write, read);
		BY_ID.put(id, type);
		return type;
	}

	private static class_2499 texts(List<class_2561> lines) {
		class_2499 out = new class_2499();
		for (class_2561 line : lines) out.add(class_5250.toNbt(line));
		return out;
	}

	private static List<class_2561> texts(class_2499 list) {
		List<class_2561> out = new ArrayList<>();
		for (class_2520 e : list) out.add(class_5250.fromNbt((class_2487) e));
		return out;
	}
}
