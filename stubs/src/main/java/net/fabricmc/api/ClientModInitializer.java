// Stand-in for the Fabric loader's ClientModInitializer (net.fabricmc:fabric-loader, not served here): a mod's `client` entrypoint.
package net.fabricmc.api;

/** Run once when a client loads the mod, after every `main` entrypoint. */
@FunctionalInterface
public interface ClientModInitializer {
	void onInitializeClient();
}
