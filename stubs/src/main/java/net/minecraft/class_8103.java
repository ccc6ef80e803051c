// Stand-in for Minecraft's DamageTypeTags (intermediary class_8103).
package net.minecraft;

/** Damage type tags; their members come from data/minecraft/tags/damage_type/*.json. */
public final class class_8103 {
	/**
	 * Six tags only; Minecraft's DamageTypeTags defines many more.
	 */
	public static final class_6862<class_8110> field_42241 = of("bypasses_shield");
	public static final class_6862<class_8110> field_42246 = of("is_fire");
	public static final class_6862<class_8110> field_42247 = of("is_projectile");
	public static final class_6862<class_8110> field_42249 = of("is_explosion");
	public static final class_6862<class_8110> field_42250 = of("is_fall");
	public static final class_6862<class_8110> field_42251 = of("is_drowning");

	private class_8103() {}

	private static class_6862<class_8110> of(String id) {
		return class_6862.method_40092(class_7924.field_42534, class_2960.method_60656(id));
	}
}
