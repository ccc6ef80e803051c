/*
 * Drives the /bloodfeud bridge text commands in a fresh game per test and checks their one-line
 * key=value replies against the live feud state. The bridge property is set only while the game
 * starts, then turned to peaceful. Tests stage packs, camps and sites through the bridge, tick the
 * server where building takes time, and read packs and watchers back through Live. The last test
 * starts a second game without the property to show the command is then absent.
 */
package io.github.gardadex.bloodfeud.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.gardadex.bloodfeud.Game;
import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.strategy.Resource;

import java.util.List;

import net.minecraft.class_1308;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The /bloodfeud bridge commands, in a peaceful game started with -Dbloodfeud.bridge=true. */
class BridgeTest {
	/**
	 * Replaced by each start, and once more inside withoutThePropertyThereIsNoBridge, which the
	 * stop method then closes.
	 */
	Game game;

	@BeforeEach
	void start() {
		// Cleared right after start, so only this start sees the switch, and the game started
		// later without it has no bridge.
		System.setProperty("bloodfeud.bridge", "true");
		game = Game.start();
		System.clearProperty("bloodfeud.bridge");
		game.run("difficulty peaceful");
	}

	@AfterEach
	void stop() {
		game.close();
	}

	/** The bridge's reply to a line, without its [chat] mark. */
	private String bridge(String line) {
		// Removes every "[chat] " mark, so each line of a reply several lines long comes back
		// bare.
		return game.run("/bloodfeud bridge " + line).replace("[chat] ", "");
	}

	private Live live() {
		return Live.get(game.server);
	}

	private Pack pack() {
		// The first pack found; each test stages at most one, so the map's order does not matter.
		return live().feud().packs.values().iterator().next();
	}

	@Test
	void aStagedPackIsReadOutByPacksStatusMindsAndLang() {
		// The reply shows what the staging took: home 500,500, members=2, grunts=6 and
		// tier=outpost.
		String line = bridge("pack rotten 500 500 2 6 outpost");
		Pack p = pack();
		// The id is the first eight characters of the pack's id. The stores hold 6.0 then five
		// zeros, and the name starts with "The".
		assertTrue(line.matches("pack id=" + p.id.toString().substring(0, 8) + " family=rotten home=500,500 grunts=6 members=2 boss=\\S+ level=1 "
				+ "strength=[0-9.]+ tier=outpost builtTier=0 ruined=false liege=- fame=0\\.00 stores=6\\.0(,0\\.0){5} yields=unread name=\"The .+\""), line);
		assertEquals("packs=1\n" + line, bridge("packs"));
		assertTrue(bridge("status").contains(" packs=1 brutes=2 alive=2 strategy=on "));
		// Characters 8 to 16 of the pack line are the eight-character id after "pack id=".
		assertTrue(bridge("minds").startsWith("minds=1 strategy=on\nmind id=" + line.substring(8, 16) + " name=\"" + Feud.cap(p.title()) + "\"\n  Mood: "));
		String pt = bridge("lang pt_pt");
		assertTrue(pt.startsWith("lang=pt_pt packs=1\npack A Matilha d") && pt.contains(" | Posto Avançado (ainda por construir) | "), pt);
	}

	@Test
	void aStagedCampIsBuiltAndItsWorksReadOut() {
		bridge("camp witches 40 40 camp");
		Pack p = pack();
		// Ticks at most 400 times and stops once a tier is built; if none is built, the assertion
		// below fails.
		for (int i = 0; i < 400 && p.builtTier == 0; i++) game.server.tick();
		assertEquals("works=1\nworks id=" + p.id.toString().substring(0, 8) + " site=true,40," + p.siteY + ",40 tier=camp builtTier=1 building=false works=none",
				bridge("works"));
	}

	@Test
	void heldGroundIsMappedAndTakesSitesAndFunds() {
		bridge("pack rotten 500 500 1 3");
		// The night gathers the staged brute's ground, so the land reply has a cell for the pack.
		game.run("/bloodfeud night");
		Pack p = pack();
		assertTrue(bridge("land").contains("\npack " + p.id.toString().substring(0, 8) + " cells=1 "));
		List<String> map = bridge("land map 31 31 4").lines().toList();
		assertEquals(10, map.size());
		assertEquals('A', map.get(5).charAt(4));
		assertEquals("site=1 pack=" + p.id + " kind=farm", bridge("sites add farm 500 500 1"));
		// Cell 31,31 for block 500,500 matches 500 divided by 16, rounded down.
		assertTrue(bridge("sites").contains("\nsite 1 pack=" + p.id + " kind=farm cell=31,31 "));
		assertEquals("funded=1", bridge("sites fund"));
		assertEquals(10, p.stores[Resource.WOOD.ordinal()]);
		assertEquals(4, p.stores[Resource.FOOD.ordinal()]);
	}

	@Test
	void watchersAreAddedListedAndCleared() {
		assertEquals("watchers=1\nwatch x=200 z=300 dim=minecraft:overworld", bridge("watch 200 300"));
		assertEquals("watchers=1\nwatch x=200 z=300 dim=minecraft:overworld", bridge("watch"));
		assertEquals("watchers=0", bridge("watch clear"));
		assertTrue(live().watchers.isEmpty());
	}

	@Test
	void knobsAreTurnedAndReported() {
		// Keeps the logger's level and puts it back in finally, so later tests do not run with
		// debug logging.
		var level = LogManager.getLogger("bloodfeud").getLevel();
		try {
			assertEquals("log=DEBUG", bridge("log debug"));
			assertTrue(LogManager.getLogger("bloodfeud").isDebugEnabled());
		} finally {
			Configurator.setLevel("bloodfeud", level);
		}
		assertEquals("mine enabled=false", bridge("mine off"));
		assertTrue(bridge("mine").contains(" enabled=false "));
		assertEquals("mine enabled=true", bridge("mine on"));
		assertEquals("", bridge("mine who"));
		assertTrue(bridge("workers").startsWith("workers workers=0 "));
		assertEquals("sight=watchers range=96", bridge("sight watchers"));
		assertEquals("sight=real", bridge("sight real"));
		assertEquals("terrain=cleared", bridge("terrain clear"));
		assertEquals("perf=reset", bridge("perf reset"));
		// After the reset, the five-tick wait is expected to show six counted ticks.
		game.run("wait 5");
		assertTrue(bridge("perf").startsWith("ticks=6 "));
	}

	@Test
	void formShowsPackMobsKeepTheirFormAndLeavesNoMob() {
		assertEquals("form packZombieTurning=false packSkeletonTurning=false wildZombieTurning=true wildSkeletonTurning=true", bridge("form"));
		var p = game.server.player();
		// The area search around the player must find no class_1308 entity, so reading the form
		// settings spawns nothing.
		assertTrue(p.method_51469().method_8390(class_1308.class, p.method_5829().method_1014(16), m -> m.method_5805()).isEmpty());
	}

	@Test
	void wrongArgumentsAreRefused() {
		// Water at 60,100,60 leaves the camp at 60,60 below with no surface to stand on.
		game.run("setblock 60 100 60 water");
		String families = "error=unknown family; families: rotten,bones,illagers,nether,spiders,witches";
		String tiers = "error=tiers: camp, outpost, stronghold, town";
		String[][] refused = {
			{ "pack dragons 0 0 1 1", families },
			{ "pack rotten 0 0 1 1 castle", tiers },
			{ "pack rotten 0 0 1 1 none", tiers },
			{ "camp dragons 40 40 camp", families },
			{ "camp witches 40 40 none", tiers },
			{ "camp witches 60 60 camp", "error=no surface there" },
			{ "sites add quarry 0 0 1", "error=unknown kind quarry" },
			{ "sites add farm 9000 9000 1", "error=nobody holds 9000,9000" },
		};
		// Only the first line of each reply is compared; an empty reply compares as "".
		for (String[] r : refused)
			assertEquals(r[1], bridge(r[0]).lines().findFirst().orElse(""), r[0]);
		// No refused line may leave a pack behind.
		assertTrue(live().feud().packs.isEmpty());
	}

	@Test
	void withoutThePropertyThereIsNoBridge() {
		// The new game starts with the property cleared, so the command parser rejects the bridge
		// word itself.
		game.close();
		game = Game.start();
		assertTrue(game.run("/bloodfeud bridge status").startsWith("[chat] Incorrect argument for command"));
	}
}
