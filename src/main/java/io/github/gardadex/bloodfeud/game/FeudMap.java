/*
 * Builds a filled map item showing the packs a player has met and the brutes hunting them or sworn
 * as their nemesis, in the player's current dimension. make collects Marks, view picks the scale
 * and centre, and blank registers fresh map state under a newly allocated id. Decorations, a title
 * and lore are then set on the stack. Every call to make allocates a new map id in the level, and
 * give hands the result to the player.
 */
package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.BloodFeud;
import io.github.gardadex.bloodfeud.feud.Brute;
import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Lang;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.Relation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_17;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1806;
import net.minecraft.class_21;
import net.minecraft.class_22;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_9209;
import net.minecraft.class_9290;
import net.minecraft.class_9292;
import net.minecraft.class_9334;
import net.minecraft.class_9428;

public final class FeudMap {

	private static final int EDGE = 6;

	private FeudMap() {
	}

	/** A pin on the map: a pack the player has met ({@code enemy} false) or a brute that is the
	 * player's nemesis or is hunting them ({@code enemy} true). */
	record Mark(String key, int x, int z, String label, int color, boolean enemy) {
	}

	/**
	 * A filled map of the packs and enemy brutes that {@code p} knows of in their dimension.
	 *
	 * @return the map, with its title and lore set
	 */
	static class_1799 make(final Live live, final class_3222 p) {
		final class_3218 level = p.method_51469();
		final String dim = Live.dim(level);
		final Feud feud = live.feud();
		final UUID me = p.method_5667();
		final Lang lang = Langs.of(p);
		final List<Mark> marks = new ArrayList<>();
		final List<Pack> packs = new ArrayList<>();
		for (final Pack pk : feud.packs.values()) {
			// A pack appears only if the player has met it and it lies in the player's dimension.
			if (pk.met.contains(me) && pk.dimension.equals(dim))
				packs.add(pk);
		}
		// Packs are sorted nearest first, so when lore is cut the farthest packs go. Brute marks
		// are appended after all packs.
		packs.sort(Comparator.comparingDouble(pk -> pk.distanceTo(dim, p.method_23317(), p.method_23321())));
		final boolean campsOn = BloodFeud.config().buildCamps;
		for (final Pack pk : packs) {
			final Brute boss = feud.brute(pk.boss);
			final String tierTitle = pk.settlementLabel(campsOn, lang);
			final String tierTag = tierTitle.isEmpty() ? "" : " (" + tierTitle + ")";
			// The boss is labelled king only when the pack is its own top pack and has vassals.
			final String who = boss == null ? "" : ", " + (feud.top(pk) == pk && !feud.vassals(pk).isEmpty()
					? lang.t("map.king", boss.name) : boss.name);
			marks.add(new Mark("pack:" + pk.id, pk.campX(), pk.campZ(),
					cap(lang.title(pk)) + tierTag + who, pk.color, false));
		}
		for (final Brute br : feud.brutes.values()) {
			final Relation rel = br.relations.get(me);
			// A brute is marked only while alive, met, in this dimension, and either the player's
			// nemesis or hunting the player.
			if (br.alive && rel != null && rel.met && br.dimension.equals(dim)
					&& (rel.nemesis || me.equals(br.hunting)))
				marks.add(new Mark("brute:" + br.id, br.x, br.z,
						lang.t(rel.nemesis ? "map.nemesis" : "map.hunting", br.name), -1, true));
		}
		final int px = p.method_31477();
		final int pz = p.method_31479();
		final View view = view(marks, px, pz);
		final List<Mark> shown = view.shown;
		final class_1799 map = blank(level, view.x, view.z, view.scale);
		class_1806.method_8002(level, map);
		final Map<String, class_9292.class_9293> deco = new HashMap<>();
		for (final Mark m : shown) {
			// Enemies share one fixed decoration type. Packs get a decoration built from their own
			// colour.
			final class_6880<class_9428> type = m.enemy ? class_21.field_110
					: new class_17(class_2338.field_10980, class_1767.method_7791(m.color), Optional.empty())
							.method_72();
			deco.put(m.key, new class_9292.class_9293(type, m.x, m.z, 180.0F));
		}
		map.method_57379(class_9334.field_49647, new class_9292(deco));
		map.method_57379(class_9334.field_49631, class_2561.method_43470(lang.t("map.title"))
				.method_27696(class_2583.field_24360.method_10978(false).method_36139(0xB2121F).method_10982(true)));
		final List<class_2561> lore = new ArrayList<>();
		// The map.none line appears only when nothing at all was found, not when view dropped
		// every mark.
		if (marks.isEmpty())
			lore.add(grey(lang.t("map.none")));
		for (final Mark m : shown) {
			final int c = m.enemy ? 0xFF5555 : class_1767.method_7791(m.color).method_16357();
			lore.add(class_2561.method_43470(m.enemy ? "✖ " : "⚑ ")
					.method_27696(class_2583.field_24360.method_10978(false).method_36139(c))
					.method_10852(class_2561.method_43470(m.label + " (" + FeudCommand.where(px, pz, m.x, m.z, lang) + ")")
							.method_27696(class_2583.field_24360.method_10978(false).method_10977(class_124.field_1080))));
		}
		// Counts the marks view left off the map.
		if (shown.size() < marks.size())
			lore.add(grey(lang.t("map.more", marks.size() - shown.size())));
		// Lore is capped at 12 lines. With many marks the cap can also cut off the map.more line.
		map.method_57379(class_9334.field_49632,
				new class_9290(lore.size() > 12 ? lore.subList(0, 12) : lore));
		return map;
	}

	/**
	 * Gives a fresh map to {@code p}, dropping it at their feet when the inventory is full.
	 */
	static void give(final Live live, final class_3222 p) {
		final class_1799 map = make(live, p);
		if (!p.method_31548().method_7394(map))
			p.method_7328(map, false);
	}

	/**
	 * The map scale, its centre, and the marks that fit on it.
	 */
	record View(int scale, int x, int z, List<Mark> shown) {
	}

	/**
	 * The smallest scale that fits every mark, with the player included if possible; failing that,
	 * the widest scale centred on the player with only the marks near them.
	 */
	static View view(final List<Mark> marks, final int px, final int pz) {
		// The span that fits is 116 << scale: 116, 232, 464, 928 or 1856 blocks. Example: marks
		// spanning 300 blocks with the player inside fit first at scale 2 (464).
		for (int scale = 0; scale <= 4; scale++) {
			final int room = 116 << scale;
			// Try first to keep the player on the map as well.
			for (final boolean withPlayer : new boolean[] { true, false }) {
				int minX = withPlayer ? px : Integer.MAX_VALUE;
				int maxX = withPlayer ? px : Integer.MIN_VALUE;
				int minZ = withPlayer ? pz : Integer.MAX_VALUE;
				int maxZ = withPlayer ? pz : Integer.MIN_VALUE;
				for (final Mark m : marks) {
					minX = Math.min(minX, m.x);
					maxX = Math.max(maxX, m.x);
					minZ = Math.min(minZ, m.z);
					maxZ = Math.max(maxZ, m.z);
				}
				if (minX > maxX)
					return new View(0, px, pz, List.of());
				if (maxX - minX <= room && maxZ - minZ <= room)
					return new View(scale, Math.floorDiv(minX + maxX, 2), Math.floorDiv(minZ + maxZ, 2), marks);
			}
		}
		// The marks are spread too wide: keep only those near the player.
		final int half = 928;
		// 928 is half the scale-4 span of 1856, so only marks within that square around the player
		// are kept.
		final List<Mark> in = new ArrayList<>();
		for (final Mark m : marks) {
			if (Math.abs(m.x - px) <= half && Math.abs(m.z - pz) <= half)
				in.add(m);
		}
		return new View(4, px, pz, in);
	}

	/**
	 * Writes a tag with the dimension, centre, scale, tracking flags and an unlocked state. It
	 * stores that tag as map state under a new id from the level, then points a fresh map stack at
	 * that id.
	 */
	private static class_1799 blank(final class_3218 level, final int x, final int z, final int scale) {
		final class_2487 tag = new class_2487();
		tag.method_10582("dimension", level.method_27983().method_29177().toString());
		tag.method_10569("xCenter", x);
		tag.method_10569("zCenter", z);
		tag.method_10567("scale", (byte) scale);
		tag.method_10556("trackingPosition", true);
		tag.method_10556("unlimitedTracking", true);
		tag.method_10556("locked", false);
		final class_9209 id = level.method_17889();
		level.method_17890(id, class_22.method_32371(tag, level.method_30349()));
		final class_1799 map = new class_1799(class_1802.field_8204);
		map.method_57379(class_9334.field_49646, id);
		return map;
	}

	private static class_2561 grey(final String s) {
		return class_2561.method_43470(s)
				.method_27696(class_2583.field_24360.method_10978(false).method_10977(class_124.field_1063));
	}

	/**
	 * An empty string is returned as is, avoiding charAt(0) on it.
	 */
	private static String cap(final String s) {
		return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

}
