// Stand-in for Minecraft 1.21.1's ChunkTicketType (class_3230): a kind of chunk ticket, which keeps chunks loaded.
package net.minecraft;

import java.util.Comparator;

/** A ticket kind: its name and, when above zero, the ticks after which a ticket of it runs out. */
public class class_3230<T> {
	private final String name;
	private final long expiryTicks;

	private class_3230(String name, long expiryTicks) {
		this.name = name;
		this.expiryTicks = expiryTicks;
	}

	/** create */
	public static <T> class_3230<T> method_20628(String name, Comparator<T> argumentComparator, int expiryTicks) {
		return new class_3230<>(name, expiryTicks);
	}

	public long getExpiryTicks() {
		return expiryTicks;
	}

	@Override
	public String toString() {
		return name;
	}
}
