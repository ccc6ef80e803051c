package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.BloodFeud;
import io.github.gardadex.bloodfeud.feud.Brute;
import io.github.gardadex.bloodfeud.feud.Family;
import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Lang;
import io.github.gardadex.bloodfeud.feud.Memory;
import io.github.gardadex.bloodfeud.feud.Msg;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.Relation;
import io.github.gardadex.bloodfeud.feud.Scar;
import io.github.gardadex.bloodfeud.feud.SettlementTier;
import io.github.gardadex.bloodfeud.feud.Trait;
import io.github.gardadex.bloodfeud.feud.Worksite;
import io.github.gardadex.bloodfeud.feud.strategy.Report;
import io.github.gardadex.bloodfeud.feud.strategy.Tie;
import io.github.gardadex.bloodfeud.feud.territory.Territory;
import io.github.gardadex.lib.Net;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_6908;
import net.minecraft.class_7225;

/**
 * The server half of the feud screens: gathers what one player knows of the feud and sends it.
 *
 * <p>A player never receives a fact they have not earned. Brutes a player has not met are left out,
 * pack members they have not met are only counted, unmet rivals are only counted, and each trait
 * carries a flag saying whether this player knows it.
 */
public final class Screens {

	private Screens() {}

	/** Server → client: the screen snapshot. */
	public static final class_2960 SHOW = BloodFeud.id("show");
	public static final class_2960 ASK = BloodFeud.id("ask");
	public static final class_2960 SCARS = BloodFeud.id("scars");

	/**
	 * Assemble the whole screen state for {@code p}, and open it on {@code tab} (the ledger when none).
	 *
	 * <p>Returns false when the client cannot receive {@link #SHOW} — in which case nothing is built
	 * and nothing is sent.
	 */
	public static boolean open(Live live, class_3222 p, String tab, String focus) {
		// The check comes first so a client that cannot receive the payload costs nothing, not
		// even the GRID×GRID biome sampling.
		if (!Net.canSend(p, SHOW)) return false;
		class_2487 nbt = snapshot(live, p);
		// A null or empty tab opens the ledger, and a null focus is sent as an empty string, so
		// both keys are always present.
		nbt.method_10582("open", tab == null || tab.isEmpty() ? "ledger" : tab);
		nbt.method_10582("focus", focus == null ? "" : focus);
		Net.send(p, SHOW, nbt);
		return true;
	}

	/**
	 * Package everything {@code p} is entitled to see of the feud, as one payload.
	 *
	 * <p>{@code Langs.of(p)} renders the text in this packet in the player's own language.
	 */
	static class_2487 snapshot(Live live, class_3222 p) {
		Feud feud = live.feud();
		Lang L = Langs.of(p);
		UUID id = p.method_5667();
		String dim = Live.dim(p.method_37908());

		class_2487 root = new class_2487();

		class_2487 me = new class_2487();
		me.method_10582("name", p.method_5477().getString());
		me.method_10569("x", p.method_31477());
		me.method_10569("z", p.method_31479());
		me.method_10548("yaw", p.method_36454());
		me.method_10582("dim", dim);
		me.method_10544("day", day(live.now()));
		root.method_10566("me", me);

		// Every pack this player has met; the ones in this dimension widen the map's bounds.
		var packs = new class_2499();
		// The bounds start at the player's own position, so the map always contains the player;
		// with nothing else in this dimension they stay a single point and the terrain falls back
		// to its minimum span.
		int minX = p.method_31477(), maxX = minX, minZ = p.method_31479(), maxZ = minZ;
		for (Pack pk : feud.packs.values()) {
			if (!pk.met.contains(id)) continue;
			packs.add(pack(feud, pk, id, L));
			// Packs in other dimensions are still listed, but they cannot frame a terrain map that
			// is sampled in the player's world.
			if (pk.dimension.equals(dim)) {
				minX = Math.min(minX, pk.campX()); maxX = Math.max(maxX, pk.campX());
				minZ = Math.min(minZ, pk.campZ()); maxZ = Math.max(maxZ, pk.campZ());
			}
		}
		root.method_10566("packs", packs);

		// Every brute this player has met; living nemeses and hunters in this dimension widen the bounds.
		var brutes = new class_2499();
		for (Brute b : feud.brutes.values()) {
			Relation r = b.relations.get(id);
			// A brute with no relation to this player, or one never met, is left out entirely.
			if (r == null || !r.met) continue;
			brutes.add(brute(live, feud, b, r, id, p.method_56673(), L));
			// Other listed brutes keep their coordinates but may fall outside the terrain frame.
			if (b.alive && b.dimension.equals(dim) && (r.nemesis || id.equals(b.hunting))) {
				minX = Math.min(minX, b.x); maxX = Math.max(maxX, b.x);
				minZ = Math.min(minZ, b.z); maxZ = Math.max(maxZ, b.z);
			}
		}
		root.method_10566("brutes", brutes);

		// The terrain travels with the snapshot, framed around everything gathered above.
		root.method_10566("terrain", terrain(p.method_51469(), minX, maxX, minZ, maxZ));
		return root;
	}

	private static class_2487 pack(Feud feud, Pack pk, UUID viewer, Lang L) {
		class_2487 c = new class_2487();
		c.method_10582("id", pk.id.toString());
		c.method_10582("name", Feud.cap(L.packTitle(pk.place, pk.family).bare(L)));
		// Structural keys stay untranslated; the words are {@code familyTitle}/{@code tierTitle} beside them.
		c.method_10582("family", pk.family.key());
		c.method_10582("familyTitle", Feud.cap(L.family(pk.family)));
		c.method_10582("place", L.placeName(pk.place));
		c.method_10569("color", pk.color);
		c.method_10569("x", pk.campX());
		c.method_10569("z", pk.campZ());
		// What the map should show a place as, depending on whether camps are built.
		boolean built = BloodFeud.config().buildCamps;
		SettlementTier tier = pk.displayTier(built);
		c.method_10582("tier", tier.key);
		c.method_10582("tierTitle", pk.settlementLabel(built, L));
		c.method_10569("builtTier", pk.builtTier);
		// A place shown as NONE is never ruined. With camps built, the pack's own ruin flag
		// decides. Otherwise it is ruined only if it once reached a built tier and either flag is
		// set.
		c.method_10556("ruined", tier != SettlementTier.NONE
				&& (built ? pk.ruined : pk.builtTier > 0 && (pk.builtRuined || pk.ruined)));
		c.method_10582("dim", pk.dimension);
		c.method_10544("formed", day(pk.formedAt));
		c.method_10569("grunts", pk.grunts);
		c.method_10582("boss", pk.boss == null ? "" : pk.boss.toString());

		Pack top = feud.top(pk);
		// Empty when the pack is its own top, so it has no liege.
		c.method_10582("liege", top == pk ? "" : top.id.toString());
		c.method_10569("vassals", feud.vassals(pk).size());
		c.method_10549("strength", feud.strength(pk));
		// Claimed cells, only when territory is in play.
		if (feud.territorial() && !pk.cells.isEmpty()) {
			c.method_10564("cells", pk.cells.stream().mapToLong(Long::longValue).toArray());
		}
		if (!pk.worksites.isEmpty()) {
			// Flattened: x, z, then a tag that folds kind and wholeness together — kind*2+whole.
			// A site without an exact position sits at the centre of its cell.
			int[] raw = new int[pk.worksites.size() * 3];
			int i = 0;
			for (Worksite s : pk.worksites) {
				int sx, sz;
				if (s.pos != Worksite.NOWHERE) { sx = class_2338.method_10061(s.pos); sz = class_2338.method_10083(s.pos); }
				else { sx = Territory.cx(s.cell) * 16 + 8; sz = Territory.cz(s.cell) * 16 + 8; }
				raw[i++] = sx; raw[i++] = sz; raw[i++] = s.kind.ordinal() * 2 + (s.whole() ? 1 : 0);
			}
			c.method_10539("sites", raw);
		}

		// Members this player has not met are not listed — only counted.
		var members = new class_2499();
		int unknown = 0;
		for (Brute b : feud.members(pk)) {
			Relation r = b.relations.get(viewer);
			// A missing relation counts as unmet.
			if (r != null && r.met) members.add(class_2519.method_23256(b.id.toString()));
			else unknown++;
		}
		c.method_10566("members", members);
		c.method_10569("unknown", unknown);

		// Rivals: other packs within 1500 blocks that do not share this pack's liege. Only met ones
		// are described; the rest are counted.
		var rivals = new class_2499();
		int unmetRivals = 0;
		double cs = feud.strength(pk);
		for (Pack o : feud.packs.values()) {
			// Anything under the same top pack is never a rival, whether it is this pack's liege,
			// its vassal or its sibling.
			if (o == pk || feud.top(o) == top) continue;
			// A pack exactly 1500 blocks away still counts.
			if (o.distanceTo(pk) > 1500.0) continue;
			if (!o.met.contains(viewer)) { unmetRivals++; continue; }
			class_2487 e = new class_2487();
			e.method_10582("id", o.id.toString());
			// Equal strength reads as the stronger side.
			String how = L.t(o.family == pk.family
					? (cs >= feud.strength(o) ? "screen.rival.swallow" : "screen.rival.swallowed")
					: (cs >= feud.strength(o) ? "screen.rival.stronger" : "screen.rival.weaker"));
			// The state of the relationship, when the strategist has formed one that has not faded.
			Tie tie = feud.strategist == null ? null : pk.ties.get(o.id);
			// The tie's state takes a zero-based day index: lastNight 48000 gives 2, while day()
			// would show 3.
			if (tie != null && !tie.faded()) how += " · " + L.t("state." + tie.state(Math.floorDiv(feud.lastNight, Feud.DAY)));
			e.method_10582("how", how);
			rivals.add(e);
		}
		c.method_10566("rivals", rivals);
		c.method_10569("unmetRivals", unmetRivals);

		// The kill tally between this player and the brutes of this pack.
		int theyKilled = 0, youKilled = 0;
		// This counts every brute of the pack, dead or unmet included, so the tally can cover
		// brutes that the members list only counts.
		for (Brute b : feud.brutes.values()) {
			if (!pk.id.equals(b.pack)) continue;
			Relation r = b.relations.get(viewer);
			if (r == null) continue;
			theyKilled += r.killedPlayer;
			youKilled += r.killedByPlayer;
		}
		c.method_10569("theyKilled", theyKilled);
		c.method_10569("youKilled", youKilled);

		// The chronicle, rendered now in the viewer's language.
		var story = new class_2499();
		for (Pack.Event e : pk.chronicle) story.add(event(day(e.time()), e.text(L)));
		c.method_10566("story", story);

		// The strategist's read of the pack, as lines for this viewer.
		var mind = new class_2499();
		for (String keyed : Report.of(feud, pk, viewer, L)) mind.add(class_2519.method_23256(keyed));
		c.method_10566("mind", mind);
		return c;
	}

	private static class_2487 brute(Live live, Feud feud, Brute b, Relation r, UUID viewer,
			class_7225.class_7874 reg, Lang L) {
		class_2487 c = new class_2487();
		c.method_10582("id", b.id.toString());
		c.method_10582("name", b.name);
		// Witches take the feminine forms wherever the catalogue has them.
		boolean she = b.family == Family.WITCHES;
		c.method_10582("full", L.name(b));
		c.method_10582("epithet", b.epithet == null ? "" : L.epithet(b.epithet, she));
		c.method_10582("type", b.entityType);
		c.method_10582("family", b.family.key());
		c.method_10569("level", b.level);
		c.method_10582("rank", feud.rank(b).name());
		c.method_10582("rankTitle", L.rank(feud.rank(b)));
		c.method_10582("standing", feud.standing(b, L));
		c.method_10556("alive", b.alive);
		c.method_10556("final", b.finalDeath);
		c.method_10569("returned", b.timesReturned);

		Pack p = feud.packOf(b);
		c.method_10582("pack", p == null ? "" : p.id.toString());
		// -1 marks a brute without a pack.
		c.method_10569("color", p == null ? -1 : p.color);
		c.method_10569("x", b.x);
		c.method_10569("z", b.z);
		c.method_10582("dim", b.dimension == null ? "" : b.dimension);

		c.method_10556("nemesis", r.nemesis);
		c.method_10556("hunting", viewer.equals(b.hunting));
		c.method_10569("killedYou", r.killedPlayer);
		c.method_10569("youKilled", r.killedByPlayer);

		// A brute at least two levels above his living boss wants the boss's place.
		Brute boss = p == null ? null : feud.brute(p.boss);
		c.method_10556("wantsBoss", boss != null && boss != b && boss.alive
				&& b.level >= boss.level + 2);

		var scars = new class_2499();
		for (Scar s : b.scars) scars.add(class_2519.method_23256(localized(L, "screen.scar." + s.key(), she)));
		c.method_10566("scars", scars);

		// Every trait is listed with a flag; only the ones this player knows carry their key and words.
		var traits = new class_2499();
		// Unknown traits still travel with their kind, so the client can show how many there are
		// and of what sort without learning which ones.
		for (Trait t : b.traits) {
			class_2487 tc = new class_2487();
			boolean known = r.known.contains(t);
			tc.method_10582("kind", t.kind.name());
			tc.method_10556("known", known);
			if (known) {
				tc.method_10582("key", t.key());
				tc.method_10582("title", L.trait(t));
				tc.method_10582("desc", L.traitText(t));
			}
			traits.add(tc);
		}
		c.method_10566("traits", traits);

		// What he has stolen, in two shapes from the one list: a name per item and the item itself.
		var carries = new class_2499();
		var carryItems = new class_2499();
		// With no entry both lists go out empty. Otherwise they share order and length, so index i
		// in one matches index i in the other.
		List<class_1799> stolen = live.data().stolen.get(b.id);
		if (stolen != null) for (class_1799 it : stolen) {
			carries.add(class_2519.method_23256(it.method_7964().getString()));
			carryItems.add(it.method_57375(reg));
		}
		c.method_10566("carries", carries);
		c.method_10566("carryItems", carryItems);

		var memories = new class_2499();
		for (Memory m : r.memories) memories.add(event(day(m.time()), memory(m, L, she)));
		c.method_10566("memories", memories);
		return c;
	}

	// ── the land itself ──────────────────────────────────────────────────────────────────

	static final int GRID = 128;

	/** Biome kinds, one byte per terrain cell. */
	public static final byte PLAINS = 0, OCEAN = 1, DEEP = 2, RIVER = 3, BEACH = 4, DESERT = 5,
			BADLANDS = 6, FOREST = 7, JUNGLE = 8, TAIGA = 9, SNOW = 10, MOUNTAIN = 11,
			SWAMP = 12, SAVANNA = 13, NETHER = 14, END = 15, MUSHROOM = 16;

	/**
	 * A coarse GRID×GRID map of biome kinds around the given bounds, sampled at the centre of each cell.
	 */
	private static class_2487 terrain(class_3218 level, int minX, int maxX, int minZ, int maxZ) {
		int span = Math.max(maxX - minX, maxZ - minZ);
		// Two and a half times the spread, but never less than 768 blocks across.
		span = Math.max(span * 5 / 2, 768);
		// This rounds up span/GRID with a floor of 4: a span of 768 gives cells of 6 blocks, and a
		// span of 2500 gives 20.
		int cell = Math.max(4, (span + GRID - 1) / GRID);
		int cx = (minX + maxX) / 2, cz = (minZ + maxZ) / 2;
		// The grid is cell*GRID blocks across, centred on the middle of the bounds. With cells of
		// 6 it is 768 wide and x0 = cx − 384.
		int x0 = cx - cell * GRID / 2, z0 = cz - cell * GRID / 2;

		byte[] kind = new byte[GRID * GRID];
		class_2338.class_2339 m = new class_2338.class_2339();
		for (int i = 0; i < GRID; i++) for (int j = 0; j < GRID; j++) {
			// Row i runs along z and column j along x, so data is stored row by row at index
			// i*GRID + j.
			int px = x0 + j * cell + cell / 2, pz = z0 + i * cell + cell / 2;
			// Biome lookups take quarter-block coordinates.
			class_6880<class_1959> b = level.method_22387(px >> 2, 15, pz >> 2);
			// One mutable position is reused for every sample. The cold test reads it at y 64,
			// while the biome itself is taken at quarter y 15.
			kind[i * GRID + j] = kind(b, m.method_10103(px, 64, pz));
		}

		class_2487 t = new class_2487();
		t.method_10569("x0", x0);
		t.method_10569("z0", z0);
		t.method_10569("cell", cell);
		t.method_10569("n", GRID);
		t.method_10570("data", kind);
		return t;
	}

	/** The kind of one column — order is priority. */
	private static byte kind(class_6880<class_1959> b, class_2338 at) {
		if (b.method_40220(class_6908.field_36518)) return NETHER;
		if (b.method_40220(class_6908.field_37394)) return END;
		if (b.method_40220(class_6908.field_36508)) return DEEP;
		if (b.method_40220(class_6908.field_36509)) return OCEAN;
		if (b.method_40220(class_6908.field_36511)) return RIVER;
		if (b.method_40220(class_6908.field_36510)) return BEACH;
		if (b.method_40225(class_1972.field_9462)) return MUSHROOM;
		if (b.method_40225(class_1972.field_9424)) return DESERT;
		if (b.method_40220(class_6908.field_36513)) return BADLANDS;
		if (b.method_40225(class_1972.field_9471) || b.method_40225(class_1972.field_38748)) return SWAMP;
		// Cold mountains read as snow.
		if (b.method_40220(class_6908.field_36512)) return b.comp_349().method_33599(at) ? SNOW : MOUNTAIN;
		// Any cold column not already classed reads as snow before the warmer kinds below are
		// tried.
		if (b.comp_349().method_33599(at)) return SNOW;
		if (b.method_40220(class_6908.field_36516)) return JUNGLE;
		if (b.method_40220(class_6908.field_37392)) return SAVANNA;
		if (b.method_40220(class_6908.field_36515)) return TAIGA;
		if (b.method_40220(class_6908.field_36517)) return FOREST;
		return PLAINS;
	}

	private static class_2487 event(long day, String text) {
		class_2487 e = new class_2487();
		e.method_10544("day", day);
		e.method_10582("text", text);
		return e;
	}

	/** Translates {@code key}, using its feminine form {@code key.f} when asked for and the catalogue has one. */
	private static String localized(Lang L, String key, boolean she, Object... args) {
		// Without she, or when no feminine entry exists, the base key is used.
		return L.t(she && L.raw(key + ".f") != null ? key + ".f" : key, args);
	}

	/**
	 * Render a memory for this viewer. A detail with a {@code screen.cause.} entry is translated;
	 * otherwise it is used as it is.
	 */
	static String memory(Memory m, Lang L, boolean she) {
		String d = m.detail();
		// A detail without a cause entry is shown verbatim.
		String how = L.raw("screen.cause." + d) != null ? L.t("screen.cause." + d) : d;
		return switch (m.kind()) {
			// An empty detail picks the wording that names no cause.
			case WAS_KILLED -> d.isEmpty() ? localized(L, "screen.mem.was_killed", she) : localized(L, "screen.mem.was_killed.how", she, how);
			case ROSE -> L.t("screen.mem.rose");
			case KILLED_PLAYER -> d.isEmpty() ? L.t("screen.mem.killed_player") : L.t("screen.mem.killed_player.how", how);
			case STOOD_GROUND -> L.t("screen.mem.stood_ground");
			case PLAYER_FLED -> localized(L, "screen.mem.player_fled", she);
			// The detail goes in as it stands here, not through the cause lookup.
			case STOLE -> L.t("screen.mem.stole", d);
			case WRECKED_CAMP -> L.t("screen.mem.wrecked_camp");
			case SAW_KILLS -> L.t("screen.mem.saw_kills");
			// Here the detail names a site, passed as a term under the "site." prefix.
			case ROBBED_WORKS -> L.t("screen.mem.robbed_works", new Msg.Term("site." + d));
			case WRECKED_WORKS -> L.t("screen.mem.wrecked_works", new Msg.Term("site." + d));
			case IT_FLED -> L.t("screen.mem.it_fled");
			case RETURNED -> L.t("screen.mem.returned");
		};
	}

	/**
	 * Days are one-based: ticks 0 to 23999 are day 1, and tick 24000 starts day 2.
	 */
	private static long day(long tick) { return tick / Feud.DAY + 1; }
}
