package io.github.gardadex.lib;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** The mod loader that the game runs on. */
public final class Loader {
	private static final Loader INSTANCE = new Loader();

	private Loader() {}

	public static Loader get() {
		return INSTANCE;
	}

	/** The loader's folder for mod settings. */
	public Path configDir() {
		return FabricLoader.getInstance().getConfigDir();
	}

	/** The platform's name, for the log. */
	public String name() {
		return "Fabric";
	}
}
