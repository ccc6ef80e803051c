// Stand-in for the Fabric loader's FabricLoader (net.fabricmc:fabric-loader, not served here): what a mod may ask the loader.
package net.fabricmc.loader.api;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.FabricLoaderImpl;

import java.nio.file.Path;

/** The running loader: its side and its folders. */
public interface FabricLoader {
	static FabricLoader getInstance() {
		return FabricLoaderImpl.INSTANCE;
	}

	EnvType getEnvironmentType();

	/** The folder the game runs in. */
	Path getGameDir();

	/** Where mods keep their settings: config/ in the game folder. */
	Path getConfigDir();
}
