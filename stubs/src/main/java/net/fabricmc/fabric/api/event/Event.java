// Stand-in for Fabric API's Event (fabric-api-base, not served here): listeners of one kind and the invoker that calls them.
package net.fabricmc.fabric.api.event;

/** Listeners register here; the game calls invoker(), which calls them in order of registration. */
public abstract class Event<T> {
	protected volatile T invoker;

	public final T invoker() {
		return invoker;
	}

	public abstract void register(T listener);
}
