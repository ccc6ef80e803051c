// Stand-in for the Fabric loader's FabricLoaderImpl (net.fabricmc:fabric-loader, not served here): finds the mods and runs their entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The loader of a dedicated server, or of a client with the system property fabric.side=client. The
 * game folder is the system property fabric.gameDir, by default run. Every fabric.mod.json on the
 * class path is a mod; its mixins are applied by KnotAgent.
 */
public final class FabricLoaderImpl implements FabricLoader {
	public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

	private boolean loaded;
	private EnvType side = EnvType.SERVER;

	private FabricLoaderImpl() {}

	@Override
	public EnvType getEnvironmentType() {
		return side;
	}

	@Override
	public Path getGameDir() {
		return Path.of(System.getProperty("fabric.gameDir", "run"));
	}

	@Override
	public Path getConfigDir() {
		return getGameDir().resolve("config");
	}

	/** Calls every mod's `main` entrypoints, then on a client the `client` ones, in class path order; only the first call does anything. */
	public synchronized void load() {
		if (loaded) return;
		loaded = true;
		if ("client".equals(System.getProperty("fabric.side"))) side = EnvType.CLIENT;
		for (String name : entrypoints("main")) {
			((ModInitializer) create(name)).onInitialize();
		}
		if (side == EnvType.CLIENT) {
			for (String name : entrypoints("client")) ((ClientModInitializer) create(name)).onInitializeClient();
		}
	}

	/** The classes that the mods name under the key, as strings or as {"value": …} objects. */
	private static List<String> entrypoints(String key) {
		List<String> out = new ArrayList<>();
		try {
			for (URL url : Collections.list(FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json"))) {
				try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
					JsonObject points = mod.getAsJsonObject("entrypoints");
					if (points == null || !points.has(key)) continue;
					for (JsonElement e : points.getAsJsonArray(key)) {
						out.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Couldn't read the mods' fabric.mod.json", e);
		}
		return out;
	}

	private static Object create(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Couldn't create entrypoint " + className, e);
		}
	}
}
