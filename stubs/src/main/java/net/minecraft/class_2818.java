// Stand-in for Minecraft 1.21.1's WorldChunk (class_2818): a 16 by 16 column of the world, with its block entities.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A chunk keeps only what differs from the generated ground: the blocks set in it, its block entities
 * and the light sources among them. Everything else is read from the generator.
 */
public class class_2818 implements class_1922 {
	private final class_1937 world;
	final int chunkX;
	final int chunkZ;
	private final class_2794.Column[] columns = new class_2794.Column[256];
	private final int[] highestSet = new int[256];
	final Map<Long, class_2680> changed = new HashMap<>();
	private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
	final Set<class_2338> lights = new HashSet<>();

	class_2818(class_1937 world, int chunkX, int chunkZ) {
		this.world = world;
		this.chunkX = chunkX;
		this.chunkZ = chunkZ;
		for (int i = 0; i < 256; i++) {
			columns[i] = world.generator.column((chunkX << 4) + (i & 15), (chunkZ << 4) + (i >> 4));
			highestSet[i] = Integer.MIN_VALUE;
		}
	}

	private static int column(int x, int z) {
		return (x & 15) | (z & 15) << 4;
	}

	@Override
	public class_2680 method_8320(class_2338 pos) {
		int x = pos.method_10263(), y = pos.method_10264(), z = pos.method_10260();
		class_2680 state = changed.get(pos.method_10063());
		return state != null ? state : world.generator.generate(columns[column(x, z)], x, y, z);
	}

	@Override
	public class_3610 method_8316(class_2338 pos) {
		return method_8320(pos).method_26227();
	}

	@Override
	public class_2586 method_8321(class_2338 pos) {
		return blockEntities.get(pos);
	}

	/** Sets a block; a block entity comes and goes with its block. The state that was there before. */
	class_2680 set(class_2338 pos, class_2680 state) {
		class_2680 old = method_8320(pos);
		pos = pos.method_10062();
		changed.put(pos.method_10063(), state);
		int c = column(pos.method_10263(), pos.method_10260());
		highestSet[c] = Math.max(highestSet[c], pos.method_10264());
		if (state.method_26213() > 0) lights.add(pos);
		else lights.remove(pos);
		class_2586 be = blockEntities.get(pos);
		if (be != null && state.method_26204() != old.method_26204()) {
			blockEntities.remove(pos);
			if (be instanceof class_1263 inventory) world.scatter(pos, inventory);
		}
		if (state.method_31709() && !blockEntities.containsKey(pos) && state.method_26204() instanceof class_2343 provider) {
			class_2586 made = provider.method_10123(pos, state);
			if (made != null) {
				made.method_31662(world);
				blockEntities.put(pos, made);
			}
		}
		return old;
	}

	/** getBlockEntities */
	public Map<class_2338, class_2586> method_12214() {
		return blockEntities;
	}

	/** sampleHeightmap: the height of the column's top block that the type counts, or one below the world. */
	public int method_12005(class_2902.class_2903 type, int x, int z) {
		int c = column(x, z);
		int top = Math.max(Math.max(columns[c].height(), class_2794.SEA_LEVEL - 1), highestSet[c]);
		int wx = (chunkX << 4) + (x & 15), wz = (chunkZ << 4) + (z & 15);
		for (int y = top; y >= world.method_31607(); y--) {
			if (type.counts(method_8320(new class_2338(wx, y, wz)))) return y;
		}
		return world.method_31607() - 1;
	}
}
