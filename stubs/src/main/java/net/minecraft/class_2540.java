// Stand-in for Minecraft 1.21.1's PacketByteBuf (class_2540): a packet's body; here an in-memory queue, not bytes.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

/** What a codec writes, read back in the same order. */
public class class_2540 {
	private final Deque<class_2487> written = new ArrayDeque<>();

	/** writeNbt */
	public class_2540 method_10794(class_2487 nbt) {
		written.add(nbt);
		return this;
	}

	/** readNbt */
	public class_2487 method_10798() {
		return written.poll();
	}
}
