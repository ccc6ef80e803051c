// Stand-in for Minecraft 1.21.1's dedicated server main (net.minecraft.server.Main): a world, one player, and their lines from standard input.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1267;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_7923;
import net.minecraft.class_8791;
import net.minecraft.class_9334;

/**
 * The host. It starts the server on the world folder (system property {@code bloodfeud.world},
 * default {@code run/world}) and reads lines from standard input: a line starting with {@code /} is
 * the player's chat command; other lines are the host actions below ({@code help} lists them).
 * After each line the world ticks once. What the player receives is printed, one line each, as is
 * each action's answer ({@code [host] …}). At the end of input the world is saved and the server stops.
 * With the system property {@code fabric.side=client} the player's own client joins as well and takes
 * the key, click and scroll actions.
 */
public final class Main {
	private static final String HELP = String.join("\n",
			"[host] /<command>            the player's chat command, e.g. /bloodfeud packs",
			"[host] wait <ticks>          let the world run (20 ticks a second)",
			"[host] summon <type> [dx dz] a mob (zombie, minecraft:skeleton...) on the ground near the player",
			"[host] attack [name]         hit the nearest mob within reach, or the one of that name or type",
			"[host] break <x> <y> <z>     break a block as the player (~ for relative)",
			"[host] suggest <command>     what the game offers for the command's next word",
			"[host] setblock <x> <y> <z> <block>  put a block there (water, powder_snow, stone...)",
			"[host] give <item> [count]   put an item in the player's inventory (iron_sword, iron_chestplate...)",
			"[host] use                   use the item in the main hand",
			"[host] tp <x> <y> <z>        move the player (~ for relative)",
			"[host] time [ticks]          show or set the time of day (13000 is nightfall)",
			"[host] gamemode <mode>       survival, creative, adventure or spectator",
			"[host] gamerule <rule> <b>   mobGriefing or keepInventory, true or false",
			"[host] difficulty <name>     peaceful, easy, normal or hard",
			"[host] language <code>       the language the player's client reports, e.g. pt_pt",
			"[host] sneak                 the player crouches, or stands up again",
			"[host] kill                  the player dies",
			"[host] status                the player, the time and the living things within 32 blocks",
			"[host] key <key>             (client) press a key: a letter, a digit or esc",
			"[host] click <x> <y>         (client) click the open screen at x, y (its text is printed with each piece's x,y)",
			"[host] scroll <x> <y> <n>    (client) turn the mouse wheel n notches at x, y, up when positive");

	private Main() {}

	/**
	 * Unlike the real dedicated server main, which parses options such as the world folder, the
	 * port and nogui from its arguments, this stub ignores the args. It takes the world folder
	 * only from the bloodfeud.world system property.
	 */
	public static void main(String[] args) throws IOException {
		Path world = Path.of(System.getProperty("bloodfeud.world", "run/world"));
		// The real dedicated server reads server.properties and the eula file and runs its own
		// loop at twenty ticks a second. This stub's server reads neither, and it ticks only when
		// a line is run or a wait action asks it to.
		MinecraftServer server = MinecraftServer.start(world, true);
		// The real dedicated server main never starts a client. This stub attaches one to the same
		// server when Fabric reports the client environment.
		if (FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT) new class_310(server);
		System.out.println("[host] world " + world + ": " + status(server) + " (help lists the host actions)");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) run(server, line);
		server.stop();
		System.out.println("[host] saved and stopped");
		System.exit(0);
	}

	/**
	 * Runs one line as the host does, then ticks once: a chat command or a host action. The action's
	 * answer (printed when the server echoes), or null for a chat command or a blank line.
	 */
	public static String run(MinecraftServer server, String line) {
		line = line.strip();
		if (line.isEmpty() || line.startsWith("#")) return null;
		String answer = null;
		if (line.startsWith("/")) {
			// Here a slash line runs as the joined player's command. The real dedicated server's
			// console reads standard input itself and runs each line with the server console as
			// the command source.
			server.runCommand(server.player(), line);
		} else {
			try {
				answer = action(server, line.split("\\s+"));
			} catch (RuntimeException e) {
				answer = "[host] can't do that: " + e.getMessage();
			}
		}
		if (answer != null && server.echo()) System.out.println(answer);
		if (!line.split("\\s+")[0].equalsIgnoreCase("wait")) server.tick();
		return answer;
	}

	private static String action(MinecraftServer server, String[] a) {
		class_3222 p = server.player();
		class_3218 world = p.method_51469();
		String name = a[0].toLowerCase(Locale.ROOT);
		if (p.isDead() && java.util.List.of("attack", "break", "use", "tp", "kill").contains(name)) return "[host] the player is dead";
		switch (name) {
			case "help":
				return HELP;
			case "wait": {
				int n = Integer.parseInt(a[1]);
				server.runTicks(n);
				return "[host] waited " + n + " ticks";
			}
			case "summon": {
				String id = a[1].contains(":") ? a[1] : "minecraft:" + a[1];
				class_1299<?> type = class_1299.method_5898(id).orElseThrow(() -> new IllegalArgumentException("no mob type " + id));
				class_1297 e = type.method_5883(world);
				if (!(e instanceof class_1308 mob)) throw new IllegalArgumentException(id + " is not a mob");
				int x = p.method_31477() + (a.length > 3 ? Integer.parseInt(a[2]) : 3);
				int z = p.method_31479() + (a.length > 3 ? Integer.parseInt(a[3]) : 0);
				int y = world.method_8624(class_2902.class_2903.field_13203, x, z);
				mob.method_5808(x + 0.5, y, z + 0.5, 0, 0);
				mob.method_5943(world, world.method_8404(new class_2338(x, y, z)), class_3730.field_16467, null);
				world.method_8649(mob);
				return "[host] summoned " + describe(mob, p);
			}
			case "attack": {
				class_1309 target = target(world, p, a.length > 1 ? String.join(" ", java.util.Arrays.copyOfRange(a, 1, a.length)) : null);
				if (target == null) return "[host] nothing to attack";
				double d = p.method_5739(target);
				if (d > 4.5) return "[host] " + target.method_5477().getString() + String.format(Locale.ROOT, " is out of reach (%.1f blocks)", d);
				p.method_7324(target);
				return "[host] hit " + describe(target, p);
			}
			case "break": {
				class_2338 pos = pos(p, a);
				String block = class_7923.field_41175.method_10221(world.method_8320(pos).method_26204()).toString();
				boolean broke = p.field_13974.method_14266(pos);
				return "[host] " + (broke ? "broke " + block : "didn't break " + block) + " at " + pos.method_23854();
			}
			case "suggest": {
				String typed = String.join(" ", java.util.Arrays.copyOfRange(a, 1, a.length));
				return "[host] suggestions: " + String.join(", ", server.suggestions(p, typed));
			}
			case "setblock": {
				class_2338 pos = pos(p, a);
				class_2960 id = class_2960.method_60654(a[4].contains(":") ? a[4] : "minecraft:" + a[4]);
				class_2248 block = class_7923.field_41175.method_10223(id);
				if (!class_7923.field_41175.method_10221(block).equals(id)) throw new IllegalArgumentException("no block " + id);
				world.method_8652(pos, block.method_9564(), 3);
				return "[host] set " + id + " at " + pos.method_23854();
			}
			case "give": {
				class_2960 id = class_2960.method_60654(a[1].contains(":") ? a[1] : "minecraft:" + a[1]);
				class_1792 item = class_7923.field_41178.method_10223(id);
				if (!class_7923.field_41178.method_10221(item).equals(id)) throw new IllegalArgumentException("no item " + id);
				p.method_31548().method_7394(new class_1799(item, a.length > 2 ? Integer.parseInt(a[2]) : 1));
				return "[host] gave " + id;
			}
			case "use": {
				var result = UseItemCallback.EVENT.invoker().interact(p, world, class_1268.field_5808);
				if (result.method_5467() != class_1269.field_5811) return "[host] used: " + result.method_5467();
				var stack = p.method_6047();
				if (stack.method_7960()) return "[host] nothing in hand";
				var book = stack.method_57824(class_9334.field_49606);
				return book == null ? "[host] nothing happens" : "[book] " + stack.method_7964().getString();
			}
			case "tp": {
				class_2338 pos = pos(p, a);
				p.method_5859(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
				return "[host] at " + pos.method_23854();
			}
			case "time": {
				if (a.length > 1) server.setTimeOfDay(Long.parseLong(a[a.length - 1]));
				return "[host] time of day " + server.timeOfDay();
			}
			case "gamemode": {
				class_1934 mode = class_1934.byId(a[1]);
				if (mode == null) throw new IllegalArgumentException("no game mode " + a[1]);
				p.field_13974.changeGameMode(mode);
				return "[host] game mode " + mode.id();
			}
			case "gamerule": {
				class_1928.class_4313 rule = class_1928.byName(a[1]);
				if (rule == null) throw new IllegalArgumentException("no game rule " + a[1]);
				server.gameRules().set(rule, Boolean.parseBoolean(a[2]));
				return "[host] " + rule.name + " " + server.gameRules().method_8355(rule);
			}
			case "difficulty": {
				class_1267 difficulty = switch (a[1].toLowerCase(Locale.ROOT)) {
					case "peaceful" -> class_1267.field_5801;
					case "easy" -> class_1267.field_5805;
					case "normal" -> class_1267.field_5802;
					case "hard" -> class_1267.field_5807;
					default -> throw new IllegalArgumentException("no difficulty " + a[1]);
				};
				server.setDifficulty(difficulty);
				return "[host] difficulty " + a[1].toLowerCase(Locale.ROOT);
			}
			case "language": {
				p.setClientOptions(new class_8791(a[1]));
				if (class_310.method_1551() != null) class_310.method_1551().field_1690.field_1883 = a[1];
				return "[host] client language " + a[1];
			}
			case "sneak": {
				p.setSneaking(!p.method_18276());
				return "[host] " + (p.method_18276() ? "sneaking" : "standing");
			}
			case "kill": {
				p.method_5643(world.method_48963().genericKill(), Float.MAX_VALUE);
				return "[host] killed " + p.method_5477().getString();
			}
			case "status":
				return "[host] " + status(server);
			default:
				String input = class_310.method_1551() == null ? null : class_310.method_1551().input(a);
				if (input != null) return input;
				throw new IllegalArgumentException("unknown action " + a[0] + " (help lists them)");
		}
	}

	private static String status(MinecraftServer server) {
		class_3222 p = server.player();
		StringBuilder out = new StringBuilder(String.format(Locale.ROOT, "%s at %s, health %.1f, %s, time of day %d",
				p.method_5477().getString(), p.method_24515().method_23854(), p.method_6032(), p.field_13974.getGameMode().id(), server.timeOfDay()));
		p.method_51469().method_8390(class_1309.class, p.method_5829().method_1014(32), e -> e != p && e.method_5805()).stream()
				.sorted(Comparator.comparingDouble(e -> e.method_5858(p)))
				.forEach(e -> out.append("\n[host]   ").append(describe(e, p)));
		return out.toString();
	}

	private static String describe(class_1309 e, class_3222 p) {
		return String.format(Locale.ROOT, "%s (%s) at %s, %.1f blocks off, health %.1f/%.1f", e.method_5477().getString(),
				class_1299.method_5890(e.method_5864()), e.method_24515().method_23854(), p.method_5739(e), e.method_6032(), e.method_6063());
	}

	/** The mob of that name or type nearest the player, or the nearest one at all. */
	private static class_1309 target(class_3218 world, class_3222 p, String name) {
		return world.method_8390(class_1309.class, p.method_5829().method_1014(64), e -> e != p && e.method_5805()
				&& (name == null || e.method_5477().getString().equalsIgnoreCase(name)
						|| class_1299.method_5890(e.method_5864()).method_12832().equalsIgnoreCase(name)))
				.stream().min(Comparator.comparingDouble(e -> e.method_5858(p))).orElse(null);
	}

	/** A block position from three coordinates after the action's name; ~ counts from the player. */
	private static class_2338 pos(class_3222 p, String[] a) {
		return new class_2338(coordinate(a[1], p.method_31477()), coordinate(a[2], p.method_31478()), coordinate(a[3], p.method_31479()));
	}

	private static int coordinate(String s, int here) {
		if (!s.startsWith("~")) return Integer.parseInt(s);
		return here + (s.length() == 1 ? 0 : Integer.parseInt(s.substring(1)));
	}
}
