// Stand-in for Minecraft 1.21.1's World (class_1937): blocks in memory over a generated ground, entities, light and biomes.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

/**
 * A world. Its blocks are the generated ground plus what was set since; a chunk counts as loaded
 * while it is within view of a player, near the spawn, or held by a ticket. Block light spreads from
 * light sources, losing a level a block; sky light reaches the top of each column and darkens by
 * night. Time, rules and difficulty are the server's.
 */
public abstract class class_1937 implements class_1936 {
	/** OVERWORLD */
	public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));

	/** isClient: worlds here are all server worlds. */
	public final boolean field_9236 = false;
	protected final MinecraftServer server;
	private final class_5321<class_1937> key;
	private final class_2874 dimension;
	final class_2794 generator;
	final class_7138 noise;
	/** The stand-in's own dice, for what mobs and items decide. */
	public final Random rng;
	private final class_5819 random;
	private final class_8109 damageSources = new class_8109();
	private final class_2784 border = new class_2784();
	private final Map<Long, class_2818> chunks = new HashMap<>();
	final Set<Long> loaded = new HashSet<>();
	private final Map<UUID, class_1297> entities = new LinkedHashMap<>();
	private class_2338 spawnPos;

	protected class_1937(MinecraftServer server, class_5321<class_1937> key, class_2874 dimension, long seed) {
		this.server = server;
		this.key = key;
		this.dimension = dimension;
		this.noise = new class_7138(seed);
		this.generator = new class_2794(noise, seed);
		this.rng = new Random(seed ^ 0x5DEECE66DL);
		this.random = class_5819.method_43049(seed);
	}

	// ---- chunks ----

	private static long chunkKey(int x, int z) {
		return (x & 0xFFFFFFFFL) | ((long) z << 32);
	}

	class_2818 chunk(int chunkX, int chunkZ) {
		return chunks.computeIfAbsent(chunkKey(chunkX, chunkZ), k -> new class_2818(this, chunkX, chunkZ));
	}

	private class_2818 chunkAt(class_2338 pos) {
		return chunk(pos.method_10263() >> 4, pos.method_10260() >> 4);
	}

	/** isChunkLoaded */
	@Override
	public boolean method_8393(int chunkX, int chunkZ) {
		return loaded.contains(chunkKey(chunkX, chunkZ));
	}

	/** getChunk: loads the chunk until the next tick works out again which chunks stay. */
	public class_2818 method_8497(int chunkX, int chunkZ) {
		loaded.add(chunkKey(chunkX, chunkZ));
		return chunk(chunkX, chunkZ);
	}

	/** The chunk if it is loaded, else null. */
	class_2818 loadedChunk(int chunkX, int chunkZ) {
		return method_8393(chunkX, chunkZ) ? chunk(chunkX, chunkZ) : null;
	}

	/** Works out which chunks are loaded: within view of the players, around the spawn, and held by tickets. */
	void updateLoadedChunks(List<int[]> tickets) {
		loaded.clear();
		int view = server.method_3760().method_14568();
		for (class_1297 e : entities.values()) {
			if (e instanceof class_3222 p && !p.method_31481()) addSquare(p.method_31477() >> 4, p.method_31479() >> 4, view);
		}
		if (key.equals(field_25179)) addSquare(method_43126().method_10263() >> 4, method_43126().method_10260() >> 4, 2);
		for (int[] t : tickets) addSquare(t[0], t[1], t[2]);
		if (server.method_3780() % 600 == 0) {
			chunks.values().removeIf(c -> !loaded.contains(chunkKey(c.chunkX, c.chunkZ)) && c.changed.isEmpty() && c.method_12214().isEmpty());
		}
	}

	private void addSquare(int cx, int cz, int radius) {
		for (int dx = -radius; dx <= radius; dx++)
			for (int dz = -radius; dz <= radius; dz++) loaded.add(chunkKey(cx + dx, cz + dz));
	}

	// ---- blocks ----

	@Override
	public class_2680 method_8320(class_2338 pos) {
		int y = pos.method_10264();
		if (y < method_31607() || y >= method_31600()) return class_2794.States.AIR;
		return chunkAt(pos).method_8320(pos);
	}

	@Override
	public class_3610 method_8316(class_2338 pos) {
		return method_8320(pos).method_26227();
	}

	@Override
	public class_2586 method_8321(class_2338 pos) {
		return chunkAt(pos).method_8321(pos);
	}

	/** setBlockState: whether the block changed. */
	public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
		int y = pos.method_10264();
		if (y < method_31607() || y >= method_31600()) return false;
		class_2818 chunk = chunkAt(pos);
		if (chunk.method_8320(pos) == state) return false;
		chunk.set(pos, state);
		return true;
	}

	/** breakBlock: sets air, dropping the block's item when {@code drop}; whether there was a block. */
	public boolean method_8651(class_2338 pos, boolean drop, class_1297 breaker) {
		class_2680 state = method_8320(pos);
		if (state.method_26215()) return false;
		if (drop) dropAt(pos, new class_1799(state.method_26204().method_8389()));
		return method_8652(pos, class_2794.States.AIR, 3);
	}

	/** What a removed container held falls where it stood. */
	void scatter(class_2338 pos, class_1263 inventory) {
		for (int i = 0; i < inventory.method_5439(); i++) {
			class_1799 stack = inventory.method_5438(i);
			if (stack.method_7960()) continue;
			inventory.method_5447(i, class_1799.field_8037);
			dropAt(pos, stack);
		}
	}

	private void dropAt(class_2338 pos, class_1799 stack) {
		if (stack.method_7960()) return;
		method_8649(new class_1542(this, pos.method_10263() + 0.25 + rng.nextDouble() * 0.5, pos.method_10264() + 0.25,
				pos.method_10260() + 0.25 + rng.nextDouble() * 0.5, stack));
	}

	/** getTopY: one above the top block of the column that the heightmap type counts. */
	public int method_8624(class_2902.class_2903 type, int x, int z) {
		return chunk(x >> 4, z >> 4).method_12005(type, x, z) + 1;
	}

	/** getSeaLevel */
	public int method_8615() {
		return class_2794.SEA_LEVEL;
	}

	/** getBottomY */
	@Override
	public int method_31607() {
		return class_2794.BOTTOM;
	}

	/** getTopY */
	@Override
	public int method_31600() {
		return class_2794.TOP;
	}

	/** isSpaceEmpty: no block that stops movement overlaps the box. */
	public boolean method_8587(class_1297 entity, class_238 box) {
		for (int x = (int) Math.floor(box.field_1323); x < Math.ceil(box.field_1320); x++)
			for (int y = (int) Math.floor(box.field_1322); y < Math.ceil(box.field_1325); y++)
				for (int z = (int) Math.floor(box.field_1321); z < Math.ceil(box.field_1324); z++) {
					if (method_8320(new class_2338(x, y, z)).method_51366()) return false;
				}
		return true;
	}

	/** The first block between two points that stops movement, or null when the way is clear. */
	class_2338 raycastBlocks(class_243 from, class_243 to, boolean collider) {
		class_3965 hit = method_17742(new class_3959(from, to, collider ? class_3959.class_3960.field_17558 : class_3959.class_3960.field_17559,
				class_3959.class_242.field_1348, null));
		return hit.method_17783() == class_239.class_240.field_1333 ? null : hit.method_17777();
	}

	// ---- light ----

	/** getLightLevel: block light from the nearest light sources, or sky light where the sky is open. */
	public int method_8314(class_1944 type, class_2338 pos) {
		if (type == class_1944.field_9284) {
			return pos.method_10264() >= method_8624(class_2902.class_2903.field_13203, pos.method_10263(), pos.method_10260()) ? 15 : 0;
		}
		int best = 0;
		int cx = pos.method_10263() >> 4, cz = pos.method_10260() >> 4;
		for (int dx = -1; dx <= 1; dx++)
			for (int dz = -1; dz <= 1; dz++) {
				class_2818 c = chunks.get(chunkKey(cx + dx, cz + dz));
				if (c == null) continue;
				for (class_2338 source : c.lights) {
					int d = Math.abs(source.method_10263() - pos.method_10263()) + Math.abs(source.method_10264() - pos.method_10264())
							+ Math.abs(source.method_10260() - pos.method_10260());
					best = Math.max(best, c.method_8320(source).method_26213() - d);
				}
			}
		return best;
	}

	/** getLightLevel: the brighter of block light and sky light, the sky dimmed by night. */
	public int method_22339(class_2338 pos) {
		return Math.max(method_8314(class_1944.field_9282, pos), method_8314(class_1944.field_9284, pos) - ambientDarkness());
	}

	private int ambientDarkness() {
		long time = Math.floorMod(method_8532(), 24000L);
		return time >= 13000 && time < 23000 ? 11 : 0;
	}

	// ---- biomes and kind ----

	/** getBiome */
	public class_6880<class_1959> method_23753(class_2338 pos) {
		return generator.method_12098().method_38109(pos.method_10263() >> 2, pos.method_10264() >> 2, pos.method_10260() >> 2, noise.method_42371());
	}

	/** getGeneratorStoredBiome: in biome coordinates (blocks / 4). */
	public class_6880<class_1959> method_22387(int biomeX, int biomeY, int biomeZ) {
		return generator.method_12098().method_38109(biomeX, biomeY, biomeZ, noise.method_42371());
	}

	/** getBiomeForNoiseGen: in biome coordinates (blocks / 4). */
	public class_6880<class_1959> method_16359(int biomeX, int biomeY, int biomeZ) {
		return method_22387(biomeX, biomeY, biomeZ);
	}

	/** getDimension */
	public class_2874 method_8597() {
		return dimension;
	}

	/** getRegistryKey */
	public class_5321<class_1937> method_27983() {
		return key;
	}

	/** getRegistryManager */
	public class_5455 method_30349() {
		return class_5455.BUILTIN;
	}

	/** getWorldBorder */
	public class_2784 method_8621() {
		return border;
	}

	/** getSpawnPos: above the dry ground nearest the origin. */
	public class_2338 method_43126() {
		if (spawnPos == null) {
			int x = 0, z = 0;
			search:
			for (int r = 0; r <= 512; r += 8)
				for (int dx = -r; dx <= r; dx += 8)
					for (int dz = -r; dz <= r; dz += 8) {
						if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
						if (generator.terrainHeight(noise.method_42371(), dx, dz) >= method_8615()) {
							x = dx;
							z = dz;
							break search;
						}
					}
			spawnPos = new class_2338(x, generator.method_16397(x, z, class_2902.class_2903.field_13194, this, noise), z);
		}
		return spawnPos;
	}

	// ---- time, rules, server ----

	/** getTime */
	public long method_8510() {
		return server.time();
	}

	/** getTimeOfDay */
	public long method_8532() {
		return server.timeOfDay();
	}

	/** getGameRules */
	public class_1928 method_8450() {
		return server.gameRules();
	}

	/** getDifficulty */
	public class_1267 method_8407() {
		return server.difficulty();
	}

	/** getLocalDifficulty */
	public class_1266 method_8404(class_2338 pos) {
		return new class_1266(method_8407());
	}

	/** getRandom */
	public class_5819 method_8409() {
		return random;
	}

	/** getServer */
	public MinecraftServer method_8503() {
		return server;
	}

	/** getDamageSources */
	public class_8109 method_48963() {
		return damageSources;
	}

	/** increaseAndGetMapId */
	public class_9209 method_17889() {
		return server.nextMapId();
	}

	/** getMapState: the data of a map, or null. */
	public class_22 method_17891(class_9209 id) {
		return server.mapState(id);
	}

	/** putMapState */
	public void method_17890(class_9209 id, class_22 state) {
		server.putMapState(id, state);
	}

	/** playSound: heard only by clients, which the stand-in has none of. */
	public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
	}

	/** syncWorldEvent: seen only by clients. */
	public void method_20290(int event, class_2338 pos, int data) {
	}

	/** setBlockBreakingInfo: the cracks are drawn only by clients. */
	public void method_8517(int entityId, class_2338 pos, int progress) {
	}

	// ---- entities ----

	/** spawnEntity: adds the entity and fires ENTITY_LOAD; false if one with its id is already here. */
	public boolean method_8649(class_1297 entity) {
		if (entities.containsKey(entity.method_5667())) return false;
		entity.world = this;
		entities.put(entity.method_5667(), entity);
		onEntityLoaded(entity);
		return true;
	}

	/** What happens as an entity enters the world. */
	protected void onEntityLoaded(class_1297 entity) {
	}

	void removeEntity(class_1297 entity) {
		entities.remove(entity.method_5667(), entity);
	}

	/** The entity with that id in this world, or null. */
	public class_1297 getEntity(UUID id) {
		return entities.get(id);
	}

	/** Every entity in this world. */
	public List<class_1297> entities() {
		return new ArrayList<>(entities.values());
	}

	/** getEntitiesByClass: those of the class whose boxes meet the box and that the predicate takes. */
	public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
		List<T> out = new ArrayList<>();
		for (class_1297 e : entities.values()) {
			if (type.isInstance(e) && !e.method_31481() && e.method_5829().method_994(box)) {
				T t = type.cast(e);
				if (predicate.test(t)) out.add(t);
			}
		}
		return out;
	}

	/** getNonSpectatingEntities */
	public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
		return method_8390(type, box, e -> !e.method_7325());
	}

	/** getPlayers */
	public abstract List<? extends class_1657> method_18456();

	/** getClosestPlayer: the nearest player who isn't spectating, within {@code maxDistance} (any distance if negative). */
	public class_1657 method_18460(class_1297 entity, double maxDistance) {
		return method_8604(entity.method_23317(), entity.method_23318(), entity.method_23321(), maxDistance, e -> !e.method_7325());
	}

	/** getClosestPlayer: the nearest player the predicate takes, within {@code maxDistance} (any distance if negative). */
	public class_1657 method_8604(double x, double y, double z, double maxDistance, Predicate<class_1297> predicate) {
		class_1657 best = null;
		double bestDistance = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
		for (class_1657 p : method_18456()) {
			double d = p.method_5649(x, y, z);
			if (d < bestDistance && predicate.test(p)) {
				best = p;
				bestDistance = d;
			}
		}
		return best;
	}

	/** One tick of the world: which chunks are loaded, then every entity in a loaded chunk. */
	void tick(List<int[]> tickets) {
		updateLoadedChunks(tickets);
		for (class_1297 e : new ArrayList<>(entities.values())) {
			if (e.method_31481() || e.method_37908() != this) continue;
			if (e instanceof class_3222 || method_8393(e.method_31477() >> 4, e.method_31479() >> 4)) e.method_5773();
		}
	}

	// ---- saving ----

	/** Every block set since the ground was generated: its place, block id and property values. */
	public class_2499 saveChangedBlocks() {
		class_2499 out = new class_2499();
		for (class_2818 chunk : chunks.values()) {
			for (Map.Entry<Long, class_2680> e : chunk.changed.entrySet()) {
				class_2338 pos = class_2338.method_10092(e.getKey());
				class_2487 tag = new class_2487();
				tag.method_10569("X", pos.method_10263());
				tag.method_10569("Y", pos.method_10264());
				tag.method_10569("Z", pos.method_10260());
				tag.method_10582("Name", class_7923.field_41175.method_10221(e.getValue().method_26204()).toString());
				class_2487 properties = new class_2487();
				for (Map.Entry<class_2769<?>, Comparable<?>> p : e.getValue().entries.entrySet()) {
					properties.method_10582(p.getKey().method_11899(), String.valueOf(p.getValue()));
				}
				tag.method_10566("Properties", properties);
				out.add(tag);
			}
		}
		return out;
	}

	/** Sets the saved blocks again; a block or value the game no longer has is left out. */
	public void loadChangedBlocks(class_2499 blocks) {
		for (int i = 0; i < blocks.size(); i++) {
			class_2487 tag = (class_2487) blocks.get(i);
			class_2248 block = class_7923.field_41175.method_10223(class_2960.method_60654(tag.method_10558("Name")));
			class_2680 state = block.method_9564();
			class_2487 properties = tag.method_10562("Properties");
			for (class_2769<?> property : new ArrayList<>(state.entries.keySet())) {
				String value = properties.method_10558(property.method_11899());
				state = withValue(state, property, value);
			}
			method_8652(new class_2338(tag.method_10550("X"), tag.method_10550("Y"), tag.method_10550("Z")), state, 2);
		}
	}

	private static <T extends Comparable<T>> class_2680 withValue(class_2680 state, class_2769<T> property, String value) {
		for (T v : property.method_11898()) {
			if (String.valueOf(v).equals(value)) return state.method_11657(property, v);
		}
		return state;
	}

	/** Every entity but the players, as NBT with its type id. */
	public class_2499 saveEntities() {
		class_2499 out = new class_2499();
		for (class_1297 e : entities.values()) {
			if (e instanceof class_1657 || e.method_31481() || e instanceof class_1665 || e instanceof class_1303) continue;
			class_2487 tag = e.method_5647(new class_2487());
			tag.method_10582("id", class_1299.method_5890(e.method_5864()).toString());
			if (e instanceof class_1542 item) tag.method_10566("Item", item.method_6983().method_57358(method_30349()));
			out.add(tag);
		}
		return out;
	}

	/** Brings the saved entities back, each firing ENTITY_LOAD as it enters. */
	public void loadEntities(class_2499 saved) {
		for (int i = 0; i < saved.size(); i++) {
			class_2487 tag = (class_2487) saved.get(i);
			class_1297 e = class_1299.method_5898(tag.method_10558("id")).map(t -> (class_1297) t.method_5883(this)).orElse(null);
			if (e == null) continue;
			e.method_5651(tag);
			if (e instanceof class_1542 item) item.setStack(class_1799.method_57359(method_30349(), tag.method_10562("Item")));
			method_8649(e);
		}
	}
}
