// Stand-in for Minecraft 1.21.1's ServerWorld (class_3218): a world on the server, with its chunk manager and saved data.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

/** A server world; an entity entering it fires Fabric's ENTITY_LOAD. */
public class class_3218 extends class_1937 implements class_5425 {
	private final class_3215 chunkManager = new class_3215(this);
	private final class_26 persistentStateManager;

	public class_3218(MinecraftServer server, class_5321<class_1937> key, class_2874 dimension, long seed, Path dataDirectory) {
		super(server, key, dimension, seed);
		this.persistentStateManager = new class_26(dataDirectory, method_30349());
	}

	/** getChunkManager */
	public class_3215 method_14178() {
		return chunkManager;
	}

	/** getPersistentStateManager */
	public class_26 method_17983() {
		return persistentStateManager;
	}

	/** getEntity */
	public class_1297 method_14190(UUID id) {
		return getEntity(id);
	}

	@Override
	public List<class_3222> method_18456() {
		List<class_3222> out = new ArrayList<>();
		for (class_1297 e : entities()) {
			if (e instanceof class_3222 p && !p.method_31481()) out.add(p);
		}
		return out;
	}

	/** spawnParticles: seen only by clients; the number of players near enough to be sent them. */
	public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		int n = 0;
		for (class_3222 p : method_18456()) {
			if (p.method_5649(x, y, z) < 32 * 32) n++;
		}
		return n;
	}

	/** shouldTickEntity: whether entities at the spot are ticked, that is whether its chunk is loaded. */
	public boolean method_37118(class_2338 pos) {
		return method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4);
	}

	@Override
	protected void onEntityLoaded(class_1297 entity) {
		ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
	}

	/** One tick: the tickets, the loaded chunks and the entities. */
	public void tick() {
		tick(chunkManager.heldTickets());
	}

	/** Loads the chunks that the players, the spawn and the tickets hold, without ticking anything. */
	public void loadChunks() {
		updateLoadedChunks(chunkManager.heldTickets());
	}
}
