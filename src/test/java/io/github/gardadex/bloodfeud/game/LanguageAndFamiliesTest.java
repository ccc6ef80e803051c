package io.github.gardadex.bloodfeud.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.gardadex.bloodfeud.Game;
import io.github.gardadex.bloodfeud.feud.Brute;
import io.github.gardadex.bloodfeud.feud.Family;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.Talk;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1299;
import net.minecraft.class_1308;

import org.junit.jupiter.api.Test;

/** The text tables, the talk book and the family tags as the game reads them for its player. */
class LanguageAndFamiliesTest {

	@Test
	void theSameReplyReadsInEnglishThenInPortugueseWhenThePlayersGameIsInPortuguese() {
		try (Game game = Game.start()) {
			game.run("/bloodfeud camp witches");
			Pack coven = Live.get(game.server).feud().packs.values().iterator().next();
			String en = game.run("/bloodfeud packs");
			assertTrue(en.contains("[chat] ■ The " + coven.place + " Coven (the Witches — Camp"), en);
			try {
				game.run("language pt_pt");
				String pt = game.run("/bloodfeud packs");
				// The coven's word is masculine, the witches a feminine plural: "O Círculo …", "as Bruxas".
				assertTrue(Pattern.compile("\\[chat] ■ O Círculo d[oa]s? .+ \\(as Bruxas — Acampamento").matcher(pt).find(), pt);
				assertTrue(pt.contains("[chat] Matilhas perto de ti") && pt.contains("(nível 1)"), pt);
			} finally {
				game.run("language en_us");
			}
		}
	}

	@Test
	void aRisenBruteGreetsThePlayerWithALineOfTheTalkBook() {
		try (Game game = Game.start()) {
			String out = game.run("/bloodfeud rise rotten");
			Brute b = Live.get(game.server).feud().brutes.values().iterator().next();
			Matcher said = Pattern.compile("\\[chat] <" + Pattern.quote(b.name) + "> (.+)").matcher(out);
			assertTrue(said.find(), out);
			// A greeting, its {slots} filled with anything.
			boolean fromBook = Talk.book().pools().entrySet().stream().filter(e -> e.getKey().startsWith("greet."))
					.flatMap(e -> e.getValue().stream())
					.anyMatch(l -> Pattern.matches(Pattern.quote(l).replaceAll("\\{[a-z_]+}", "\\\\E.+\\\\Q"), said.group(1)));
			assertTrue(fromBook, said.group(1));
		}
	}

	@Test
	void zombiesAndSkeletonsBelongToTheirFamiliesAndACreeperToNone() {
		try (Game game = Game.start()) {
			for (String line : List.of("summon zombie 3 0", "summon skeleton -3 0", "summon creeper 0 3")) game.run(line);
			// The family of each mob about the player, asked as the game asks when a mob lands a hit.
			Map<String, String> families = new TreeMap<>();
			for (class_1308 mob : game.server.player().method_51469().method_8390(class_1308.class,
					game.server.player().method_5829().method_1014(8), m -> true)) {
				Family f = Families.of(mob.method_5864());
				families.put(class_1299.method_5890(mob.method_5864()).toString(), f == null ? "none" : f.key());
			}
			assertEquals(Map.of("minecraft:creeper", "none", "minecraft:skeleton", "bones", "minecraft:zombie", "rotten"), families);
		}
	}
}
