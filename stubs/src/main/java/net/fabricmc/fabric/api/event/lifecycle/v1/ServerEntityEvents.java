// Stand-in for Fabric API's ServerEntityEvents (fabric-lifecycle-events-v1, not served here): entities entering a world.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1297;
import net.minecraft.class_3218;

/** Fired by a server world for its entities. */
public final class ServerEntityEvents {
	private ServerEntityEvents() {}

	/** When an entity is loaded into a world or spawned in it. */
	public static final Event<Load> ENTITY_LOAD = EventFactory.createArrayBacked(Load.class, callbacks -> (entity, world) -> {
		for (Load callback : callbacks) callback.onLoad(entity, world);
	});

	@FunctionalInterface
	public interface Load {
		void onLoad(class_1297 entity, class_3218 world);
	}
}
