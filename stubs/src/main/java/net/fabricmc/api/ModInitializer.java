// Stand-in for the Fabric loader's ModInitializer (net.fabricmc:fabric-loader, not served here): a mod's `main` entrypoint.
package net.fabricmc.api;

/** Run once when the game loads the mod, on client and server alike. */
@FunctionalInterface
public interface ModInitializer {
	void onInitialize();
}
