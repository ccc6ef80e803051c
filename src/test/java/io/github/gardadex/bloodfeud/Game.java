package io.github.gardadex.bloodfeud;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/**
 * The mod on the stand-in game, loaded as the loader loads it (once a JVM, with a game folder of
 * its own), for the tests that play it. Each game has a new world, one operator player, and takes
 * the lines a person types at the start.
 */
public final class Game implements AutoCloseable {
	private static final Path HOME;

	static {
		try {
			HOME = Files.createTempDirectory("bloodfeud-test");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		System.setProperty("fabric.gameDir", HOME.toString());
		FabricLoaderImpl.INSTANCE.load();
	}

	public final MinecraftServer server;
	public final Path world;
	private int read;

	private Game(Path world) {
		this.world = world;
		this.server = MinecraftServer.start(world, false);
	}

	/** A game on a new world. */
	public static Game start() {
		return new Game(HOME.resolve("world-" + System.nanoTime()));
	}

	/** The game's folder: its config is {@code config/bloodfeud.properties}. */
	public static Path home() {
		return HOME;
	}

	/** Stops this game and starts the same world again. */
	public Game restart() {
		close();
		return new Game(world);
	}

	/**
	 * Runs a line as typed at the start (a chat command, or a host action) and returns the host's
	 * answer, if any, then what the player received since the last call, one line each.
	 */
	public String run(String line) {
		String answer = Main.run(server, line);
		return (answer == null ? "" : answer + "\n") + received();
	}

	/** What the player received since the last call, one line each. */
	public String received() {
		List<String> all = server.player().received;
		String out = String.join("\n", all.subList(read, all.size()));
		read = all.size();
		return out;
	}

	@Override
	public void close() {
		server.stop();
	}
}
