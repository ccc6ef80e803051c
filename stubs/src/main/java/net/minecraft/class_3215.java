// Stand-in for Minecraft 1.21.1's ServerChunkManager (class_3215): a server world's chunks, generator and chunk tickets.
package net.minecraft;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out the world's loaded chunks and keeps its chunk tickets: a ticket keeps the chunks within
 * its radius loaded, until removed or, for kinds that expire, until its time is up.
 */
public class class_3215 {
	private final class_3218 world;
	private final Map<Ticket, Long> tickets = new LinkedHashMap<>();

	private record Ticket(class_3230<?> type, int chunkX, int chunkZ, int radius, Object argument) {
	}

	class_3215(class_3218 world) {
		this.world = world;
	}

	/** getChunkGenerator */
	public class_2794 method_12129() {
		return world.generator;
	}

	/** getNoiseConfig */
	public class_7138 method_41248() {
		return world.noise;
	}

	/** getWorldChunk: the chunk if it is loaded, else null. */
	public class_2818 method_21730(int chunkX, int chunkZ) {
		return world.loadedChunk(chunkX, chunkZ);
	}

	/** addTicket: a new ticket, or the same one again, which starts its time afresh. */
	public <T> void method_17297(class_3230<T> type, class_1923 pos, int radius, T argument) {
		Ticket t = new Ticket(type, pos.field_9181, pos.field_9180, radius, argument);
		tickets.remove(t);
		tickets.put(t, world.method_8510());
		for (int dx = -radius; dx <= radius; dx++)
			for (int dz = -radius; dz <= radius; dz++) world.method_8497(pos.field_9181 + dx, pos.field_9180 + dz);
	}

	/** removeTicket */
	public <T> void method_17300(class_3230<T> type, class_1923 pos, int radius, T argument) {
		tickets.remove(new Ticket(type, pos.field_9181, pos.field_9180, radius, argument));
	}

	/** The tickets still held, as chunk x, chunk z and radius; expired ones are dropped. */
	List<int[]> heldTickets() {
		long now = world.method_8510();
		List<int[]> out = new ArrayList<>();
		for (Iterator<Map.Entry<Ticket, Long>> it = tickets.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Ticket, Long> e = it.next();
			long expiry = e.getKey().type().getExpiryTicks();
			if (expiry > 0 && now - e.getValue() >= expiry) {
				it.remove();
				continue;
			}
			out.add(new int[] {e.getKey().chunkX(), e.getKey().chunkZ(), e.getKey().radius()});
		}
		return out;
	}
}
