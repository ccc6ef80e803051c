/*
 * Each test plays a started Game through text lines: game.run sends a line and returns what the
 * player received, and the test then reads the server's Live state for brutes, packs, memories and
 * stolen gear. The summon helper picks out the new mob by comparing the mobs near the player
 * before and after the line. The tp helper puts the player on the ground at x, z. The dieTo helper
 * waits until the received text shows a respawn. Most tests open their own Game in
 * try-with-resources so it closes even when an assertion fails. One test drives Scuffles and Rises
 * directly with chosen tick numbers and no game at all.
 */
package io.github.gardadex.bloodfeud.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.gardadex.bloodfeud.Game;
import io.github.gardadex.bloodfeud.feud.Brute;
import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Memory;
import io.github.gardadex.bloodfeud.feud.Pack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2902;
import net.minecraft.class_3222;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;

/** The gameplay jobs on the stand-in game, played by the lines typed at the start, and the rules under them. */
class GameplayTest {
	private static class_3222 player(Game game) {
		return game.server.player();
	}

	/** The mob that {@code summon <args>} brings into the world. */
	static class_1308 summon(Game game, String args) {
		class_3222 p = player(game);
		// The mobs already in the searched box are kept, so that the next query can exclude them
		// and return only what the summon line added.
		List<class_1308> before = p.method_51469().method_8390(class_1308.class, p.method_5829().method_1014(64), m -> true);
		game.run("summon " + args);
		// get(0) throws if nothing new shows up in the box; if the line added several mobs,
		// whichever the query lists first is returned.
		return p.method_51469().method_8390(class_1308.class, p.method_5829().method_1014(64), m -> !before.contains(m)).get(0);
	}

	/** Takes the player to the ground at x, z. */
	static void tp(Game game, int x, int z) {
		// The y comes from the height query on the world returned by method_30002 at the same x
		// and z, so the target height follows the terrain instead of a fixed level.
		game.run(String.format(Locale.ROOT, "tp %d %d %d", x, game.server.method_30002().method_8624(class_2902.class_2903.field_13203, x, z), z));
	}

	/** Ticks until the player has died and is back at the spawn; what the player received. */
	private static String dieTo(Game game) {
		StringBuilder out = new StringBuilder();
		// This loop runs at most 30 times, each a "wait 10", and stops as soon as the accumulated
		// text holds "[respawn]". If the player never dies, it returns everything received without
		// that marker, and the caller's later assertions fail instead.
		for (int i = 0; i < 30 && !out.toString().contains("[respawn]"); i++) out.append(game.run("wait 10"));
		return out.toString();
	}

	@Test
	void aMobThatLandsItsHitsAndIsHitBackRises() {
		try (Game game = Game.start()) {
			class_1308 zombie = summon(game, "zombie 2 0");
			game.run("wait 50"); // two blows land
			game.run("attack zombie");
			game.run("wait 30"); // the third
			// The player is moved off to 30, 30 before the checks, and the brute must still be
			// absent at that point: the rise is only expected during the following 220-tick wait.
			tp(game, 30, 30);
			assertNull(Live.get(game.server).bruteOf(zombie));
			String out = game.run("wait 220");
			Brute b = Live.get(game.server).bruteOf(zombie);
			assertNotNull(b);
			// The newest memory the brute holds about this player must be of kind STOOD_GROUND.
			assertEquals(Memory.Kind.STOOD_GROUND, b.relation(player(game).method_5667()).last().kind());
			// The whole received text is passed as the assertion message so that a failure shows
			// what the player actually saw.
			assertTrue(out.contains("[title] " + b.fullName()) && out.contains(b.fullName() + " walks off"), out);
		}
	}

	/**
	 * The mob lands {@code blows} light blows on the player, each after the player's hurt time, and
	 * takes one back; it stays where it is.
	 */
	private static void fight(Game game, class_1308 mob, int blows, boolean hitBack) {
		class_3222 p = player(game);
		for (int i = 0; i < blows; i++) {
			// Each blow is 0.5 damage from a mob-attack source credited to the given mob, applied
			// straight to the player rather than through the mob's own AI.
			p.method_5643(p.method_51469().method_48963().mobAttack(mob), 0.5f);
			game.run("wait 11");
		}
		// The hit back happens once, and only after all the blows, which matches the order the
		// rise rules are tested against.
		if (hitBack) p.method_7324(mob);
		mob.method_5980(null);
	}

	@Test
	void aRiseNeedsTheHitBackAndNotAPeacefulWorldAPendingRiseOrTheCooldown() {
		try (Game game = Game.start()) {
			// Far enough off that none of them comes for the player by itself.
			class_1308 unhit = summon(game, "zombie 40 0"), peaceful = summon(game, "zombie -40 0");
			class_1308 first = summon(game, "zombie 0 40"), second = summon(game, "zombie 0 -40");
			// Three blows but no hit back, so this mob must not rise.
			fight(game, unhit, 3, false);
			game.run("difficulty peaceful");
			// This fight counts as complete, but it happens while the difficulty is peaceful;
			// difficulty is set back to normal right after so that the later fights are judged
			// normally.
			fight(game, peaceful, 3, true);
			game.run("difficulty normal");
			fight(game, first, 3, true);
			fight(game, second, 3, true); // while the first waits to rise
			game.run("wait 220");
			Live live = Live.get(game.server);
			assertNotNull(live.bruteOf(first));
			// Exactly one brute means that only the first of the four fights produced a rise.
			assertEquals(1, live.feud().brutes.size());
			class_1308 late = summon(game, "zombie 40 40");
			fight(game, late, 3, true); // within the cooldown of the first rise
			game.run("wait 220");
			// Still one after the late fight, so the cooldown held back a second rise.
			assertEquals(1, live.feud().brutes.size());
		}
	}

	@Test
	void aFightLapsesAfterALullAndAMarkIsTriedFromItsDelayUntilItExpires() {
		UUID mob = UUID.randomUUID(), p = UUID.randomUUID();
		Scuffles kept = new Scuffles(), lapsed = new Scuffles();
		// Worked example: the player hits at 0, and the mob hits at 600 and again at 1200. Each
		// gap is 600, so the fight holds, and the second mob blow reaches the count of 2 and
		// returns true.
		kept.playerHit(mob, p, 0, 2);
		kept.mobHit(mob, p, 600, 2);
		assertTrue(kept.mobHit(mob, p, 1200, 2));
		lapsed.playerHit(mob, p, 0, 2);
		// With a gap of 601 after the player's hit, the fight lapses. The mob's blows then start a
		// new fight that has no player hit in it.
		lapsed.mobHit(mob, p, 601, 2);
		assertFalse(lapsed.mobHit(mob, p, 601, 2)); // two blows, but the fight began again unhit

		Rises rises = new Rises();
		List<Long> tried = new ArrayList<>();
		// The mark is made with 1000 in its third slot. The expected tries below show it is tried
		// from tick 1200 through 3400 inclusive, and not at 1199 or 3401.
		rises.mark(mob, new Rises.Mark(null, p, 1000, null, 0, 0));
		// The callback records each tick on which it is asked and always answers NOT_YET, so the
		// mark stays until its window ends.
		for (long t : new long[] {1199, 1200, 3400, 3401}) rises.tick(t, (id, m) -> {
			tried.add(t);
			return Rises.Outcome.NOT_YET; // not loaded, or too many brutes out
		});
		assertEquals(List.of(1200L, 3400L), tried);
		// After tick 3401 the mark is dropped, even though every try answered NOT_YET.
		assertFalse(rises.isMarked(mob));
	}

	@Test
	void aMobThatKillsThePlayerRisesWithTheGearAndDropsItWhenKilled() {
		try (Game game = Game.start()) {
			class_3222 p = player(game);
			game.run("give iron_sword");
			game.run("give iron_chestplate");
			class_1308 zombie = summon(game, "zombie 2 0");
			String out = dieTo(game);
			Live live = Live.get(game.server);
			Brute b = live.bruteOf(zombie);
			assertNotNull(b);
			// killedPlayer counts the kills against this player; one death gives 1.
			assertEquals(1, b.relation(p.method_5667()).killedPlayer);
			// The message lists the items in the order they were given.
			assertTrue(out.contains(b.name + " took Iron Sword, Iron Chestplate from you!"), out);
			// The zombie itself now carries the two items taken from the player, in its main hand
			// and chest slot.
			assertTrue(zombie.method_6047().method_31574(class_1802.field_8371));
			assertTrue(zombie.method_6118(class_1304.field_6174).method_31574(class_1802.field_8523));

			game.run("give diamond_sword");
			// Up to 24 rounds alternate an attack with a wait of 10, so at most 12 attacks, and
			// the loop stops early once the zombie is dead.
			for (int i = 0; i < 24 && zombie.method_5805(); i++) game.run(i % 2 == 0 ? "attack zombie" : "wait 10");
			assertFalse(b.alive);
			// Once the brute dies, its stolen entry is cleared from the saved data.
			assertNull(live.data().stolen.get(b.id));
			// The item entities lying near the dead zombie's box are collected so the test can
			// check that both taken items were dropped.
			List<class_1799> dropped = p.method_51469().method_8390(class_1542.class, zombie.method_5829().method_1014(2), e -> true)
					.stream().map(class_1542::method_6983).toList();
			assertTrue(dropped.stream().anyMatch(s -> s.method_31574(class_1802.field_8371)), dropped.toString());
			assertTrue(dropped.stream().anyMatch(s -> s.method_31574(class_1802.field_8523)), dropped.toString());
		}
	}

	@Test
	void withKeepInventoryTheKillerTakesNothing() {
		try (Game game = Game.start()) {
			game.run("gamerule keepInventory true");
			game.run("give iron_sword");
			class_1308 zombie = summon(game, "zombie 2 0");
			dieTo(game);
			Brute b = Live.get(game.server).bruteOf(zombie);
			assertNotNull(b);
			// With keepInventory on, no stolen entry is created for the brute, even though the
			// brute itself still rises.
			assertNull(Live.get(game.server).data().stolen.get(b.id));
			// The first inventory slot still holds the item that was given before death.
			assertTrue(player(game).method_31548().field_7547.get(0).method_31574(class_1802.field_8371));
		}
	}

	@Test
	void aNightPassesAtNightfallAndItsNewsIsAnnounced() {
		try (Game game = Game.start()) {
			game.run("/bloodfeud rise rotten");
			Feud feud = Live.get(game.server).feud();
			// The rise line made the only brute, so the first value is that brute.
			Brute b = feud.brutes.values().iterator().next();
			assertNull(feud.packOf(b));
			// The 20-tick wait after this time setting is expected to cross nightfall, which is
			// when the night pass founds the pack.
			game.run("time 12990");
			String out = game.run("wait 20");
			Pack pack = feud.packOf(b);
			assertNotNull(pack);
			assertTrue(out.contains("☠ " + b.fullName() + " founded the " + pack.place), out);
		}
	}

	/** A game with the bridge's commands, which found packs without mobs. */
	static Game bridged() {
		// The property is set only around Game.start. The finally block clears it even if start
		// throws, so games started later run without the bridge.
		System.setProperty("bloodfeud.bridge", "true");
		try {
			return Game.start();
		} finally {
			System.clearProperty("bloodfeud.bridge");
		}
	}

	/** The boss of the pack that the line founds. */
	private static Brute boss(Game game, String line) {
		Feud feud = Live.get(game.server).feud();
		// The pack ids are copied before the line runs, so the one new pack can be found
		// afterwards. orElseThrow fails the test if the line founded none.
		Set<UUID> before = new HashSet<>(feud.packs.keySet());
		game.run(line);
		return feud.packs.values().stream().filter(p -> !before.contains(p.id)).map(p -> feud.brute(p.boss)).findFirst().orElseThrow();
	}

	@Test
	void aPackComesOutToMeetAPlayerNearItsCamp() {
		try (Game game = bridged()) {
			// The player stands 30 blocks south of the camp at 200, 200.
			tp(game, 200, 170);
			Brute boss = boss(game, "/bloodfeud bridge pack rotten 200 200 2 4");
			String out = game.run("wait 200");
			assertTrue(Live.get(game.server).isActive(boss));
			assertTrue(out.contains("[title] " + boss.fullName()) && out.contains("With it: "), out);
		}
	}

	@Test
	void noPackComesNearTheSpawnToACreativePlayerOrWithinTheCooldown() {
		try (Game game = bridged()) {
			Live live = Live.get(game.server);
			// This camp sits near the spawn and must never come out, whatever the player's mode.
			Brute atSpawn = boss(game, "/bloodfeud bridge pack rotten 0 30 1 2");
			game.run("wait 200");
			game.run("gamemode creative");
			tp(game, 200, 170);
			// Both camps are 30 blocks from the player at 200, 170, one on each side.
			Brute one = boss(game, "/bloodfeud bridge pack rotten 200 200 1 2"), other = boss(game, "/bloodfeud bridge pack rotten 200 140 1 2");
			game.run("wait 200");
			assertFalse(live.isActive(atSpawn) || live.isActive(one) || live.isActive(other));
			game.run("gamemode survival");
			game.run("wait 200");
			// The XOR asserts that exactly one of the two packs came out once survival mode
			// returned. After another 200 ticks it is still only one, because the cooldown keeps
			// the second in.
			assertTrue(live.isActive(one) ^ live.isActive(other));
			game.run("wait 200");
			assertTrue(live.isActive(one) ^ live.isActive(other));
		}
	}

	private static String pages(class_1799 book) {
		// The book's pages are flattened to their raw strings and joined with newlines, so a name
		// can be searched for across all pages at once.
		return book.method_57824(class_9334.field_49606).pages().stream().map(p -> p.raw().getString()).collect(Collectors.joining("\n"));
	}

	@Test
	void usingTheLedgerBookRefreshesIt() {
		try (Game game = Game.start()) {
			game.run("/bloodfeud rise rotten"); // the first meeting hands the ledger over
			class_1799 book = player(game).method_6047();
			assertTrue(Ledger.is(book));
			game.run("/bloodfeud rise bones");
			// The skeleton brute is picked by its entity type, because the first brute from the
			// rotten rise is also in the map.
			Brute second = Live.get(game.server).feud().brutes.values().stream().filter(b -> b.entityType.equals("minecraft:skeleton")).findFirst().orElseThrow();
			// Before the book is used, its pages do not yet name the second brute.
			assertFalse(pages(book).contains(second.name));
			assertTrue(game.run("use").startsWith("[book] "));
			assertTrue(pages(book).contains(second.name));
		}
	}
}
