// Stand-in for Fabric API's ClientTickEvents (fabric-lifecycle-events-v1, not served here): the client's tick.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;

/** Fired by the client once per tick. */
public final class ClientTickEvents {
	private ClientTickEvents() {}

	/** At the end of each client tick. */
	public static final Event<EndTick> END_CLIENT_TICK = EventFactory.createArrayBacked(EndTick.class, callbacks -> client -> {
		for (EndTick callback : callbacks) callback.onEndTick(client);
	});

	@FunctionalInterface
	public interface EndTick {
		void onEndTick(class_310 client);
	}
}
