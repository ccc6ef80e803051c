// Stand-in for Fabric API's ServerPlayNetworking (fabric-networking-api-v1, not served here): the server's side of mod payloads.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.LocalClient;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

import java.util.function.Consumer;

/** Sends payloads to players' clients and receives theirs; only a client in this JVM can be reached. */
public final class ServerPlayNetworking {
	private ServerPlayNetworking() {}

	/** Installs what the server does with a payload type from any player; false if one is already there. */
	@SuppressWarnings("unchecked")
	public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
		return LocalClient.SERVER_RECEIVERS.putIfAbsent(type.comp_2242(), (payload, player) -> handler.receive((T) payload, () -> player)) == null;
	}

	/** True only when the player's client has a receiver for the id, i.e. it runs the mod. */
	public static boolean canSend(class_3222 player, class_2960 channelName) {
		return LocalClient.plays(player) && LocalClient.CLIENT_RECEIVERS.containsKey(channelName);
	}

	/** Sends to the player's client; one that can't receive it never sees it. */
	public static void send(class_3222 player, class_8710 payload) {
		class_2960 id = payload.method_56479().comp_2242();
		if (!canSend(player, id)) return;
		Consumer<class_8710> receiver = LocalClient.CLIENT_RECEIVERS.get(id);
		receiver.accept(LocalClient.carry(PayloadTypeRegistry.playS2C(), payload));
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends class_8710> {
		void receive(T payload, Context context);
	}

	/** Where a payload came from. */
	@FunctionalInterface
	public interface Context {
		class_3222 player();
	}
}
