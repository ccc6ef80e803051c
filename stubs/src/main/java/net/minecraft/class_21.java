// Stand-in for Minecraft's MapDecorationTypes (intermediary class_21): the kinds of map marks.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

/** The map marks: the player, the red X, and a banner of each colour. */
public final class class_21 {
	static final class_2370<class_9428> REGISTRY = new class_2370<>(class_5321.method_29180(class_2960.method_60656("map_decoration_type")));
	private static final Map<class_1767, class_6880<class_9428>> BANNERS = new EnumMap<>(class_1767.class);

	public static final class_6880<class_9428> field_91 = add("player");
	public static final class_6880<class_9428> field_110 = add("red_x");

	static {
		for (class_1767 color : class_1767.values()) BANNERS.put(color, add(color.method_7792() + "_banner"));
	}

	private class_21() {}

	private static class_6880<class_9428> add(String id) {
		class_2960 key = class_2960.method_60656(id);
		return REGISTRY.method_47983(class_2378.method_10230(REGISTRY, key, new class_9428(key)));
	}

	static class_6880<class_9428> banner(class_1767 color) {
		return BANNERS.get(color);
	}
}
