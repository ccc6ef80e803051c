/*
 * Each test gets a fresh Game with the bridge property set only while it starts, and closes the
 * game afterwards. The farm helper switches sight to watchers, builds an outpost at 0, 0, adds the
 * cell east of it to the pack, and has a finished farm added there. It then switches sight back to
 * real so that the site is seen and manned. Workers are found by their tag in a fixed box around
 * the origin. The sight helper reads a private field by reflection to see what each of four
 * holders reports.
 */
package io.github.gardadex.bloodfeud.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.gardadex.bloodfeud.Game;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.territory.Territory;
import io.github.gardadex.bloodfeud.game.camp.CampBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1308;
import net.minecraft.class_238;
import net.minecraft.class_3218;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The hands at finished worksites, in a game with the bridge on, played by the host's lines. */
class WorkersTest {
	Game game;
	class_3218 world;

	@BeforeEach
	void start() {
		// The property is cleared once the game has started, so only this game runs with the
		// bridge commands.
		System.setProperty("bloodfeud.bridge", "true");
		game = Game.start();
		System.clearProperty("bloodfeud.bridge");
		world = game.server.player().method_51469();
	}

	@AfterEach
	void stop() {
		game.close();
	}

	/**
	 * An outpost round the player, built unseen, and a finished farm in the next cell east, which
	 * the pack is given, then the player's own sight again: the farm is seen.
	 */
	private Pack farm() {
		game.run("/bloodfeud bridge sight watchers");
		game.run("/bloodfeud bridge camp rotten 0 0 outpost");
		game.run("wait 40");
		// In a fresh game the outpost's pack is the only one, so the first value is that pack.
		Pack pack = Live.current().feud().packs.values().iterator().next();
		// The pack's cells are changed directly, so the farm placed next lies inside its
		// territory.
		pack.cells.add(Territory.key(1, 0));
		game.run("/bloodfeud bridge sites add farm 24 8 1");
		game.run("wait 40");
		game.run("/bloodfeud bridge sight real");
		game.run("wait 40");
		return pack;
	}

	private List<class_1308> workers() {
		// The box spans -64 to 64 on x and z and 0 to 256 on y. Only living mobs that carry the
		// Workers tag count.
		return world.method_8390(class_1308.class, new class_238(-64, 0, -64, 64, 256, 64),
			m -> m.method_5805() && m.method_5752().contains(Workers.TAG));
	}

	@Test
	void aSeenFinishedSiteIsMannedAndItsWorkerLeavesWhenNobodySeesIt() {
		farm();
		class_1308 worker = workers().get(0);
		// The first worker must be close to a fixed point inside the farm, which ties it to this
		// site.
		assertTrue(worker.method_5649(23.5, 69, 7.5) < 100);
		game.run("/bloodfeud bridge sight watchers");
		// With watchers sight nothing sees the site, and within 700 ticks the worker is removed
		// and none is hired in its place.
		game.run("wait 700");
		assertTrue(worker.method_31481() && workers().isEmpty());
	}

	@Test
	void aWorkerKilledByThePlayerPausesTheHiringAtItsSite() {
		farm();
		// One that dies by no player's hand is soon replaced.
		class_1308 first = workers().get(0);
		// A magic source of 100 damage kills the first worker without any player's hand, so it
		// counts as killed but not killed by a player.
		first.method_5643(world.method_48963().magic(), 100);
		game.run("wait 200");
		assertFalse(first.method_5805());
		class_1308 worker = workers().get(0);
		game.run("gamemode creative");
		// In creative mode the player is moved next to the worker, one block east, and attacks
		// again, for up to 60 rounds or until the worker dies.
		for (int i = 0; i < 60 && worker.method_5805(); i++) {
			game.run(String.format(Locale.ROOT, "tp %d %d %d", worker.method_31477() + 1, worker.method_31478(), worker.method_31479()));
			game.run("attack zombie");
			game.run("wait 10");
		}
		assertFalse(worker.method_5805());
		game.run("wait 400");
		assertTrue(workers().isEmpty());
		// Two killed in all: the magic death and the player's kill, of which only the second
		// counts toward killedByPlayers.
		assertTrue(game.run("/bloodfeud bridge workers").contains("killed=2 killedByPlayers=1"));
	}

	@Test
	void bridgeWorkersReportsEachWorker() {
		Pack pack = farm();
		String[] lines = game.run("/bloodfeud bridge workers").split("\n");
		// The first line is a summary with a fixed prefix of counters; the lines after it describe
		// one worker each.
		assertTrue(lines[0].startsWith("[chat] workers workers=1 hired=1 left=0 lost=0 killed=0 "), lines[0]);
		Matcher m = Pattern.compile("worker (\\S+) pack=(\\S+) site=(\\d+) spot=-?\\d+,\\d+,-?\\d+ lastSeen=\\d+").matcher(lines[1]);
		assertTrue(m.matches(), lines[1]);
		assertEquals(workers().get(0).method_5667().toString(), m.group(1));
		assertEquals(pack.id.toString(), m.group(2));
		// The site id in the report must be that of the last worksite on the pack, which is the
		// farm just added.
		assertEquals(pack.worksites.get(pack.worksites.size() - 1).id, Long.parseLong(m.group(3)));
	}

	private static CampBuilder.Sight sight(Object of) throws ReflectiveOperationException {
		// getDeclaredField on the runtime class finds only a field declared in that class itself,
		// not one inherited from a parent class.
		var f = of.getClass().getDeclaredField("sight");
		f.setAccessible(true);
		return (CampBuilder.Sight) f.get(of);
	}

	/** Whether each of the builder, miners, works and workers sees the player's spot. */
	private boolean[] seeing() throws ReflectiveOperationException {
		Live l = Live.current();
		// This order, builder, miners, works and workers, is the order of the booleans in the
		// result.
		Object[] all = {l.campBuilder(), l.miners, l.works, l.workers};
		boolean[] out = new boolean[all.length];
		for (int i = 0; i < all.length; i++)
			out[i] = sight(all[i]).seen(game.server, world, game.server.player().method_24515(), 0);
		return out;
	}

	@Test
	void sightRealAfterWatchersSetsAllFourBack() throws ReflectiveOperationException {
		game.run("/bloodfeud bridge sight watchers");
		assertEquals("[false, false, false, false]", Arrays.toString(seeing()));
		game.run("/bloodfeud bridge sight real");
		assertEquals("[true, true, true, true]", Arrays.toString(seeing()));
	}
}
