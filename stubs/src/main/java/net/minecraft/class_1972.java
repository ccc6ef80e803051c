// Stand-in for Minecraft 1.21.1's BiomeKeys (class_1972): the keys of the biomes.
package net.minecraft;

/** Biome keys; those the mod names carry their intermediary names. */
public final class class_1972 {
	private class_1972() {}

	/** PLAINS */
	public static final class_5321<class_1959> field_9451 = of("plains");
	/** SUNFLOWER_PLAINS */
	public static final class_5321<class_1959> field_9455 = of("sunflower_plains");
	/** SNOWY_PLAINS */
	public static final class_5321<class_1959> field_35117 = of("snowy_plains");
	/** DESERT */
	public static final class_5321<class_1959> field_9424 = of("desert");
	/** SWAMP */
	public static final class_5321<class_1959> field_9471 = of("swamp");
	/** MANGROVE_SWAMP */
	public static final class_5321<class_1959> field_38748 = of("mangrove_swamp");
	/** DARK_FOREST */
	public static final class_5321<class_1959> field_9475 = of("dark_forest");
	/** OLD_GROWTH_PINE_TAIGA */
	public static final class_5321<class_1959> field_35119 = of("old_growth_pine_taiga");
	/** OLD_GROWTH_SPRUCE_TAIGA */
	public static final class_5321<class_1959> field_35113 = of("old_growth_spruce_taiga");
	/** SAVANNA */
	public static final class_5321<class_1959> field_9449 = of("savanna");
	/** SPARSE_JUNGLE */
	public static final class_5321<class_1959> field_35118 = of("sparse_jungle");
	/** MEADOW */
	public static final class_5321<class_1959> field_34470 = of("meadow");
	/** CHERRY_GROVE */
	public static final class_5321<class_1959> field_42720 = of("cherry_grove");
	/** WINDSWEPT_HILLS */
	public static final class_5321<class_1959> field_35116 = of("windswept_hills");
	/** WINDSWEPT_GRAVELLY_HILLS */
	public static final class_5321<class_1959> field_35111 = of("windswept_gravelly_hills");
	/** WINDSWEPT_FOREST */
	public static final class_5321<class_1959> field_35120 = of("windswept_forest");
	/** FROZEN_RIVER */
	public static final class_5321<class_1959> field_9463 = of("frozen_river");
	/** FROZEN_OCEAN */
	public static final class_5321<class_1959> field_9435 = of("frozen_ocean");
	/** MUSHROOM_FIELDS */
	public static final class_5321<class_1959> field_9462 = of("mushroom_fields");
	/** DRIPSTONE_CAVES */
	public static final class_5321<class_1959> field_29218 = of("dripstone_caves");
	/** LUSH_CAVES */
	public static final class_5321<class_1959> field_28107 = of("lush_caves");
	/** DEEP_DARK */
	public static final class_5321<class_1959> field_37543 = of("deep_dark");
	/** NETHER_WASTES */
	public static final class_5321<class_1959> field_9461 = of("nether_wastes");
	/** SOUL_SAND_VALLEY */
	public static final class_5321<class_1959> field_22076 = of("soul_sand_valley");
	/** CRIMSON_FOREST */
	public static final class_5321<class_1959> field_22077 = of("crimson_forest");
	/** WARPED_FOREST */
	public static final class_5321<class_1959> field_22075 = of("warped_forest");
	/** BASALT_DELTAS */
	public static final class_5321<class_1959> field_23859 = of("basalt_deltas");

	static class_5321<class_1959> of(String id) {
		return class_5321.method_29179(class_7924.field_41236, class_2960.method_60656(id));
	}
}
