// Stand-in for Minecraft 1.21.1's BiomeSource (class_1966): which biome lies where, read from the climate noises.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Places the overworld's biomes by temperature, humidity, continentalness, erosion and weirdness:
 * seas where the land is low, rivers along the weirdness seam, peaks where it is high and worn,
 * cave biomes well under the surface, and the land biomes by climate. The biomes are registered in
 * the biome registry. Pure, for any thread.
 */
public class class_1966 {
	/**
	 * Minecraft's overworld chooses from more biomes than these, mushroom fields, stony shore and
	 * frozen peaks among them; this stub can give only the 42 set below.
	 */
	private static final Map<String, class_6880<class_1959>> BIOMES = new HashMap<>();

	static {
		biome("plains", 0.8f, true);
		biome("sunflower_plains", 0.8f, true);
		biome("snowy_plains", 0.0f, true);
		biome("ice_spikes", 0.0f, true);
		biome("desert", 2.0f, false);
		biome("swamp", 0.8f, true);
		biome("mangrove_swamp", 0.8f, true);
		biome("forest", 0.7f, true);
		biome("flower_forest", 0.7f, true);
		biome("birch_forest", 0.6f, true);
		biome("dark_forest", 0.7f, true);
		biome("taiga", 0.25f, true);
		biome("snowy_taiga", -0.5f, true);
		biome("old_growth_pine_taiga", 0.3f, true);
		biome("old_growth_spruce_taiga", 0.25f, true);
		biome("savanna", 2.0f, false);
		biome("savanna_plateau", 2.0f, false);
		biome("jungle", 0.95f, true);
		biome("sparse_jungle", 0.95f, true);
		biome("badlands", 2.0f, false);
		biome("meadow", 0.5f, true);
		biome("cherry_grove", 0.5f, true);
		biome("grove", -0.2f, true);
		biome("snowy_slopes", -0.3f, true);
		biome("jagged_peaks", -0.7f, true);
		biome("stony_peaks", 1.0f, true);
		biome("windswept_hills", 0.2f, true);
		biome("windswept_gravelly_hills", 0.2f, true);
		biome("windswept_forest", 0.2f, true);
		biome("river", 0.5f, true);
		biome("frozen_river", 0.0f, true);
		biome("beach", 0.8f, true);
		biome("snowy_beach", 0.05f, true);
		biome("ocean", 0.5f, true);
		biome("deep_ocean", 0.5f, true);
		biome("cold_ocean", 0.5f, true);
		biome("frozen_ocean", 0.0f, true);
		biome("lukewarm_ocean", 0.5f, true);
		biome("warm_ocean", 0.5f, true);
		biome("dripstone_caves", 0.8f, true);
		biome("lush_caves", 0.5f, true);
		biome("deep_dark", 0.8f, true);
	}

	private static void biome(String id, float temperature, boolean rain) {
		class_2378<class_1959> registry = class_5455.BUILTIN.method_30530(class_7924.field_41236);
		BIOMES.put(id, registry.method_47983(class_2378.method_39197(registry, class_1972.of(id), new class_1959(temperature, rain))));
	}

	private final class_2794 generator;

	class_1966(class_2794 generator) {
		this.generator = generator;
	}

	/** getBiome: the biome at a spot given in biome coordinates (blocks / 4). */
	public class_6880<class_1959> method_38109(int x, int y, int z, class_6544.class_6552 sampler) {
		return BIOMES.get(pick(sampler, x << 2, y << 2, z << 2));
	}

	/**
	 * Minecraft takes the biome nearest the sampled point among ranges of six noise values, depth
	 * among them; this stub walks fixed thresholds instead and judges caves by distance below the
	 * terrain height, so a spot may get another biome than in the game.
	 */
	private String pick(class_6544.class_6552 s, int x, int y, int z) {
		double t = s.temperature(x, z), h = s.humidity(x, z), c = s.continentalness(x, z);
		double e = s.erosion(x, z), w = s.weirdness(x, z);
		int surface = generator.terrainHeight(s, x, z);
		if (y < surface - 24 && y < 40) {
			if (y < 0 && e < -0.3) return "deep_dark";
			if (h > 0.35) return "lush_caves";
			if (c > 0.45) return "dripstone_caves";
		}
		boolean frozen = t < -0.45, cold = t < -0.15;
		if (c < -0.455) return "deep_ocean";
		if (c < -0.19) return frozen ? "frozen_ocean" : cold ? "cold_ocean" : t < 0.2 ? "ocean" : t < 0.55 ? "lukewarm_ocean" : "warm_ocean";
		if (class_2794.river(w) && c < 0.55) return frozen ? "frozen_river" : "river";
		if (c < -0.11) return frozen ? "snowy_beach" : "beach";
		if (c > 0.3 && e < -0.55) return cold ? "jagged_peaks" : "stony_peaks";
		if (c > 0.3 && e < -0.35) return frozen ? "snowy_slopes" : cold ? "grove" : w > 0.3 ? "windswept_gravelly_hills" : h > 0.2 ? "windswept_forest" : "windswept_hills";
		if (frozen) return h > 0.1 ? "snowy_taiga" : w > 0.5 ? "ice_spikes" : "snowy_plains";
		if (cold) return h < -0.2 ? "plains" : h < 0.15 ? "taiga" : h < 0.4 ? "old_growth_spruce_taiga" : "old_growth_pine_taiga";
		if (t < 0.2) {
			if (e > 0.45 && c > 0.2) return w < -0.4 ? "cherry_grove" : "meadow";
			if (h < -0.35) return w > 0.4 ? "sunflower_plains" : "plains";
			if (h < 0.1) return w > 0.4 ? "flower_forest" : "forest";
			return h < 0.3 ? "birch_forest" : "dark_forest";
		}
		if (t < 0.55) {
			if (e > 0.55 && h > 0.1) return t > 0.4 && h > 0.3 ? "mangrove_swamp" : "swamp";
			if (h < -0.35) return c > 0.4 ? "savanna_plateau" : "savanna";
			if (h < 0.1) return "plains";
			return h < 0.35 ? "sparse_jungle" : "jungle";
		}
		if (h < -0.1) return "desert";
		if (h < 0.1) return c > 0.3 ? "badlands" : "savanna";
		return "jungle";
	}
}
