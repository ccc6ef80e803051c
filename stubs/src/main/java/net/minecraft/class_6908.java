// Stand-in for Minecraft's BiomeTags (intermediary class_6908).
package net.minecraft;

/** Biome tags; their members come from data/minecraft/tags/worldgen/biome/*.json. */
public final class class_6908 {
	/**
	 * This stub declares only thirteen biome tags. Minecraft's BiomeTags declares many more.
	 */
	public static final class_6862<class_1959> field_36508 = of("is_deep_ocean");
	public static final class_6862<class_1959> field_36509 = of("is_ocean");
	public static final class_6862<class_1959> field_36510 = of("is_beach");
	public static final class_6862<class_1959> field_36511 = of("is_river");
	public static final class_6862<class_1959> field_36512 = of("is_mountain");
	public static final class_6862<class_1959> field_36513 = of("is_badlands");
	public static final class_6862<class_1959> field_36514 = of("is_hill");
	public static final class_6862<class_1959> field_36515 = of("is_taiga");
	public static final class_6862<class_1959> field_36516 = of("is_jungle");
	public static final class_6862<class_1959> field_36517 = of("is_forest");
	public static final class_6862<class_1959> field_36518 = of("is_nether");
	public static final class_6862<class_1959> field_37392 = of("is_savanna");
	public static final class_6862<class_1959> field_37394 = of("is_end");

	private class_6908() {}

	private static class_6862<class_1959> of(String id) {
		return class_6862.method_40092(class_7924.field_41236, class_2960.method_60656(id));
	}
}
