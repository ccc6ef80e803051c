// Stand-in for Minecraft 1.21.1's MinecraftServer (net.minecraft.server.MinecraftServer): the game server, ticking its worlds.
package net.minecraft.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_22;
import net.minecraft.class_2487;
import net.minecraft.class_2507;
import net.minecraft.class_2561;
import net.minecraft.class_2874;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_7157;
import net.minecraft.class_9209;

/**
 * The server: one overworld in a world folder, one operator player, twenty ticks a second when
 * driven by {@link Main}. A tick moves the time on, ticks the worlds and ends with Fabric's
 * END_SERVER_TICK. Saving writes the saved data, the time, the entities, the changed blocks and the
 * players into the folder; the next start reads them back.
 */
public class MinecraftServer {
	/** The name of the one player. */
	public static final String PLAYER_NAME = "Player";

	private final Path worldDir;
	private final boolean echo;
	private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
	private final class_3324 playerManager;
	private final class_1928 gameRules = new class_1928();
	private final long[] tickTimes = new long[100];
	private final Map<Integer, class_22> mapStates = new HashMap<>();
	private class_1267 difficulty = class_1267.field_5802;
	private class_2170 commandManager;
	private long seed;
	private int ticks;
	private long time;
	private long timeOfDay;
	private int nextMapId;
	private boolean stopped;

	private MinecraftServer(Path worldDir, boolean echo) {
		this.worldDir = worldDir;
		this.echo = echo;
		this.playerManager = new class_3324(this, worldDir.resolve("playerdata"));
	}

	/**
	 * Starts a server on the world folder (made if new): the overworld, the commands (firing
	 * CommandRegistrationCallback), what was saved there, and the operator player. With {@code echo}
	 * what the player receives is also printed.
	 */
	public static MinecraftServer start(Path worldDir, boolean echo) {
		MinecraftServer server = new MinecraftServer(worldDir, echo);
		server.load();
		return server;
	}

	private void load() {
		class_2487 level = readOrEmpty(worldDir.resolve("level.dat"));
		seed = level.method_10545("Seed") ? level.method_10537("Seed") : 20240613L;
		time = level.method_10537("Time");
		timeOfDay = level.method_10537("DayTime");
		nextMapId = level.method_10550("NextMapId");
		if (level.method_10545("Difficulty")) difficulty = class_1267.values()[level.method_10550("Difficulty")];
		class_2487 rules = level.method_10562("GameRules");
		for (String name : rules.method_10541()) {
			class_1928.class_4313 rule = class_1928.byName(name);
			if (rule != null) gameRules.set(rule, rules.method_10577(name));
		}
		worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179, new class_2874(false, false), seed, worldDir.resolve("data")));
		commandManager = new class_2170(class_2170.class_5364.DEDICATED, new class_7157() {});
		class_2487 blocks = readOrEmpty(worldDir.resolve("blocks.dat"));
		class_2487 entities = readOrEmpty(worldDir.resolve("entities.dat"));
		for (class_3218 world : worlds.values()) {
			String dimension = world.method_27983().method_29177().toString();
			world.loadChangedBlocks(blocks.method_10554(dimension, 10));
			world.loadEntities(entities.method_10554(dimension, 10));
		}
		UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(StandardCharsets.UTF_8));
		playerManager.join(new GameProfile(id, PLAYER_NAME), 4);
		for (class_3218 world : worlds.values()) world.loadChunks();
	}

	private static class_2487 readOrEmpty(Path file) {
		if (!Files.exists(file)) return new class_2487();
		try {
			return class_2507.method_30613(file);
		} catch (IOException e) {
			System.err.println("Couldn't read " + file + ": " + e);
			return new class_2487();
		}
	}

	/** One tick: the time moves on, the worlds tick, then END_SERVER_TICK; every 6000 ticks the world saves. */
	public void tick() {
		long start = System.nanoTime();
		ticks++;
		time++;
		timeOfDay++;
		for (class_3218 world : worlds.values()) world.tick();
		ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
		if (ticks % 6000 == 0) save();
		tickTimes[ticks % tickTimes.length] = System.nanoTime() - start;
	}

	/** Ticks {@code n} times. */
	public void runTicks(int n) {
		for (int i = 0; i < n; i++) tick();
	}

	/** Saves everything into the world folder. */
	public void save() {
		for (class_3218 world : worlds.values()) world.method_17983().save();
		playerManager.saveAll();
		try {
			Files.createDirectories(worldDir);
			class_2487 level = new class_2487();
			level.method_10544("Seed", seed);
			level.method_10544("Time", time);
			level.method_10544("DayTime", timeOfDay);
			level.method_10569("NextMapId", nextMapId);
			level.method_10569("Difficulty", difficulty.ordinal());
			class_2487 rules = new class_2487();
			for (String name : new String[] {class_1928.field_19388.name, class_1928.field_19389.name}) {
				rules.method_10556(name, gameRules.method_8355(class_1928.byName(name)));
			}
			level.method_10566("GameRules", rules);
			class_2507.method_30614(level, worldDir.resolve("level.dat"));
			class_2487 blocks = new class_2487();
			class_2487 entities = new class_2487();
			for (class_3218 world : worlds.values()) {
				String dimension = world.method_27983().method_29177().toString();
				blocks.method_10566(dimension, world.saveChangedBlocks());
				entities.method_10566(dimension, world.saveEntities());
			}
			class_2507.method_30614(blocks, worldDir.resolve("blocks.dat"));
			class_2507.method_30614(entities, worldDir.resolve("entities.dat"));
		} catch (IOException e) {
			System.err.println("Couldn't save the world: " + e);
		}
	}

	/** Saves, then fires SERVER_STOPPED. */
	public void stop() {
		if (stopped) return;
		stopped = true;
		save();
		ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
	}

	/** The one player. */
	public class_3222 player() {
		return playerManager.method_14571().get(0);
	}

	/** Runs a command line as the player (with or without its slash). */
	public void runCommand(class_3222 player, String line) {
		commandManager.method_44252(player.method_5671(), line);
	}

	/** What the player is offered for the next word of a command line. */
	public List<String> suggestions(class_3222 player, String line) {
		return commandManager.suggestions(player.method_5671(), line);
	}

	/** getWorlds */
	public Iterable<class_3218> method_3738() {
		return new ArrayList<>(worlds.values());
	}

	/** getPlayerManager */
	public class_3324 method_3760() {
		return playerManager;
	}

	/** getTicks */
	public int method_3780() {
		return ticks;
	}

	/** getWorld */
	public class_3218 method_3847(class_5321<class_1937> key) {
		return worlds.get(key);
	}

	/** getOverworld */
	public class_3218 method_30002() {
		return worlds.get(class_1937.field_25179);
	}

	/** getTickTimes: the last hundred ticks' lengths in nanoseconds, by tick number modulo 100. */
	public long[] method_54835() {
		return tickTimes;
	}

	/** What the console is sent, printed. */
	public void console(class_2561 message) {
		if (echo) System.out.println("[console] " + message.getString());
	}

	public boolean echo() {
		return echo;
	}

	public long time() {
		return time;
	}

	public long timeOfDay() {
		return timeOfDay;
	}

	public void setTimeOfDay(long timeOfDay) {
		this.timeOfDay = timeOfDay;
	}

	public class_1928 gameRules() {
		return gameRules;
	}

	public class_1267 difficulty() {
		return difficulty;
	}

	public void setDifficulty(class_1267 difficulty) {
		this.difficulty = difficulty;
	}

	public class_9209 nextMapId() {
		return new class_9209(nextMapId++);
	}

	public class_22 mapState(class_9209 id) {
		return mapStates.get(id.id());
	}

	public void putMapState(class_9209 id, class_22 state) {
		mapStates.put(id.id(), state);
	}
}
