// Stand-in for Fabric API's ClientPlayNetworking (fabric-networking-api-v1, not served here): the client's side of mod payloads.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.impl.networking.LocalClient;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

import java.util.function.BiConsumer;

/** Receives the server's payloads and sends the client's own. */
public final class ClientPlayNetworking {
	private ClientPlayNetworking() {}

	/** Installs what the client does with a payload type; false if one is already there. */
	@SuppressWarnings("unchecked")
	public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
		return LocalClient.CLIENT_RECEIVERS.putIfAbsent(type.comp_2242(), payload -> handler.receive((T) payload, new Context() {})) == null;
	}

	/** True when connected to a server that receives this type. */
	public static boolean canSend(class_8710.class_9154<?> type) {
		return LocalClient.player() != null && LocalClient.SERVER_RECEIVERS.containsKey(type.comp_2242());
	}

	/** Sends to the server, which runs its receiver for the type as the connected player. */
	public static void send(class_8710 payload) {
		class_3222 player = LocalClient.player();
		if (player == null) throw new IllegalStateException("Cannot send payloads when not in game");
		class_2960 id = payload.method_56479().comp_2242();
		BiConsumer<class_8710, class_3222> receiver = LocalClient.SERVER_RECEIVERS.get(id);
		class_8710 carried = LocalClient.carry(PayloadTypeRegistry.playC2S(), payload);
		if (receiver != null) receiver.accept(carried, player);
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends class_8710> {
		void receive(T payload, Context context);
	}

	/** Where a payload arrived. */
	public interface Context {
	}
}
