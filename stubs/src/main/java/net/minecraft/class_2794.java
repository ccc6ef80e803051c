// Stand-in for Minecraft 1.21.1's ChunkGenerator (class_2794): the plain deterministic ground the world is made of.
package net.minecraft;

/**
 * Generates the ground from the world's noises: a height for each column (plains and hills around
 * height 64, seas where the land is low, mountains where it is high and worn, rivers along the
 * weirdness seam), grass or sand or stone on top, three blocks of soil, then stone (deepslate below
 * 0) with ores here and there, bedrock at the bottom, and water up to the sea level. Pure, for any
 * thread.
 */
public class class_2794 {
	public static final int BOTTOM = -64;
	public static final int TOP = 320;
	public static final int SEA_LEVEL = 63;

	private final class_1966 biomeSource = new class_1966(this);
	private final class_6544.class_6552 sampler;
	private final long seed;

	public class_2794(class_7138 noise, long seed) {
		this.sampler = noise.method_42371();
		this.seed = seed;
	}

	/** getBiomeSource */
	public class_1966 method_12098() {
		return biomeSource;
	}

	/** getHeight: one above the top block of the column that the heightmap type counts, as generated. */
	public int method_16397(int x, int z, class_2902.class_2903 type, class_5539 world, class_7138 noise) {
		int ground = terrainHeight(noise.method_42371(), x, z);
		return type == class_2902.class_2903.field_13195 ? ground + 1 : Math.max(ground, SEA_LEVEL - 1) + 1;
	}

	static boolean river(double weirdness) {
		return Math.abs(weirdness) < 0.04;
	}

	/** The height of the top block of a column. */
	int terrainHeight(class_6544.class_6552 s, int x, int z) {
		double c = s.continentalness(x, z), e = s.erosion(x, z), w = s.weirdness(x, z);
		double h = 64 + 28 * c + 4 * s.detail(x, z);
		if (c > 0.3 && e < -0.35) h += (-e - 0.35) * (c - 0.3) * 160;
		if (river(w) && c < 0.55) h = Math.min(h, 60 - (0.04 - Math.abs(w)) * 60);
		return (int) Math.round(h);
	}

	/** A column as generated: its height and its top and soil blocks. */
	record Column(int height, class_2680 top, class_2680 soil) {
	}

	Column column(int x, int z) {
		int h = terrainHeight(sampler, x, z);
		double t = sampler.temperature(x, z), hum = sampler.humidity(x, z), c = sampler.continentalness(x, z);
		if (h > 110) return new Column(h, States.STONE, States.STONE);
		if (h < SEA_LEVEL - 1 || c < -0.11 || t >= 0.55 && hum < -0.1) return new Column(h, States.SAND, States.SAND);
		return new Column(h, States.GRASS, States.DIRT);
	}

	/** The block at a spot of a column, as generated. */
	class_2680 generate(Column col, int x, int y, int z) {
		if (y < BOTTOM || y >= TOP) return States.AIR;
		if (y == BOTTOM) return States.BEDROCK;
		if (y > col.height) return y < SEA_LEVEL ? States.WATER : States.AIR;
		if (y == col.height) return col.top;
		if (y > col.height - 4) return col.soil;
		double roll = roll(x, y, z);
		if (y < 16 && roll < 0.001) return States.DIAMOND_ORE;
		if (y < 32 && roll < 0.003) return States.GOLD_ORE;
		if (y < 64 && roll < 0.012) return States.IRON_ORE;
		if (y >= 0 && y < 96 && roll < 0.018) return States.COPPER_ORE;
		if (y >= 0 && roll < 0.03) return States.COAL_ORE;
		return y < 0 ? States.DEEPSLATE : States.STONE;
	}

	private double roll(int x, int y, int z) {
		long h = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (y * 0xD1B54A32D192ED03L) ^ (z * 0xC2B2AE3D27D4EB4FL);
		h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
		h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
		return ((h ^ (h >>> 31)) >>> 11) * 0x1.0p-53;
	}

	/** The generated blocks, looked up by id; a block the game doesn't have gives way to dirt or stone. */
	static final class States {
		static final class_2680 AIR = class_2246.field_10124.method_9564();
		static final class_2680 BEDROCK = class_2246.field_9987.method_9564();
		static final class_2680 DIRT = class_2246.field_10566.method_9564();
		static final class_2680 GRASS = class_2246.field_10219.method_9564();
		static final class_2680 WATER = class_2246.field_10382.method_9564();
		static final class_2680 STONE = byId("stone", DIRT);
		static final class_2680 DEEPSLATE = byId("deepslate", STONE);
		static final class_2680 SAND = byId("sand", DIRT);
		static final class_2680 COAL_ORE = byId("coal_ore", STONE);
		static final class_2680 IRON_ORE = byId("iron_ore", STONE);
		static final class_2680 COPPER_ORE = byId("copper_ore", STONE);
		static final class_2680 GOLD_ORE = byId("gold_ore", STONE);
		static final class_2680 DIAMOND_ORE = byId("diamond_ore", STONE);

		private static class_2680 byId(String id, class_2680 fallback) {
			class_2248 block = class_7923.field_41175.method_10223(class_2960.method_60656(id));
			return block == null || block == class_2246.field_10124 ? fallback : block.method_9564();
		}
	}
}
