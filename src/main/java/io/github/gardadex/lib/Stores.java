package io.github.gardadex.lib;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/** Saved data kept with the world. */
public final class Stores {
	private Stores() {}

	/**
	 * The server's state of that name: the same instance until the server stops, loaded from the world
	 * the first time or created when the world has none. One per server, kept with the overworld.
	 */
	public static <T extends class_18> T get(MinecraftServer server, String name, Supplier<T> create,
			BiFunction<class_2487, class_7225.class_7874, T> load) {
		return server.method_30002().method_17983().method_17924(new class_18.class_8645<>(create, load, null), name);
	}
}
