// Stand-in for Minecraft 1.21.1's PersistentStateManager (class_26): a world's saved data, in <world>/data/<name>.dat.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads saved data by name, keeps it, and writes what is dirty as gzip NBT,
 * {@code {data: …, DataVersion: 3955}}, when the world saves.
 */
public class class_26 {
	private static final int DATA_VERSION = 3955;
	private final Map<String, class_18> loaded = new LinkedHashMap<>();
	private final Path directory;
	private final class_7225.class_7874 registries;

	public class_26(Path directory, class_7225.class_7874 registries) {
		this.directory = directory;
		this.registries = registries;
	}

	/** getOrCreate: the data of that name, read from its file the first time, or made fresh. */
	@SuppressWarnings("unchecked")
	public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
		class_18 state = loaded.get(id);
		if (state == null) {
			state = read(type, id);
			if (state == null) state = type.constructor().get();
			loaded.put(id, state);
		}
		return (T) state;
	}

	private <T extends class_18> T read(class_18.class_8645<T> type, String id) {
		Path file = file(id);
		if (!Files.exists(file)) return null;
		try {
			class_2487 nbt = class_2507.method_30613(file);
			return type.deserializer().apply(nbt.method_10562("data"), registries);
		} catch (IOException | RuntimeException e) {
			System.err.println("Couldn't read saved data " + file + ": " + e);
			return null;
		}
	}

	/** Writes every dirty piece of data to its file. */
	public void save() {
		for (Map.Entry<String, class_18> e : loaded.entrySet()) {
			class_18 state = e.getValue();
			if (!state.isDirty()) continue;
			class_2487 nbt = new class_2487();
			nbt.method_10566("data", state.method_75(new class_2487(), registries));
			nbt.method_10569("DataVersion", DATA_VERSION);
			try {
				Files.createDirectories(directory);
				class_2507.method_30614(nbt, file(e.getKey()));
				state.setDirty(false);
			} catch (IOException ex) {
				System.err.println("Couldn't save data " + e.getKey() + ": " + ex);
			}
		}
	}

	private Path file(String id) {
		return directory.resolve(id + ".dat");
	}
}
