// Stand-in for Minecraft's FilledMapItem (intermediary class_1806).
package net.minecraft;

/** A map with its data kept in the world under the stack's map id. */
public class class_1806 extends class_1792 {
	public class_1806() {
		super(64);
	}

	/**
	 * Draws the map as an explorer map does, from the biomes the world would generate: water
	 * where the biome is an ocean or a river, land elsewhere, with the shore outlined.
	 */
	public static void method_8002(class_3218 world, class_1799 stack) {
		class_9209 id = stack.method_57824(class_9334.field_49646);
		class_22 state = id == null ? null : world.method_17891(id);
		if (state == null || state.locked) return;
		int step = 1 << state.scale;
		boolean[][] water = new boolean[128][128];
		for (int px = 0; px < 128; px++) {
			for (int pz = 0; pz < 128; pz++) {
				int x = state.centerX + (px - 64) * step, z = state.centerZ + (pz - 64) * step;
				class_6880<class_1959> biome = world.method_22387(x >> 2, world.method_8615() >> 2, z >> 2);
				water[px][pz] = biome.method_40220(class_6908.field_36509) || biome.method_40220(class_6908.field_36511);
			}
		}
		for (int px = 0; px < 128; px++) {
			for (int pz = 0; pz < 128; pz++) {
				boolean shore = false;
				for (int d = 0; d < 4 && !water[px][pz]; d++) {
					int nx = px + (d == 0 ? 1 : d == 1 ? -1 : 0), nz = pz + (d == 2 ? 1 : d == 3 ? -1 : 0);
					shore |= nx >= 0 && nx < 128 && nz >= 0 && nz < 128 && water[nx][nz];
				}
				// Map colours: 12 water, 26 brown for the shore line, 2 pale land; shade 1 is plain.
				int color = water[px][pz] ? 12 : shore ? 26 : 2;
				state.colors[px + pz * 128] = (byte) (color * 4 + 1);
			}
		}
	}
}
