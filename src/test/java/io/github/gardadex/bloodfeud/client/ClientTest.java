/*
 * Drives a whole game through host lines and checks what reaches the player's client, which is
 * built on the game's server with new class_310(game.server). The checks cover the ledger key's
 * round trip to the server, tab switching by clicking drawn text, the fallback to items when the
 * player has no client, and the scar layer. Each test starts its own game in try-with-resources,
 * so the server stops even when an assertion fails. The helpers read the client's current frame:
 * openTab finds the highlighted tab label, and click turns a text piece's bounds into a host click
 * line.
 */
package io.github.gardadex.bloodfeud.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.gardadex.bloodfeud.Game;
import io.github.gardadex.bloodfeud.feud.Brute;
import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.game.Ledger;
import io.github.gardadex.bloodfeud.game.Live;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;

/** The ledger key, the ledger screen and the scar layer, on the player's own client joined to the game (the test JVM runs with fabric.side=client). */
class ClientTest {
	/**
	 * The only labels openTab accepts, so body text drawn in the same colour is never taken for a
	 * tab.
	 */
	private static final List<String> TABS = List.of("Overview", "Packs", "Brutes", "Map");

	/**
	 * Looks the feud up through the game's server on every call rather than keeping it.
	 */
	private static Feud feud(Game game) {
		return Live.get(game.server).feud();
	}

	/** The tab the ledger shows as open: the one whose label is drawn in blood red. */
	private static String openTab(class_310 mc) {
		// Gives null when no tab label in that colour is on the frame.
		return mc.frame().drawn().stream().filter(d -> d.color() == 0xFF9A1222 && TABS.contains(d.what()))
				.map(class_332.Drawn::what).findFirst().orElse(null);
	}

	/** Clicks the first piece of text on the screen that holds s. */
	private static void click(Game game, class_310 mc, String s) {
		// Only pieces of kind "text" count, and the first match in draw order wins; the failure
		// lists the frame's text to show what was there.
		class_332.Drawn d = mc.frame().drawn().stream().filter(x -> "text".equals(x.kind()) && x.what().contains(s)).findFirst()
				.orElseThrow(() -> new AssertionError(s + " is not on the screen:\n" + mc.frame().text()));
		// Clicks two pixels inside the piece's top-left corner, so a piece at (40, 12) is clicked
		// at (42, 14).
		game.run("click " + (d.x1() + 2) + " " + (d.y1() + 2));
	}

	@Test
	void ledgerKeyAsksTheServerAndItsShowOpensTheLedger() {
		try (Game game = Game.start()) {
			class_310 mc = new class_310(game.server);
			game.run("/bloodfeud camp rotten");
			// No screen is open before the key, so the ledger can only come from the key's round
			// trip.
			assertNull(mc.field_1755);
			game.run("key J");
			assertInstanceOf(LedgerScreen.class, mc.field_1755);
			// The first pack's place name on the frame shows that the screen holds what the server
			// sent.
			assertTrue(mc.frame().text().contains(feud(game).packs.values().iterator().next().place));
		}
	}

	@Test
	void eachTabDrawsWhatTheServerSentAndClicksSwitchTabAndFocus() {
		try (Game game = Game.start()) {
			class_310 mc = new class_310(game.server);
			game.run("/bloodfeud camp rotten");
			Pack pack = feud(game).packs.values().iterator().next();
			Brute boss = feud(game).brutes.get(pack.boss);
			game.run("/bloodfeud ledger");
			class_437 ledger = mc.field_1755;
			assertEquals("Overview", openTab(mc));
			assertTrue(mc.frame().text().contains(pack.place));
			click(game, mc, "Brutes");
			assertEquals("Brutes", openTab(mc));
			assertTrue(mc.frame().text().contains(boss.name));
			click(game, mc, pack.place); // the link to the boss's pack
			assertEquals("Packs", openTab(mc));
			assertTrue(mc.frame().text().contains(pack.place));
			game.run("/bloodfeud map"); // the server's answer updates the open ledger
			// The same screen object stays open; only its tab changes.
			assertSame(ledger, mc.field_1755);
			assertEquals("Map", openTab(mc));
			assertTrue(mc.frame().text().contains(pack.place));
		}
	}

	@Test
	void ledgerAndMapCommandsOpenTheScreenOnAClientWithTheModElseGiveTheItems() {
		try (Game game = Game.start()) {
			// With no client object built yet, these commands hand out items instead of opening a
			// screen.
			game.run("/bloodfeud ledger");
			game.run("/bloodfeud map");
			List<class_1799> inventory = game.server.player().method_31548().field_7547;
			assertTrue(inventory.stream().anyMatch(Ledger::is));
			assertTrue(inventory.stream().anyMatch(s -> s.method_31574(class_1802.field_8204)));
			// Once a client with the mod is joined, the same commands open the ledger.
			class_310 mc = new class_310(game.server);
			game.run("/bloodfeud ledger");
			assertEquals("Overview", openTab(mc));
			game.run("key esc");
			game.run("/bloodfeud map");
			assertEquals("Map", openTab(mc));
		}
	}

	@Test
	void scarsReachTheLayerWhichDrawsThemOnTheScarredBrute() {
		try (Game game = Game.start()) {
			class_310 mc = new class_310(game.server);
			game.run("/bloodfeud rise rotten");
			game.run("/bloodfeud scar cut " + feud(game).brutes.values().iterator().next().name);
			// Forty ticks pass so the scar can reach the client before the layers are read.
			game.run("wait 40");
			assertEquals(1, mc.layers().size());
			List<class_1921> drawn = mc.layers().values().iterator().next();
			assertEquals(1, drawn.size());
			// Either texture variant, a or b, passes.
			assertTrue(drawn.get(0).texture().toString().matches("bloodfeud:textures/entity/scar/humanoid_cut_[ab]\\.png"));
			// The texture must also be known to the client's texture manager, not just named.
			assertNotNull(mc.method_1531().method_4619(drawn.get(0).texture()));
		}
	}
}
