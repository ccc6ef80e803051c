// Stand-in for Minecraft's BannerBlock (intermediary class_2215): a standing banner.
package net.minecraft;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** A standing banner of one colour, turned in sixteen steps. */
public class class_2215 extends class_2248 {
	public static final class_2758 field_9924 = class_2758.method_11867("rotation", 0, 15);
	private static final Map<class_1767, class_2248> BY_COLOR = new EnumMap<>(class_1767.class);

	public class_2215(class_1767 color, class_4970.class_2251 settings) {
		super(settings.needs(class_4970.Support.FLOOR));
		BY_COLOR.put(color, this);
	}

	@Override
	protected List<class_2769<?>> properties() {
		return List.of(field_9924);
	}

	public static class_2248 method_9398(class_1767 color) {
		class_7923.bootstrap();
		return BY_COLOR.get(color);
	}
}
