package io.github.gardadex.bloodfeud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.gardadex.bloodfeud.feud.Brute;
import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Memory;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.game.Live;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The mixins, as the stand-in loader's agent (the surefire argLine) applies them, in a game with the
 * bridge on, played by the host's lines. The test stays out of the mixin package, which Mixin keeps
 * to itself.
 */
class MixinsTest {
	Game game;
	class_3222 player;
	class_3218 world;

	@BeforeEach
	void start() {
		String was = System.setProperty("bloodfeud.bridge", "true");
		game = Game.start();
		if (was == null) System.clearProperty("bloodfeud.bridge");
		else System.setProperty("bloodfeud.bridge", was);
		player = game.server.player();
		world = player.method_51469();
	}

	@AfterEach
	void stop() {
		game.close();
	}

	/** The mob that the line brings into the world. */
	private class_1308 spawned(String line) {
		List<class_1308> before = mobs();
		game.run(line);
		return mobs().stream().filter(m -> !before.contains(m)).findFirst().orElseThrow();
	}

	private List<class_1308> mobs() {
		return world.method_8390(class_1308.class, player.method_5829().method_1014(64), m -> m.method_5805());
	}

	@Test
	void aBlockBrokenAtAWorksiteIsNoted() {
		game.run("/bloodfeud bridge pack rotten 24 24 1 0");
		game.run("/bloodfeud night");
		game.run("/bloodfeud bridge sites add pen 24 24 1");
		game.run("wait 300");
		Feud feud = Live.current().feud();
		Pack pack = feud.holder("minecraft:overworld", 24, 24);
		class_2338 pos = class_2338.method_10092(pack.worksites.get(0).pos);
		game.run(String.format(Locale.ROOT, "break %d %d %d", pos.method_10263(), pos.method_10264(), pos.method_10260()));
		Brute boss = feud.members(pack).get(0);
		assertEquals(Memory.Kind.WRECKED_WORKS, boss.relation(player.method_5667()).last().kind());
	}

	/** Holds the mob at the bottom of a pit two blocks deep, filled with the block. */
	private void pit(class_1308 mob, int x, String block) {
		int y = world.method_8624(class_2902.class_2903.field_13203, x, 40) - 1;
		game.run(String.format(Locale.ROOT, "setblock %d %d 40 %s", x, y, block));
		game.run(String.format(Locale.ROOT, "setblock %d %d 40 %s", x, y - 1, block));
		mob.method_5859(x + 0.5, y - 1, 40.5);
	}

	@Test
	void brutesKeepTheirFormWherePlainMobsConvert() {
		class_1308 bruteZombie = spawned("/bloodfeud rise rotten");
		class_1308 zombie = spawned("summon zombie");
		class_1308 bruteSkeleton = spawned("/bloodfeud rise bones");
		class_1308 skeleton = spawned("summon skeleton");
		pit(bruteZombie, 20, "water");
		pit(zombie, 24, "water");
		pit(bruteSkeleton, 28, "powder_snow");
		pit(skeleton, 32, "powder_snow");
		game.run("wait 1000");
		assertTrue(bruteZombie.method_5805() && bruteSkeleton.method_5805());
		assertFalse(zombie.method_5805() || skeleton.method_5805());
		List<class_1299<?>> types = mobs().stream().<class_1299<?>>map(class_1308::method_5864).toList();
		assertTrue(types.contains(class_1299.DROWNED) && types.contains(class_1299.STRAY));
	}

	@Test
	void aCutBruteHitsATenthHarder() {
		class_1308 brute = spawned("/bloodfeud rise rotten");
		Brute b = Live.current().bruteOf(brute);
		// No trait of its own, so no pack caller sends others in first.
		b.traits.clear();
		game.run("/bloodfeud scar cut " + b.name);
		float hit = brute.attackDamage();
		for (int i = 0; i < 600 && player.method_6032() == 20; i++) {
			// Only the brute's hit is weighed: a grunt that comes along is sent off.
			mobs().stream().filter(m -> m != brute).forEach(class_1308::method_31472);
			game.server.tick();
		}
		assertEquals(20 - hit * 1.1f, player.method_6032(), 1e-4);
	}
}
