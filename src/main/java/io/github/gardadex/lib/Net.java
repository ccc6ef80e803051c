package io.github.gardadex.lib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9135;

/**
 * NBT payloads between the server and clients that run the mod. Both sides declare every payload type;
 * only a client installs the receivers of the server's payloads.
 */
public final class Net {
	private static final Map<class_2960, class_8710.class_9154<NbtPayload>> TYPES = new ConcurrentHashMap<>();

	private Net() {}

	/** Declares a payload the server sends; on a client, handler runs for each one received. */
	public static void toClient(class_2960 id, Consumer<class_2487> handler) {
		class_8710.class_9154<NbtPayload> type = declare(id);
		PayloadTypeRegistry.playS2C().register(type, class_9135.field_48556.method_56432(tag -> new NbtPayload(type, tag), NbtPayload::tag));
		if (FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT) OnClient.receive(type, handler);
	}

	/** Declares a payload that clients send; handler runs on the server with the sending player. */
	public static void toServer(class_2960 id, BiConsumer<class_3222, class_2487> handler) {
		class_8710.class_9154<NbtPayload> type = declare(id);
		PayloadTypeRegistry.playC2S().register(type, class_9135.field_48556.method_56432(tag -> new NbtPayload(type, tag), NbtPayload::tag));
		ServerPlayNetworking.registerGlobalReceiver(type, (payload, context) -> handler.accept(context.player(), payload.tag()));
	}

	/** From this client to the server; nothing happens when the server can't take it. */
	public static void sendToServer(class_2960 id, class_2487 tag) {
		OnClient.send(TYPES.get(id), tag);
	}

	/** Whether the player's client takes this payload, i.e. runs the mod. */
	public static boolean canSend(class_3222 player, class_2960 id) {
		return ServerPlayNetworking.canSend(player, id);
	}

	/** From the server to the player's client. */
	public static void send(class_3222 player, class_2960 id, class_2487 tag) {
		ServerPlayNetworking.send(player, new NbtPayload(TYPES.get(id), tag));
	}

	private static class_8710.class_9154<NbtPayload> declare(class_2960 id) {
		return TYPES.computeIfAbsent(id, class_8710.class_9154::new);
	}

	/** One NBT compound under a payload id. */
	private record NbtPayload(class_8710.class_9154<NbtPayload> id, class_2487 tag) implements class_8710 {
		@Override
		public class_8710.class_9154<NbtPayload> method_56479() {
			return id;
		}
	}

	/** The client's calls, apart so that a dedicated server never loads them. */
	private static final class OnClient {
		static void receive(class_8710.class_9154<NbtPayload> type, Consumer<class_2487> handler) {
			ClientPlayNetworking.registerGlobalReceiver(type, (payload, context) -> handler.accept(payload.tag()));
		}

		static void send(class_8710.class_9154<NbtPayload> type, class_2487 tag) {
			if (ClientPlayNetworking.canSend(type)) ClientPlayNetworking.send(new NbtPayload(type, tag));
		}
	}
}
