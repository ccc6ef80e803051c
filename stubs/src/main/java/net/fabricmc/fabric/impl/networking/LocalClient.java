// Stand-in plumbing for Fabric API's networking (fabric-networking-api-v1, not served here): the in-memory link to the one client in this JVM.
package net.fabricmc.fabric.impl.networking;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * The client that runs in this JVM, if any, and the player it plays; a dedicated server has none. Each
 * side's receivers are kept here by payload id, so either side can tell what the other will take.
 */
public final class LocalClient {
	/** What the client does with each payload id it receives. */
	public static final Map<class_2960, Consumer<class_8710>> CLIENT_RECEIVERS = new ConcurrentHashMap<>();
	/** What the server does with each payload id it receives, and from which player. */
	public static final Map<class_2960, BiConsumer<class_8710, class_3222>> SERVER_RECEIVERS = new ConcurrentHashMap<>();

	private static volatile class_3222 player;

	private LocalClient() {}

	/** The client joins the server as this player. */
	public static void connect(class_3222 player) {
		LocalClient.player = player;
	}

	public static void disconnect() {
		player = null;
	}

	/** The connected player, or null. */
	public static class_3222 player() {
		return player;
	}

	/** Whether the connected client plays this player: the same uuid. */
	public static boolean plays(class_3222 other) {
		class_3222 p = player;
		return p != null && p.method_5667().equals(other.method_5667());
	}

	/** The payload as the other side reads it: written with its type's codec and read back. */
	@SuppressWarnings("unchecked")
	public static class_8710 carry(PayloadTypeRegistry<class_2540> registry, class_8710 payload) {
		class_2960 id = payload.method_56479().comp_2242();
		class_9139<class_2540, class_8710> codec = (class_9139<class_2540, class_8710>) registry.get(id);
		if (codec == null) throw new IllegalArgumentException("Payload type " + id + " is not registered");
		class_2540 buf = new class_2540();
		codec.encode(buf, payload);
		return codec.decode(buf);
	}
}
