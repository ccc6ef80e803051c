// Stand-in for Minecraft 1.21.1's PlayerManager (class_3324): the players online, their rights and their saved data.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

/**
 * The players online. A player's place, health, tags, game mode and inventory are kept in
 * {@code <world>/playerdata/<uuid>.dat} and read back when it joins again.
 */
public class class_3324 {
	private static final int VIEW_DISTANCE = 10;
	private final MinecraftServer server;
	private final List<class_3222> players = new ArrayList<>();
	private final Map<UUID, Integer> permissionLevels = new HashMap<>();
	private final Path directory;

	public class_3324(MinecraftServer server, Path directory) {
		this.server = server;
		this.directory = directory;
	}

	/** getViewDistance */
	public int method_14568() {
		// A fixed 10 in this stub, unlike Minecraft, where the view distance comes from the
		// server's settings and can be changed while the server runs.
		return VIEW_DISTANCE;
	}

	/** getPlayerList */
	public List<class_3222> method_14571() {
		return players;
	}

	/** getPlayer */
	public class_3222 method_14602(UUID id) {
		for (class_3222 p : players) {
			if (p.method_5667().equals(id)) return p;
		}
		return null;
	}

	int permissionLevel(class_3222 player) {
		// Here a player's level is only the one passed to join, or 0 if it was never set, unlike
		// Minecraft, where it comes from the server's operator list.
		return permissionLevels.getOrDefault(player.method_5667(), 0);
	}

	/** Brings a player into the overworld, where it last was or at the spawn, with a permission level (4 for an operator). */
	public class_3222 join(GameProfile profile, int permissionLevel) {
		class_3218 world = server.method_30002();
		class_3222 player = new class_3222(server, world, profile);
		permissionLevels.put(profile.getId(), permissionLevel);
		class_2338 spawn = world.method_43126();
		player.method_5808(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0, 0);
		Path file = file(profile.getId());
		if (Files.exists(file)) {
			try {
				read(player, class_2507.method_30613(file));
			} catch (IOException | RuntimeException e) {
				System.err.println("Couldn't read player data " + file + ": " + e);
			}
		}
		players.add(player);
		world.method_8649(player);
		return player;
	}

	/** Writes every player's data. */
	public void saveAll() {
		for (class_3222 p : players) {
			class_2487 tag = p.method_5647(new class_2487());
			tag.method_10582("playerGameType", p.field_13974.getGameMode().id());
			tag.method_10569("SelectedItemSlot", p.method_31548().selectedSlot);
			class_2499 items = new class_2499();
			class_1661 inv = p.method_31548();
			addItems(items, inv.field_7547, 0);
			addItems(items, inv.field_7548, 100);
			addItems(items, inv.offHand, 150);
			tag.method_10566("Inventory", items);
			try {
				Files.createDirectories(directory);
				class_2507.method_30614(tag, file(p.method_5667()));
			} catch (IOException e) {
				System.err.println("Couldn't save player " + p.method_5477().getString() + ": " + e);
			}
		}
	}

	private void addItems(class_2499 out, class_2371<class_1799> list, int firstSlot) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).method_7960()) continue;
			class_2487 item = (class_2487) list.get(i).method_57358(class_5455.BUILTIN);
			item.method_10569("Slot", firstSlot + i);
			out.add(item);
		}
	}

	private static void read(class_3222 player, class_2487 tag) {
		player.method_5651(tag);
		class_1934 mode = class_1934.byId(tag.method_10558("playerGameType"));
		if (mode != null) player.field_13974.changeGameMode(mode);
		class_1661 inv = player.method_31548();
		inv.selectedSlot = tag.method_10550("SelectedItemSlot");
		class_2499 items = tag.method_10554("Inventory", 10);
		for (int i = 0; i < items.size(); i++) {
			class_2487 item = (class_2487) items.get(i);
			int slot = item.method_10550("Slot");
			class_1799 stack = class_1799.method_57359(class_5455.BUILTIN, item);
			if (slot < 36) inv.field_7547.set(slot, stack);
			else if (slot >= 100 && slot < 104) inv.field_7548.set(slot - 100, stack);
			else if (slot == 150) inv.offHand.set(0, stack);
		}
	}

	private Path file(UUID id) {
		return directory.resolve(id + ".dat");
	}
}
