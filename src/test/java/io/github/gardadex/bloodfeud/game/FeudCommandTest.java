/*
 * Types /bloodfeud commands as the operator player of a fresh peaceful game per test, and checks
 * the chat text along with the feud's brutes, packs, scars, camps and saved switches. The helpers
 * raise a brute, gather it into a pack with a night, and find the bodies near the player that Live
 * maps to a brute. until ticks the server while collecting the player's messages, for builds and
 * ruins that take time. The switch tests restore their setting in finally, since it is written to
 * the properties file under Game.home().
 */
package io.github.gardadex.bloodfeud.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.gardadex.bloodfeud.Game;
import io.github.gardadex.bloodfeud.feud.Brute;
import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.Scar;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_1308;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The /bloodfeud commands, typed by the operator player of a peaceful game. */
class FeudCommandTest {
	Game game;

	@BeforeEach
	void start() {
		game = Game.start();
		game.run("difficulty peaceful");
	}

	@AfterEach
	void stop() {
		game.close();
	}

	/** The chat lines that a typed line brings, without their [chat] marks. */
	private String run(String line) {
		// Removes every "[chat] " mark, not only the first, so each line of a reply comes back
		// bare.
		return game.run(line).replace("[chat] ", "");
	}

	private Feud feud() {
		return Live.get(game.server).feud();
	}

	private Brute rise(String family) {
		run("/bloodfeud rise " + family);
		// Each test raises one brute at most, so the first one found is the one just raised.
		return feud().brutes.values().iterator().next();
	}

	/** A brute risen and gathered into its own pack by a night. */
	private Pack pack() {
		// Rising alone leaves a lone brute with no pack; the night is what founds the pack.
		rise("rotten");
		run("/bloodfeud night");
		return feud().packs.values().iterator().next();
	}

	private List<class_1308> bodies() {
		var p = game.server.player();
		// Only mobs within 32 blocks that Live maps to a brute count, so other mobs in the world
		// never show up here.
		return p.method_51469().method_8390(class_1308.class, p.method_5829().method_1014(32), m -> Live.get(game.server).bruteOf(m) != null);
	}

	/** Ticks until the player receives a line holding s, for at most max ticks; what came meanwhile. */
	private String until(String s, int max) {
		StringBuilder got = new StringBuilder();
		// Stops after the tick whose text first holds s, or after max ticks. On a timeout it
		// returns what came without failing, so callers assert on the result.
		for (int i = 0; i < max && !got.toString().contains(s); i++) {
			game.server.tick();
			// A newline after each tick keeps one tick's text from running into the next.
			got.append(game.received().replace("[chat] ", "")).append('\n');
		}
		return got.toString();
	}

	@Test
	void riseRaisesABruteNearThePlayer() {
		String out = run("/bloodfeud rise bones");
		Brute b = feud().brutes.values().iterator().next();
		assertTrue(out.contains(b.fullName() + " rises."), out);
		// The bones family is raised as a skeleton body.
		assertEquals("minecraft:skeleton", b.entityType);
		assertEquals(1, bodies().size());
	}

	@Test
	void typingACommandSuggestsFamiliesScarsAndTheNamesOfBrutes() {
		Brute b = rise("rotten");
		// Suggestions come sorted by name, while the refusal text below lists families in its own
		// order.
		assertEquals("[host] suggestions: bones, illagers, nether, rotten, spiders, witches", game.run("suggest /bloodfeud rise").strip());
		assertTrue(game.run("suggest /bloodfeud scar").contains("broken, burned, cut"));
		assertEquals("[host] suggestions: " + b.name, game.run("suggest /bloodfeud brute").strip());
		// After the scar name, the next argument suggests brute names.
		assertEquals("[host] suggestions: " + b.name, game.run("suggest /bloodfeud scar cut").strip());
	}

	@Test
	void brutePageTellsWhatYouKnowOfIt() {
		Brute b = rise("rotten");
		String out = run("/bloodfeud brute " + b.name);
		assertTrue(out.startsWith(b.fullName() + "\nLevel 1, a lone Brute. The Rotten (zombie). Alive.\nYou know none of its "), out);
		assertTrue(out.contains("Killed you 0 times; killed by you 0 times.\n  - Stood its ground against you and rose."), out);
	}

	@Test
	void aScarIsBorneAndRedressesTheBodyWithoutHurtingIt() {
		Brute b = rise("rotten");
		// The body is taken before the scar, so the check below looks at the same entity after it
		// is redressed.
		class_1308 body = bodies().get(0);
		assertTrue(run("/bloodfeud scar burned " + b.name).contains(b.fullName() + " now bears the burned scar."));
		assertEquals(List.of(Scar.BURNED), b.scars);
		assertTrue(run("/bloodfeud brute " + b.name).contains("Scars: burns."));
		assertEquals(body.method_6063(), body.method_6032());
	}

	@Test
	void nemesisListsTheBrutesAfterYou() {
		Brute b = rise("rotten");
		assertTrue(run("/bloodfeud nemesis").endsWith("The ones after you\nNo one is after you. For now."));
		// Marks the nemesis flag straight on the brute's relation to the player, with no kill, so
		// the list gains this one brute.
		b.relation(game.server.player().method_5667()).nemesis = true;
		String out = run("/bloodfeud nemesis");
		assertTrue(out.contains("\n" + b.fullName() + ", level 1, a lone Brute; killed you 0 times; "), out);
	}

	@Test
	void aNightGathersTheBruteIntoAPackAndTellsOfIt() {
		rise("rotten");
		String out = run("/bloodfeud night");
		Pack p = feud().packs.values().iterator().next();
		// A founding is announced with the boss's full name and the pack's title after a ☠ mark.
		assertTrue(out.contains("☠ " + feud().brute(p.boss).fullName() + " founded " + p.title() + "."), out);
		assertTrue(out.endsWith("A night passes over the feud."), out);
	}

	@Test
	void packsListsThePacksNearYou() {
		Pack p = pack();
		String out = run("/bloodfeud packs");
		// The title is capitalised at the start of the entry, and a pack fresh from a night holds
		// an unbuilt Camp.
		assertTrue(out.startsWith("Packs near you\n■ " + Feud.cap(p.title()) + " (the Rotten — Camp (not built yet))\n"), out);
		assertTrue(out.contains("   Boss: " + feud().brute(p.boss).fullName() + " (level 1); 0 brutes and "), out);
		assertTrue(out.contains("   Home: "), out);
	}

	@Test
	void mindReadsTheNearestPack() {
		Pack p = pack();
		String out = run("/bloodfeud mind");
		assertTrue(out.startsWith("☠ " + Feud.cap(p.title()) + "\n   Mood: "), out);
		assertTrue(out.contains("\n   [IDLE] "), out);
	}

	@Test
	void allCallsTheRollOfEveryPack() {
		Pack p = pack();
		String out = run("/bloodfeud all");
		// The roll counts one pack and one brute, and the brute is alive.
		assertTrue(out.startsWith("Packs: 1. Brutes: 1, 1 alive.\n" + Feud.cap(p.title()) + " [rotten] (Camp (not built yet)) in minecraft:overworld at "), out);
	}

	@Test
	void forgetEverythingEmptiesTheFeudAndTheWorld() {
		pack();
		assertTrue(run("/bloodfeud forget everything").contains("The feud is forgotten: every pack and brute is gone."));
		assertTrue(feud().brutes.isEmpty() && feud().packs.isEmpty());
		// Forgetting also removes the brute's body from the world, not only the records.
		assertTrue(bodies().isEmpty());
	}

	@Test
	void bookAndMapItemGiveTheItemsEvenToAClientWithTheScreen() {
		// A client built on this server; after both commands, its field_1755 must still be null.
		class_310 mc = new class_310(game.server);
		run("/bloodfeud book");
		run("/bloodfeud mapitem");
		assertNull(mc.field_1755);
		List<class_1799> inventory = game.server.player().method_31548().field_7547;
		// Ledger::is picks out the book among the inventory stacks.
		assertTrue(inventory.stream().anyMatch(Ledger::is));
		assertTrue(inventory.stream().anyMatch(s -> s.method_31574(class_1802.field_8204)));
	}

	@Test
	void aCampOfATierIsBuiltThenUpgradedThenRuined() {
		// Tiers run as builtTier 1 for camp, 2 for outpost and 3 for stronghold, as the assertions
		// below show.
		String out = run("/bloodfeud camp rotten outpost");
		Pack p = feud().packs.values().iterator().next();
		assertTrue(out.startsWith(Feud.cap(p.title()) + " (the Rotten) starts building: Outpost, at "), out);
		assertTrue(until("has finished building: Outpost", 400).contains(Feud.cap(p.title()) + " has finished building: Outpost"));
		assertEquals(2, p.builtTier);
		// An upgrade raises the next tier, outpost to stronghold.
		assertTrue(run("/bloodfeud camp upgrade").contains(" starts raising a Stronghold at "));
		until("now holds a Stronghold", 400);
		assertEquals(3, p.builtTier);
		assertTrue(run("/bloodfeud camp ruin").contains("Ruining the settlement of " + p.title() + ": Ruined Stronghold, at "));
		// Up to 400 ticks for the ruin to finish, and the final message must name the stronghold.
		assertTrue(until("lies in ruins", 400).contains("The stronghold of " + p.title() + " lies in ruins."));
		assertTrue(p.builtRuined);
		// Ruining a settlement that already lies in ruins is refused with its own message.
		assertTrue(run("/bloodfeud camp ruin").startsWith(Feud.cap(p.title()) + "'s stronghold is already in ruins."));
	}

	@Test
	void aRuinedCampIsRepairedByAnUpgrade() {
		// The ruined flag builds the camp ruined from the start, and it has no grunts.
		run("/bloodfeud camp witches camp ruined");
		Pack p = feud().packs.values().iterator().next();
		assertTrue(until("has finished building: Ruined Camp", 400).contains("has finished building: Ruined Camp"));
		assertTrue(p.builtRuined && p.grunts == 0);
		run("/bloodfeud camp upgrade");
		// An upgrade of a ruined camp repairs it at the same tier, not the next one.
		assertTrue(until("now holds a Camp", 400).contains(Feud.cap(p.title()) + " now holds a Camp."));
		assertTrue(!p.builtRuined && p.builtTier == 1);
	}

	private static String config() throws IOException {
		// The switches are saved here, so the tests read the file back to see what was written.
		return Files.readString(Game.home().resolve("config/bloodfeud.properties"));
	}

	@Test
	void campsSwitchIsSavedAndNotedOnACamp() throws IOException {
		// finally turns the switch back on even when an assertion fails, because the off value
		// stays in the saved file.
		try {
			assertTrue(run("/bloodfeud camps").contains("Settlement building is on. /bloodfeud camps off turns it off."));
			assertTrue(run("/bloodfeud camps off").contains("Settlement building is now off. Works under way stop where they stand."));
			assertTrue(config().contains("buildCamps=false"));
			assertTrue(run("/bloodfeud camps").contains("Settlement building is off. /bloodfeud camps on turns it on."));
			// With building off, a camp command is answered with this note as its last line.
			assertTrue(run("/bloodfeud camp rotten").endsWith("Settlement building is off: packs raise nothing by themselves."));
		} finally {
			run("/bloodfeud camps on");
		}
		assertTrue(config().contains("buildCamps=true"));
	}

	@Test
	void strategySwitchIsSavedAndTheMindFollowsIt() throws IOException {
		pack();
		try {
			String out = run("/bloodfeud strategy");
			// The reply lists the decisions between braces and ends with how to turn strategy off.
			assertTrue(out.startsWith("Pack strategy is on. Decisions: {") && out.endsWith("/bloodfeud strategy off turns it off."), out);
			assertTrue(run("/bloodfeud strategy off").contains("Pack strategy is now off."));
			assertTrue(config().contains("strategy=false"));
			// With strategy off, the mind page says packs do not plan instead of showing a plan.
			assertTrue(run("/bloodfeud mind").contains("Packs don't think ahead: strategy is off."));
		} finally {
			run("/bloodfeud strategy on");
		}
		assertTrue(config().contains("strategy=true"));
	}

	@Test
	void wrongArgumentsAreRefused() {
		Brute b = rise("rotten");
		// Water on every column that a camp ahead of the player may stand on.
		for (int[] d : new int[][] { { 0, 0 }, { 4, 0 }, { -4, 0 }, { 0, 4 }, { 0, -4 }, { 8, 0 }, { -8, 0 }, { 0, 8 }, { 0, -8 } })
			game.run("setblock " + (1 + d[0]) + " 100 " + (14 + d[1]) + " water");
		// The refusal lists families in this fixed order, unlike the sorted suggestions.
		String families = "No such family. Families: rotten, bones, illagers, nether, spiders, witches";
		String tiers = "No such tier. Tiers: camp, outpost, stronghold, town";
		String[][] refused = {
			{ "rise dragons", families },
			{ "brute Nobody", "You know no brute called Nobody." },
			{ "scar sunburnt " + b.name, "No such scar. Scars: burned, broken, blasted, pierced, drowned, cut, mauled" },
			{ "scar burned Nobody", "No brute by that name." },
			{ "mind", "No pack you know is near." },
			{ "camp dragons", families },
			{ "camp rotten castle", tiers },
			{ "camp rotten none", tiers },
			{ "camp rotten", "No ground here for a Camp." },
			{ "camp upgrade", "No pack within 256 blocks to upgrade." },
			{ "camp ruin", "No pack within 256 blocks to ruin." },
		};
		// Only the first line of each reply is compared, and an empty reply compares as "".
		for (String[] r : refused)
			assertEquals(r[1], run("/bloodfeud " + r[0]).lines().findFirst().orElse(""), r[0]);
		// No refused command may add a scar, a pack or a brute beyond the one raised at the start.
		assertTrue(b.scars.isEmpty() && feud().packs.isEmpty() && feud().brutes.size() == 1);
	}
}
