// Stand-in for Minecraft's Blocks (intermediary class_2246): the blocks the mod and the world use.
package net.minecraft;

import static net.minecraft.class_2498.GRASS;
import static net.minecraft.class_2498.GRAVEL;
import static net.minecraft.class_2498.METAL;
import static net.minecraft.class_2498.SAND;
import static net.minecraft.class_2498.STONE;
import static net.minecraft.class_2498.WOOD;
import static net.minecraft.class_2498.WOOL;
import static net.minecraft.class_4970.Support.FLOOR;
import static net.minecraft.class_4970.Support.GROUND;

/**
 * The game's blocks, each registered under its vanilla id with a row of the plain table its
 * settings hold: hardness, collision height, light, sounds, fluid and support.
 */
public final class class_2246 {
	/**
	 * Air is a plain block here, with hardness 0 and stone sounds; in Minecraft air is its own
	 * AirBlock class, whose states count as air.
	 */
	public static final class_2248 field_10124 = add("air", new class_2248(s(0, STONE).replaceable()));
	public static final class_2248 field_10382 = add("water", new class_2404(s(100, SAND).replaceable().clear().fluid(class_3610.WATER)));
	public static final class_2248 field_10164 = add("lava", new class_2404(s(100, SAND).replaceable().clear().fluid(class_3610.LAVA).light(15)));

	// Ground and stone.
	public static final class_2248 field_10340 = block("stone", 1.5F, STONE);
	public static final class_2248 field_28888 = add("deepslate", new class_2465(s(3, STONE)));
	public static final class_2248 field_10418 = block("coal_ore", 3, STONE);
	public static final class_2248 field_10212 = block("iron_ore", 3, STONE);
	public static final class_2248 field_27120 = block("copper_ore", 3, STONE);
	public static final class_2248 field_10571 = block("gold_ore", 3, STONE);
	public static final class_2248 field_10442 = block("diamond_ore", 3, STONE);
	public static final class_2248 field_9987 = block("bedrock", -1, STONE);
	public static final class_2248 field_10219 = block("grass_block", 0.6F, GRASS);
	public static final class_2248 field_10566 = block("dirt", 0.5F, GRAVEL);
	public static final class_2248 field_10253 = block("coarse_dirt", 0.5F, GRAVEL);
	public static final class_2248 field_10520 = block("podzol", 0.5F, GRAVEL);
	public static final class_2248 field_10402 = block("mycelium", 0.6F, GRASS);
	public static final class_2248 field_28686 = block("rooted_dirt", 0.5F, GRAVEL);
	public static final class_2248 field_10194 = add("dirt_path", new class_2248(s(0.65F, GRASS).height(0.9375)));
	public static final class_2248 field_10362 = add("farmland", new class_2248(s(0.6F, GRAVEL).height(0.9375)));
	public static final class_2248 field_10102 = block("sand", 0.5F, SAND);
	public static final class_2248 field_10255 = block("gravel", 0.6F, GRAVEL);
	public static final class_2248 field_10460 = block("clay", 0.6F, GRAVEL);
	public static final class_2248 field_37576 = block("mud", 0.5F, GRAVEL);
	public static final class_2248 field_37556 = block("packed_mud", 1, GRAVEL);
	public static final class_2248 field_9979 = block("sandstone", 0.8F, STONE);
	public static final class_2248 field_10344 = block("red_sandstone", 0.8F, STONE);
	public static final class_2248 field_27114 = block("calcite", 0.75F, STONE);
	public static final class_2248 field_27165 = block("tuff", 1.5F, STONE);
	public static final class_2248 field_28049 = block("dripstone_block", 1.5F, STONE);
	public static final class_2248 field_28048 = add("pointed_dripstone", new class_2248(s(1.5F, STONE).clear()));
	public static final class_2248 field_10491 = block("snow_block", 0.2F, WOOL);
	public static final class_2248 field_27879 = add("powder_snow", new class_2248(s(0.25F, WOOL).height(0)));
	public static final class_2248 field_10225 = block("packed_ice", 0.5F, STONE);
	public static final class_2248 field_10540 = block("obsidian", 50, STONE);
	public static final class_2248 field_28681 = block("moss_block", 0.1F, GRASS);
	public static final class_2248 field_37568 = block("sculk", 0.2F, GRASS);
	public static final class_2248 field_10471 = block("end_stone", 3, STONE);

	// Nether ground.
	public static final class_2248 field_10515 = block("netherrack", 0.4F, STONE);
	public static final class_2248 field_10114 = add("soul_sand", new class_2248(s(0.5F, SAND).height(0.875)));
	public static final class_2248 field_22090 = block("soul_soil", 0.5F, SAND);
	public static final class_2248 field_22091 = add("basalt", new class_2465(s(1.25F, STONE)));
	public static final class_2248 field_23151 = add("polished_basalt", new class_2465(s(1.25F, STONE)));
	public static final class_2248 field_29032 = block("smooth_basalt", 1.25F, STONE);
	public static final class_2248 field_23869 = block("blackstone", 1.5F, STONE);
	public static final class_2248 field_22120 = block("crimson_nylium", 0.4F, STONE);
	public static final class_2248 field_22113 = block("warped_nylium", 0.4F, STONE);
	public static final class_2248 field_10171 = add("glowstone", new class_2248(s(0.3F, STONE).light(15)));
	public static final class_2248 field_10092 = add("magma_block", new class_2248(s(0.5F, STONE).light(3)));

	// Plants.
	public static final class_2248 field_10479 = add("short_grass", new class_2248(s(0, GRASS).replaceable().needs(GROUND)));
	/**
	 * Tall grass, and the large fern two lines down, are single stateless blocks here; in
	 * Minecraft both are two blocks tall, with a half property for the upper and lower part.
	 */
	public static final class_2248 field_10214 = add("tall_grass", new class_2248(s(0, GRASS).replaceable().needs(GROUND)));
	public static final class_2248 field_10112 = add("fern", new class_2248(s(0, GRASS).replaceable().needs(GROUND)));
	public static final class_2248 field_10313 = add("large_fern", new class_2248(s(0, GRASS).replaceable().needs(GROUND)));
	public static final class_2248 field_10428 = add("dead_bush", new class_2248(s(0, GRASS).replaceable().needs(GROUND)));
	public static final class_2248 field_22125 = add("crimson_roots", new class_2248(s(0, GRASS).replaceable().needs(GROUND)));
	public static final class_2248 field_22116 = add("warped_roots", new class_2248(s(0, GRASS).replaceable().needs(GROUND)));
	public static final class_2248 field_22117 = add("nether_sprouts", new class_2248(s(0, GRASS).replaceable().needs(GROUND)));
	public static final class_2248 field_42750 = add("pink_petals", new class_2248(s(0, GRASS).replaceable().needs(GROUND)));
	public static final class_2248 field_10597 = add("vine", new class_2248(s(0.2F, GRASS).replaceable()));
	public static final class_2248 field_28411 = add("glow_lichen", new class_2248(s(0.2F, GRASS).replaceable().light(7)));
	public static final class_2248 field_28685 = add("hanging_roots", new class_2248(s(0, GRASS).replaceable()));
	public static final class_2248 field_37569 = add("sculk_vein", new class_2248(s(0.2F, GRASS).replaceable()));
	public static final class_2248 field_10376 = add("seagrass", new class_2248(s(0, GRASS).replaceable().fluid(class_3610.WATER)));
	public static final class_2248 field_10238 = add("tall_seagrass", new class_2248(s(0, GRASS).replaceable().fluid(class_3610.WATER)));
	public static final class_2248 field_10463 = add("kelp", new class_2248(s(0, GRASS).height(0).fluid(class_3610.WATER)));
	public static final class_2248 field_9993 = add("kelp_plant", new class_2248(s(0, GRASS).height(0).fluid(class_3610.WATER)));
	public static final class_2248 field_10251 = plant("brown_mushroom", 1);
	public static final class_2248 field_10559 = plant("red_mushroom", 0);
	public static final class_2248 field_22121 = plant("crimson_fungus", 0);
	public static final class_2248 field_22114 = plant("warped_fungus", 0);
	/**
	 * Sugar cane, and the sweet berry bush two lines down, have no states here; in Minecraft sugar
	 * cane has an age property from 0 to 15 and the sweet berry bush one from 0 to 3.
	 */
	public static final class_2248 field_10424 = plant("sugar_cane", 0);
	public static final class_2248 field_10108 = plant("bamboo_sapling", 0);
	public static final class_2248 field_16999 = plant("sweet_berry_bush", 0);
	public static final class_2248 field_28677 = add("spore_blossom", new class_2248(s(0, GRASS).height(0)));
	public static final class_2248 field_28683 = add("big_dripleaf_stem", new class_2248(s(0.1F, GRASS).height(0)));
	public static final class_2248 field_28684 = plant("small_dripleaf", 0);
	public static final class_2248 field_22123 = add("weeping_vines", new class_2248(s(0, GRASS).height(0)));
	public static final class_2248 field_22124 = add("weeping_vines_plant", new class_2248(s(0, GRASS).height(0)));
	public static final class_2248 field_23078 = add("twisting_vines", new class_2248(s(0, GRASS).height(0)));
	public static final class_2248 field_23079 = add("twisting_vines_plant", new class_2248(s(0, GRASS).height(0)));
	public static final class_2248 field_28680 = add("moss_carpet", new class_2248(s(0.1F, GRASS).height(0.0625).needs(GROUND)));
	public static final class_2248 field_10588 = add("lily_pad", new class_2248(s(0, GRASS).height(0.09375)));
	public static final class_2248 field_28682 = add("big_dripleaf", new class_2248(s(0.1F, GRASS).clear()));
	public static final class_2248 field_28678 = add("azalea", new class_2248(s(0, GRASS).clear()));
	public static final class_2248 field_28679 = add("flowering_azalea", new class_2248(s(0, GRASS).clear()));
	/**
	 * The cactus has no states here; in Minecraft it has an age property from 0 to 15.
	 */
	public static final class_2248 field_10029 = add("cactus", new class_2248(s(0.4F, WOOL).clear().height(0.9375).needs(GROUND)));
	public static final class_2248 field_10211 = add("bamboo", new class_2248(s(1, WOOD).clear()));
	public static final class_2248 field_10556 = block("brown_mushroom_block", 0.2F, WOOD);
	public static final class_2248 field_10240 = block("red_mushroom_block", 0.2F, WOOD);
	public static final class_2248 field_10580 = block("mushroom_stem", 0.2F, WOOD);
	public static final class_2248 field_37546 = add("mangrove_roots", new class_2248(s(0.7F, WOOD).clear()));
	public static final class_2248 field_37547 = block("muddy_mangrove_roots", 0.7F, GRAVEL);
	/**
	 * Leaves are a plain stateless block here; in Minecraft leaves have distance, persistent and
	 * waterlogged properties.
	 */
	public static final class_2248 field_10324 = add("dark_oak_leaves", new class_2248(s(0.2F, GRASS).clear()));
	public static final class_2248 field_10343 = add("cobweb", new class_2248(s(4, WOOL).height(0)));

	// Crops.
	public static final class_2248 field_10293 = add("wheat", new class_2302(s(0, GRASS).height(0)));
	public static final class_2248 field_10609 = add("carrots", new class_2302(s(0, GRASS).height(0)));
	public static final class_2248 field_10247 = add("potatoes", new class_2302(s(0, GRASS).height(0)));
	public static final class_2248 field_10341 = add("beetroots", new class_2302(s(0, GRASS).height(0)));
	public static final class_2248 field_9974 = add("nether_wart", new class_2421(s(0, GRASS).height(0)));

	// Wood.
	public static final class_2248 field_10431 = add("oak_log", new class_2465(s(2, WOOD)));
	public static final class_2248 field_10037 = add("spruce_log", new class_2465(s(2, WOOD)));
	public static final class_2248 field_10010 = add("dark_oak_log", new class_2465(s(2, WOOD)));
	public static final class_2248 field_10519 = add("stripped_oak_log", new class_2465(s(2, WOOD)));
	public static final class_2248 field_10161 = block("oak_planks", 2, WOOD);
	public static final class_2248 field_9975 = block("spruce_planks", 2, WOOD);
	public static final class_2248 field_10075 = block("dark_oak_planks", 2, WOOD);
	public static final class_2248 field_22126 = block("crimson_planks", 2, WOOD);
	public static final class_2248 field_10071 = add("spruce_slab", new class_2482(s(2, WOOD)));
	public static final class_2248 field_10500 = add("dark_oak_slab", new class_2482(s(2, WOOD)));
	public static final class_2248 field_10569 = add("spruce_stairs", new class_2510(s(2, WOOD)));
	public static final class_2248 field_10616 = add("dark_oak_stairs", new class_2510(s(2, WOOD)));
	public static final class_2248 field_10620 = fence("oak_fence");
	public static final class_2248 field_10020 = fence("spruce_fence");
	public static final class_2248 field_10132 = fence("dark_oak_fence");
	public static final class_2248 field_22132 = fence("crimson_fence");
	public static final class_2248 field_10291 = add("oak_fence_gate", new class_2349(s(2, WOOD).clear().height(1.5)));

	// Masonry.
	public static final class_2248 field_10445 = block("cobblestone", 2, STONE);
	public static final class_2248 field_9989 = block("mossy_cobblestone", 2, STONE);
	public static final class_2248 field_10351 = add("cobblestone_slab", new class_2482(s(2, STONE)));
	public static final class_2248 field_10405 = add("mossy_cobblestone_slab", new class_2482(s(2, STONE)));
	public static final class_2248 field_10056 = block("stone_bricks", 1.5F, STONE);
	public static final class_2248 field_10065 = block("mossy_stone_bricks", 1.5F, STONE);
	public static final class_2248 field_10416 = block("cracked_stone_bricks", 1.5F, STONE);
	public static final class_2248 field_29031 = block("cobbled_deepslate", 3.5F, STONE);
	public static final class_2248 field_28892 = block("polished_deepslate", 3.5F, STONE);
	public static final class_2248 field_28890 = add("cobbled_deepslate_slab", new class_2482(s(3.5F, STONE)));
	public static final class_2248 field_28901 = add("polished_deepslate_stairs", new class_2510(s(3.5F, STONE)));
	public static final class_2248 field_29222 = block("cracked_deepslate_bricks", 3.5F, STONE);
	public static final class_2248 field_37557 = block("mud_bricks", 1.5F, STONE);
	public static final class_2248 field_37562 = add("mud_brick_slab", new class_2482(s(1.5F, STONE)));
	public static final class_2248 field_23874 = block("polished_blackstone_bricks", 1.5F, STONE);
	public static final class_2248 field_23875 = block("cracked_polished_blackstone_bricks", 1.5F, STONE);
	public static final class_2248 field_23880 = block("gilded_blackstone", 1.5F, STONE);
	public static final class_2248 field_23872 = add("blackstone_slab", new class_2482(s(2, STONE)));
	public static final class_2248 field_23877 = add("polished_blackstone_brick_slab", new class_2482(s(2, STONE)));
	public static final class_2248 field_23878 = add("polished_blackstone_brick_stairs", new class_2510(s(1.5F, STONE)));
	public static final class_2248 field_10166 = add("bone_block", new class_2465(s(2, STONE)));
	public static final class_2248 field_10359 = add("hay_block", new class_2465(s(0.5F, GRASS)));

	// Lights and fittings.
	public static final class_2248 field_10336 = add("torch", new class_2248(s(0, WOOD).height(0).light(14).needs(FLOOR)));
	public static final class_2248 field_10099 = add("wall_torch", new class_2555(s(0, WOOD).height(0).light(14)));
	public static final class_2248 field_22092 = add("soul_torch", new class_2248(s(0, WOOD).height(0).light(10).needs(FLOOR)));
	public static final class_2248 field_22093 = add("soul_wall_torch", new class_2555(s(0, WOOD).height(0).light(10)));
	public static final class_2248 field_10523 = add("redstone_torch", new class_2248(s(0, WOOD).height(0).light(7).needs(FLOOR)));
	/**
	 * This uses the same wall torch class as the plain torches; in Minecraft the redstone wall
	 * torch has its own class, and both redstone torches have a lit property.
	 */
	public static final class_2248 field_10301 = add("redstone_wall_torch", new class_2555(s(0, WOOD).height(0).light(7)));
	public static final class_2248 field_16541 = add("lantern", new class_3749(s(3.5F, METAL).height(0.5625).light(15)));
	public static final class_2248 field_22110 = add("soul_lantern", new class_3749(s(3.5F, METAL).height(0.5625).light(10)));
	public static final class_2248 field_17350 = add("campfire", new class_3922(s(2, WOOD).height(0.4375).light(15)));
	public static final class_2248 field_23860 = add("soul_campfire", new class_3922(s(2, WOOD).height(0.4375).light(10)));
	public static final class_2248 field_23985 = add("chain", new class_2248(s(5, METAL).clear()));
	public static final class_2248 field_10576 = add("iron_bars", new class_2248(s(5, METAL).clear()));
	public static final class_2248 field_9983 = add("ladder", new class_2399(s(0.4F, WOOD).height(0)));
	public static final class_2248 field_10138 = add("flower_pot", new class_2248(s(0, STONE).height(0.375)));

	// Workstations and containers.
	public static final class_2248 field_10034 = add("chest", new class_2281(s(2.5F, WOOD).height(0.875)));
	public static final class_2248 field_16328 = add("barrel", new class_3708(s(2.5F, WOOD)));
	public static final class_2248 field_10593 = add("cauldron", new class_2248(s(2, METAL).clear()));
	public static final class_2248 field_27097 = add("water_cauldron", new class_5556(s(2, METAL).clear()));
	public static final class_2248 field_10333 = add("brewing_stand", new class_2260(s(0.5F, METAL).height(0.875).light(1)));
	public static final class_2248 field_22422 = block("target", 0.5F, GRASS);
	public static final class_2248 field_16331 = block("fletching_table", 2.5F, WOOD);
	public static final class_2248 field_16329 = block("smithing_table", 2.5F, WOOD);
	public static final class_2248 field_16337 = add("grindstone", new class_2248(s(2, STONE).clear()));
	public static final class_2248 field_16335 = add("stonecutter", new class_2248(s(3.5F, STONE).height(0.5625)));
	public static final class_2248 field_17563 = add("composter", new class_2248(s(0.6F, WOOD).clear()));

	// Blocks no one breaks.
	public static final class_2248 field_10027 = add("end_portal", new class_2248(s(-1, STONE).height(0).light(15)));
	public static final class_2248 field_10398 = add("end_portal_frame", new class_2248(s(-1, STONE).height(0.8125).light(1)));
	public static final class_2248 field_10613 = add("end_gateway", new class_2248(s(-1, STONE).height(0).light(15)));
	public static final class_2248 field_10316 = add("nether_portal", new class_2248(s(-1, STONE).height(0).light(11)));
	public static final class_2248 field_10525 = block("command_block", -1, METAL);
	public static final class_2248 field_10263 = block("repeating_command_block", -1, METAL);
	public static final class_2248 field_10395 = block("chain_command_block", -1, METAL);
	public static final class_2248 field_10499 = add("barrier", new class_2248(s(-1, STONE).clear()));
	public static final class_2248 field_10465 = block("structure_block", -1, METAL);
	public static final class_2248 field_16540 = block("jigsaw", -1, METAL);

	// Wool, carpets and wall banners, in dye order.
	public static final class_2248 field_10446 = block("white_wool", 0.8F, WOOL);
	public static final class_2248 field_10095 = block("orange_wool", 0.8F, WOOL);
	public static final class_2248 field_10215 = block("magenta_wool", 0.8F, WOOL);
	public static final class_2248 field_10294 = block("light_blue_wool", 0.8F, WOOL);
	public static final class_2248 field_10490 = block("yellow_wool", 0.8F, WOOL);
	public static final class_2248 field_10028 = block("lime_wool", 0.8F, WOOL);
	public static final class_2248 field_10459 = block("pink_wool", 0.8F, WOOL);
	public static final class_2248 field_10423 = block("gray_wool", 0.8F, WOOL);
	public static final class_2248 field_10222 = block("light_gray_wool", 0.8F, WOOL);
	public static final class_2248 field_10619 = block("cyan_wool", 0.8F, WOOL);
	public static final class_2248 field_10259 = block("purple_wool", 0.8F, WOOL);
	public static final class_2248 field_10514 = block("blue_wool", 0.8F, WOOL);
	public static final class_2248 field_10113 = block("brown_wool", 0.8F, WOOL);
	public static final class_2248 field_10170 = block("green_wool", 0.8F, WOOL);
	public static final class_2248 field_10314 = block("red_wool", 0.8F, WOOL);
	public static final class_2248 field_10146 = block("black_wool", 0.8F, WOOL);
	public static final class_2248 field_10466 = carpet("white_carpet");
	public static final class_2248 field_9977 = carpet("orange_carpet");
	public static final class_2248 field_10482 = carpet("magenta_carpet");
	public static final class_2248 field_10290 = carpet("light_blue_carpet");
	public static final class_2248 field_10512 = carpet("yellow_carpet");
	public static final class_2248 field_10040 = carpet("lime_carpet");
	public static final class_2248 field_10393 = carpet("pink_carpet");
	public static final class_2248 field_10591 = carpet("gray_carpet");
	public static final class_2248 field_10209 = carpet("light_gray_carpet");
	public static final class_2248 field_10433 = carpet("cyan_carpet");
	public static final class_2248 field_10510 = carpet("purple_carpet");
	public static final class_2248 field_10043 = carpet("blue_carpet");
	public static final class_2248 field_10473 = carpet("brown_carpet");
	public static final class_2248 field_10338 = carpet("green_carpet");
	public static final class_2248 field_10536 = carpet("red_carpet");
	public static final class_2248 field_10106 = carpet("black_carpet");
	public static final class_2248 field_10202 = wallBanner("white");
	public static final class_2248 field_10599 = wallBanner("orange");
	public static final class_2248 field_10274 = wallBanner("magenta");
	public static final class_2248 field_10050 = wallBanner("light_blue");
	public static final class_2248 field_10139 = wallBanner("yellow");
	public static final class_2248 field_10318 = wallBanner("lime");
	public static final class_2248 field_10531 = wallBanner("pink");
	public static final class_2248 field_10267 = wallBanner("gray");
	public static final class_2248 field_10604 = wallBanner("light_gray");
	public static final class_2248 field_10372 = wallBanner("cyan");
	public static final class_2248 field_10054 = wallBanner("purple");
	public static final class_2248 field_10067 = wallBanner("blue");
	public static final class_2248 field_10370 = wallBanner("brown");
	public static final class_2248 field_10594 = wallBanner("green");
	public static final class_2248 field_10279 = wallBanner("red");
	public static final class_2248 field_10537 = wallBanner("black");

	static {
		// Standing banners, found by colour through the banner block.
		for (class_1767 color : class_1767.values())
			add(color.method_7792() + "_banner", new class_2215(color, s(1, WOOD).height(0)));
		// The other woods, found by name: gates for their fences, logs for lumber camps.
		for (String wood : new String[] { "spruce", "dark_oak", "crimson" })
			add(wood + "_fence_gate", new class_2349(s(2, WOOD).clear().height(1.5)));
		for (String wood : new String[] { "birch", "jungle", "acacia", "mangrove", "cherry", "crimson", "warped" }) {
			String log = wood.equals("crimson") || wood.equals("warped") ? "_stem" : "_log";
			add(wood + log, new class_2465(s(2, WOOD)));
			add("stripped_" + wood + log, new class_2465(s(2, WOOD)));
		}
		add("stripped_spruce_log", new class_2465(s(2, WOOD)));
		add("stripped_dark_oak_log", new class_2465(s(2, WOOD)));
	}

	private class_2246() {}

	private static <B extends class_2248> B add(String id, B block) {
		return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(id), block);
	}

	/**
	 * Each block's settings here hold only hardness and sounds, plus whatever the chained calls
	 * add; Minecraft's block settings also carry blast resistance, map colour, tool requirements
	 * and more.
	 */
	private static class_4970.class_2251 s(float hardness, class_2498 sounds) {
		return class_4970.class_2251.of(hardness, sounds);
	}

	/** A full, solid cube. */
	private static class_2248 block(String id, float hardness, class_2498 sounds) {
		return add(id, new class_2248(s(hardness, sounds)));
	}

	/** A small plant with no collision that needs ground under it. */
	private static class_2248 plant(String id, int light) {
		return add(id, new class_2248(s(0, GRASS).height(0).light(light).needs(GROUND)));
	}

	/**
	 * Fences are stateless plain blocks here; in Minecraft fences have north, east, south, west
	 * and waterlogged properties that change as neighbours change.
	 */
	private static class_2248 fence(String id) {
		return add(id, new class_2248(s(2, WOOD).clear().height(1.5)));
	}

	private static class_2248 carpet(String id) {
		return add(id, new class_2248(s(0.1F, WOOL).height(0.0625).needs(GROUND)));
	}

	private static class_2248 wallBanner(String color) {
		return add(color + "_wall_banner", new class_2546(s(1, WOOD).height(0)));
	}
}
