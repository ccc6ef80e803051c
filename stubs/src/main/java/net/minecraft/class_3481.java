// Stand-in for Minecraft's BlockTags (intermediary class_3481): the block tags the mod asks about.
package net.minecraft;

/** Block tags; their members come from data/minecraft/tags/block/*.json. */
public final class class_3481 {
	/**
	 * Only these tags are declared here, whereas Minecraft's BlockTags declares many more; a
	 * vanilla block tag missing from this list can't be named through the stub.
	 */
	public static final class_6862<class_2248> field_15462 = of("saplings");
	public static final class_6862<class_2248> field_15466 = of("sand");
	public static final class_6862<class_2248> field_15467 = of("ice");
	public static final class_6862<class_2248> field_15475 = of("logs");
	public static final class_6862<class_2248> field_15480 = of("small_flowers");
	public static final class_6862<class_2248> field_15501 = of("banners");
	public static final class_6862<class_2248> field_15503 = of("leaves");
	public static final class_6862<class_2248> field_20338 = of("tall_flowers");
	public static final class_6862<class_2248> field_20339 = of("flowers");
	public static final class_6862<class_2248> field_20341 = of("crops");
	public static final class_6862<class_2248> field_21953 = of("nylium");
	public static final class_6862<class_2248> field_21954 = of("wart_blocks");
	public static final class_6862<class_2248> field_23062 = of("gold_ores");
	public static final class_6862<class_2248> field_25739 = of("mushroom_grow_block");
	public static final class_6862<class_2248> field_25806 = of("base_stone_overworld");
	public static final class_6862<class_2248> field_25807 = of("base_stone_nether");
	public static final class_6862<class_2248> field_28988 = of("iron_ores");
	public static final class_6862<class_2248> field_28989 = of("lapis_ores");
	public static final class_6862<class_2248> field_28990 = of("emerald_ores");
	public static final class_6862<class_2248> field_28991 = of("diamond_ores");
	public static final class_6862<class_2248> field_29193 = of("coal_ores");
	public static final class_6862<class_2248> field_29194 = of("redstone_ores");
	public static final class_6862<class_2248> field_29195 = of("copper_ores");
	public static final class_6862<class_2248> field_29822 = of("dirt");
	public static final class_6862<class_2248> field_29823 = of("snow");
	public static final class_6862<class_2248> field_36265 = of("terracotta");
	public static final class_6862<class_2248> field_44471 = of("replaceable_by_trees");

	private class_3481() {}

	private static class_6862<class_2248> of(String id) {
		return class_6862.method_40092(class_7924.field_41254, class_2960.method_60656(id));
	}
}
