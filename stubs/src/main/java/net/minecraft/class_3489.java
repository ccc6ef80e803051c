// Stand-in for Minecraft's ItemTags (intermediary class_3489).
package net.minecraft;

/** Item tags; their members come from data/minecraft/tags/item/*.json. */
public final class class_3489 {
	public static final class_6862<class_1792> field_42611 = of("swords");
	public static final class_6862<class_1792> field_42612 = of("axes");
	public static final class_6862<class_1792> field_48803 = of("dyeable");

	private class_3489() {}

	private static class_6862<class_1792> of(String id) {
		return class_6862.method_40092(class_7924.field_41197, class_2960.method_60656(id));
	}
}
