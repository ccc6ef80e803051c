// Stand-in for Fabric API's ServerLifecycleEvents (fabric-lifecycle-events-v1, not served here): the server's start and stop.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;

/** Fired as the server starts and stops. */
public final class ServerLifecycleEvents {
	private ServerLifecycleEvents() {}

	/** After the server has stopped and saved its worlds. */
	public static final Event<ServerStopped> SERVER_STOPPED = EventFactory.createArrayBacked(ServerStopped.class, callbacks -> server -> {
		for (ServerStopped callback : callbacks) callback.onServerStopped(server);
	});

	@FunctionalInterface
	public interface ServerStopped {
		void onServerStopped(MinecraftServer server);
	}
}
