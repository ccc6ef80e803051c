/*
 * One test founds a pack through the bridge and lets its brute kill the player so that stolen gear
 * is recorded. It then snapshots the saved feud, tags two summoned mobs with the mod's tags,
 * restarts, and expects an equal snapshot, with the tagged bodies gone and the plain mob still
 * there. The other test checks the config file on disk. It loads out-of-range values through the
 * private static Config.load, which it reaches by reflection, then switches camps and strategy by
 * command and restores both settings in finally.
 */
package io.github.gardadex.bloodfeud.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.gardadex.bloodfeud.BloodFeud;
import io.github.gardadex.bloodfeud.Config;
import io.github.gardadex.bloodfeud.Game;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1308;
import net.minecraft.class_2487;
import net.minecraft.class_3218;

import org.junit.jupiter.api.Test;

/** The feud saved with the world and loaded back on the next start, and the config file. */
class SaveAndConfigTest {
	/** The feud as it would be saved now. */
	private static class_2487 saved(Game game) {
		// Each call writes the live data into a new empty compound, so two snapshots taken at
		// different times compare with equals.
		return Live.get(game.server).data().method_75(new class_2487(), game.server.method_30002().method_30349());
	}

	@Test
	void theFeudIsSavedAndLoadedBackAfterARestartWithoutItsOldBodies() {
		// try-with-resources is not used here because restart replaces game. The finally block
		// closes whichever Game is current at that point.
		Game game = GameplayTest.bridged();
		try {
			game.run("give iron_sword");
			GameplayTest.tp(game, 200, 170);
			game.run("/bloodfeud bridge pack rotten 200 200 1 2"); // it turns out at its camp
			game.run("wait 200");
			Live live = Live.get(game.server);
			class_1308 boss = game.server.method_30002().method_8390(class_1308.class, game.server.player().method_5829().method_1014(64),
					m -> live.bruteOf(m) != null).get(0);
			GameplayTest.tp(game, boss.method_31477(), boss.method_31479()); // where it kills the player and takes the sword
			// Up to 60 waits of 20 ticks, stopping once anything the player received shows a
			// respawn.
			for (int i = 0; i < 60 && !game.received().contains("[respawn]"); i++) game.run("wait 20");
			class_2487 before = saved(game);
			// The snapshot must hold stolen gear, so the comparison after the restart covers it.
			assertTrue(before.toString().contains("stolen"));
			// Bodies of the mod's mobs that are saved with the world, and a plain mob.
			class_1308 grunt = GameplayTest.summon(game, "zombie 60 0"), brute = GameplayTest.summon(game, "zombie 0 60");
			class_1308 plain = GameplayTest.summon(game, "zombie -60 0");
			grunt.method_5780(Live.TAG_GRUNT);
			brute.method_5780(Live.TAG_BRUTE);

			// restart returns a new Game, and the old reference is dropped; the mobs summoned
			// above are only used for their UUIDs after this.
			game = game.restart();
			assertEquals(before, saved(game));
			class_3218 world = game.server.method_30002();
			// A body carrying the grunt or brute tag is not found after loading, while an untagged
			// zombie is.
			assertNull(world.method_14190(grunt.method_5667()));
			assertNull(world.method_14190(brute.method_5667()));
			assertNotNull(world.method_14190(plain.method_5667()));
		} finally {
			game.close();
		}
	}

	@Test
	void theConfigIsWrittenOnLoadReadBackAndSwitchedByCampsAndStrategy() throws Exception {
		Path file = Game.home().resolve("config/bloodfeud.properties");
		// The file on disk must already hold the hitsToRise value that the running config uses.
		assertTrue(Files.readString(file).contains("\nhitsToRise=" + BloodFeud.config().hitsToRise + "\n"));

		// Values out of range load clamped and are written back so, and the next load reads what was written.
		Path other = Files.createTempFile("bloodfeud", ".properties");
		Files.writeString(other, "hitsToRise=80\nlanguage=xx\nretreatMinDistance=300\nretreatMaxDistance=200\nsieges=true\n");
		Method load = Config.class.getDeclaredMethod("load", Path.class);
		load.setAccessible(true);
		Config c = (Config) load.invoke(null, other);
		// Worked example: hitsToRise 80 clamps to 50, the unknown language xx becomes auto, and a
		// minimum of 300 above a maximum of 200 raises the maximum to 300. sieges keeps true.
		assertEquals(List.of(50, "auto", 300, true), List.of(c.hitsToRise, c.language, c.retreatMaxDistance, c.sieges));
		String written = Files.readString(other);
		assertTrue(written.contains("\nhitsToRise=50\n") && written.contains("\nsieges=true\n"), written);
		// A second load of the file just written must leave it byte for byte the same.
		load.invoke(null, other);
		assertEquals(written, Files.readString(other));
		Files.delete(other);

		// The current settings are kept so that the finally block can restore them for the tests
		// that run later.
		boolean camps = BloodFeud.config().buildCamps, strategy = BloodFeud.config().strategy;
		try (Game game = Game.start()) {
			game.run("/bloodfeud camps off");
			game.run("/bloodfeud strategy off");
			assertFalse(BloodFeud.config().buildCamps || BloodFeud.config().strategy);
			// Each command rewrites the config file immediately, so the file shows the new values
			// without a restart.
			assertTrue(Files.readString(file).contains("\nbuildCamps=false\n") && Files.readString(file).contains("\nstrategy=false\n"));
			game.run("/bloodfeud camps on");
			game.run("/bloodfeud strategy on");
			assertTrue(Files.readString(file).contains("\nbuildCamps=true\n") && Files.readString(file).contains("\nstrategy=true\n"));
		} finally {
			BloodFeud.setBuildCamps(camps);
			BloodFeud.setStrategy(strategy);
		}
	}
}
