/*
 * Registers a debug command tree under "bloodfeud bridge" and turns the running Live state into
 * plain key=value text lines. Each command branch gets the Live instance from the command's
 * server. It then either reads Feud, Pack, terrain and timing data into report lines, or changes
 * that state: watchers, sight checks, test packs and camps, funding, worksites, log level and perf
 * counters. The report builders are static methods that take a Live and return a list of lines, so
 * they can also be called without a command context. reply joins those lines into one message and
 * returns 1, while fail sends an error= message and returns 0.
 */
package io.github.gardadex.bloodfeud.game;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import io.github.gardadex.bloodfeud.BloodFeud;
import io.github.gardadex.bloodfeud.feud.Family;
import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Lang;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.SettlementTier;
import io.github.gardadex.bloodfeud.feud.Worksite;
import io.github.gardadex.bloodfeud.feud.strategy.Report;
import io.github.gardadex.bloodfeud.feud.strategy.Resource;
import io.github.gardadex.bloodfeud.feud.strategy.Strategist;
import io.github.gardadex.bloodfeud.feud.territory.Territory;
import io.github.gardadex.bloodfeud.game.camp.CampBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1613;
import net.minecraft.class_1642;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2215;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
public final class Bridge {
	/**
	 * Horizontal reach, in blocks, that the "sight watchers" check grants each watcher spot. It is
	 * added to the radius the caller passes in.
	 */
	static final int SIGHT_RANGE = 96;

	private Bridge() {}

	/**
	 * Boolean.getBoolean reads a JVM system property and is true only when the property's text is
	 * "true" in any letter case. Unset or any other value leaves the whole command tree
	 * unregistered.
	 */
	public static boolean enabled() {
		return Boolean.getBoolean("bloodfeud.bridge");
	}

	/**
	 * Builds one Brigadier literal tree. Every subcommand hangs off "bridge", which carries the
	 * method_9259(2) requirement, so that check gates all of them.
	 */
	public static void register(CommandDispatcher<class_2168> dispatcher) {
		if (!enabled())
			return;
		dispatcher.register(class_2170.method_9247("bloodfeud")
				.then(class_2170.method_9247("bridge").requires(s -> s.method_9259(2))
						.then(class_2170.method_9247("status").executes(c -> reply(c, status(live(c)))))
						.then(class_2170.method_9247("watch").executes(c -> reply(c, watchers(live(c))))
								.then(class_2170.method_9247("clear").executes(c -> {
									// Clears the list in place, so a sight lambda installed
									// earlier by "sight watchers" also sees the list as empty from
									// now on.
									live(c).watchers.clear();
									return reply(c, watchers(live(c)));
								}))
								.then(class_2170.method_9244("x", IntegerArgumentType.integer())
										.then(class_2170.method_9244("z", IntegerArgumentType.integer())
												.executes(c -> {
													Live l = live(c);
													// The UUID's low half is the list size at the time
													// of adding, so the first three spots get 0, 1 and
													// 2. After a clear, the numbering starts again from
													// 0.
													l.watchers.add(new Feud.PlayerSpot(new UUID(728430L, l.watchers.size()),
															Live.dim(c.getSource().method_9211().method_30002()),
															IntegerArgumentType.getInteger(c, "x"),
															IntegerArgumentType.getInteger(c, "z")));
													return reply(c, watchers(l));
												}))))
						.then(class_2170.method_9247("pack")
								.then(class_2170.method_9244("family", StringArgumentType.word())
										.then(class_2170.method_9244("x", IntegerArgumentType.integer())
												.then(class_2170.method_9244("z", IntegerArgumentType.integer())
														.then(class_2170.method_9244("brutes", IntegerArgumentType.integer(1, 5))
																.then(class_2170.method_9244("grunts", IntegerArgumentType.integer(0, 24))
																		.executes(c -> pack(c, null))
																		.then(class_2170.method_9244("tier", StringArgumentType.word())
																				.executes(c -> pack(c, StringArgumentType.getString(c, "tier"))))))))))
						.then(class_2170.method_9247("camp")
								.then(class_2170.method_9244("family", StringArgumentType.word())
										.then(class_2170.method_9244("x", IntegerArgumentType.integer())
												.then(class_2170.method_9244("z", IntegerArgumentType.integer())
														.then(class_2170.method_9244("tier", StringArgumentType.word())
																.executes(Bridge::camp))))))
						.then(class_2170.method_9247("packs").executes(c -> reply(c, packs(live(c)))))
						.then(class_2170.method_9247("sight")
								.then(class_2170.method_9247("watchers").executes(c -> {
									Live l = live(c);
									// The lambda captures l and reads l.watchers at every call, so
									// watchers added or cleared later change its answers without
									// reinstalling it. It compares x and z only. Example: a
									// watcher at (0,0), pos (100,0) and radius 8 give a hypot of
									// 100, which is within 96+8=104, so it returns true.
									CampBuilder.Sight watched = (server, level, pos, radius) -> {
										for (Feud.PlayerSpot w : l.watchers)
											if (Math.hypot(w.x() - pos.method_10263(), w.z() - pos.method_10260()) <= SIGHT_RANGE + radius)
												return true;
										return false;
									};
									// The same check is installed on all four consumers, so camp
									// building, mining, works and workers all agree on what counts
									// as seen.
									l.campBuilder().setSight(watched);
									l.miners.setSight(watched);
									l.works.setSight(watched);
									l.workers.setSight(watched);
									return reply(c, List.of("sight=watchers range=" + SIGHT_RANGE));
								}))
								.then(class_2170.method_9247("real").executes(c -> {
									// Puts back CampBuilder::seenByPlayer on the same four
									// consumers that "sight watchers" overrides.
									live(c).campBuilder().setSight(CampBuilder::seenByPlayer);
									live(c).miners.setSight(CampBuilder::seenByPlayer);
									live(c).works.setSight(CampBuilder::seenByPlayer);
									live(c).workers.setSight(CampBuilder::seenByPlayer);
									return reply(c, List.of("sight=real"));
								})))
						.then(class_2170.method_9247("log")
								.then(class_2170.method_9244("level", StringArgumentType.word()).executes(c -> {
									// Level.toLevel falls back to INFO for a name it does not
									// know. The reply still echoes the uppercased text as typed.
									String level = StringArgumentType.getString(c, "level").toUpperCase(java.util.Locale.ROOT);
									Configurator.setLevel("bloodfeud", Level.toLevel(level, Level.INFO));
									return reply(c, List.of("log=" + level));
								})))
						.then(class_2170.method_9247("minds").executes(c -> reply(c, minds(live(c)))))
						.then(class_2170.method_9247("lang").then(class_2170.method_9244("code", StringArgumentType.word())
								.executes(c -> reply(c, speak(live(c), Lang.of(StringArgumentType.getString(c, "code")))))))
						.then(class_2170.method_9247("land").executes(c -> reply(c, land(live(c))))
								.then(class_2170.method_9247("map")
										.then(class_2170.method_9244("x", IntegerArgumentType.integer())
												.then(class_2170.method_9244("z", IntegerArgumentType.integer())
														.then(class_2170.method_9244("radius", IntegerArgumentType.integer(4, 120))
																.executes(c -> reply(c, landMap(live(c),
																		IntegerArgumentType.getInteger(c, "x"),
																		IntegerArgumentType.getInteger(c, "z"),
																		IntegerArgumentType.getInteger(c, "radius")))))))))
						.then(class_2170.method_9247("form").executes(c -> reply(c,
								List.of(form(c.getSource().method_9211().method_30002())))))
						.then(class_2170.method_9247("mine").executes(c -> reply(c, live(c).miners.report()))
								.then(class_2170.method_9247("off").executes(c -> {
									live(c).miners.setEnabled(c.getSource().method_9211(), false);
									return reply(c, List.of("mine enabled=false"));
								}))
								.then(class_2170.method_9247("on").executes(c -> {
									live(c).miners.setEnabled(c.getSource().method_9211(), true);
									return reply(c, List.of("mine enabled=true"));
								}))
								.then(class_2170.method_9247("who").executes(c -> reply(c, live(c).miners.who()))))
						.then(class_2170.method_9247("works").executes(c -> reply(c, works(live(c)))))
						.then(class_2170.method_9247("workers").executes(c -> reply(c, live(c).workers.report())))
						.then(class_2170.method_9247("sites").executes(c -> reply(c, live(c).works.report()))
							.then(class_2170.method_9247("fund").executes(c -> {
								Live l = live(c);
								// Wood and stone are only raised, to at least 10 and 6, while food
								// is set to exactly 4. A pack holding 9 food therefore drops to 4.
								for (var p : l.feud().packs.values()) {
									p.stores[Resource.WOOD.ordinal()] = Math.max(10, p.stores[Resource.WOOD.ordinal()]);
									p.stores[Resource.STONE.ordinal()] = Math.max(6, p.stores[Resource.STONE.ordinal()]);
									p.stores[Resource.FOOD.ordinal()] = 4;
								}
								// Called after the direct writes to stores, since those writes
								// bypass any other notification path.
								l.changed();
								return reply(c, List.of("funded=" + l.feud().packs.size()));
							}))
							.then(class_2170.method_9247("add")
								.then(class_2170.method_9244("kind", StringArgumentType.word())
									.then(class_2170.method_9244("x", IntegerArgumentType.integer())
										.then(class_2170.method_9244("z", IntegerArgumentType.integer())
											.then(class_2170.method_9244("built", DoubleArgumentType.doubleArg(0, 1))
												.executes(c -> reply(c, addSite(live(c), StringArgumentType.getString(c, "kind"),
													IntegerArgumentType.getInteger(c, "x"),
													IntegerArgumentType.getInteger(c, "z"),
													DoubleArgumentType.getDouble(c, "built"))))))))))
						.then(class_2170.method_9247("terrain").then(class_2170.method_9247("clear").executes(c -> {
							live(c).terrain().clear();
							return reply(c, List.of("terrain=cleared"));
						})))
						.then(class_2170.method_9247("perf").executes(c -> reply(c, perf(live(c))))
								.then(class_2170.method_9247("reset").executes(c -> {
									Live l = live(c);
									// Replaces the tick sample buffer with a new 4096-slot array.
									// The mod tick buffer is kept as it is, and only its count is
									// zeroed, so old slots are overwritten as new samples arrive.
									l.tickSamples = new long[4096];
									l.tickSampleCount = 0;
									l.longestNightNanos = 0;
									l.longestLiveTickNanos = 0;
									l.modTickSampleCount = 0;
									l.minerSamples.reset();
									l.builderSamples.reset();
									l.restSamples.reset();
									l.markerSamples.reset();
									l.worksSamples.reset();
									l.markers.slowest = 0;
									l.miners.resetStats();
									l.terrain().stats.reset();
									return reply(c, List.of("perf=reset"));
								})))));
	}

	/**
	 * Looks up the Live object for the server that issued the command. Every subcommand goes
	 * through this.
	 */
	private static Live live(CommandContext<class_2168> c) {
		return Live.get(c.getSource().method_9211());
	}

	/**
	 * Sends all lines as one text joined by newlines through the source's method_9226. The 1
	 * becomes the Brigadier command result.
	 */
	private static int reply(CommandContext<class_2168> c, List<String> lines) {
		String text = String.join("\n", lines);
		c.getSource().method_9226(() -> class_2561.method_43470(text), false);
		return 1;
	}

	/**
	 * A single line of counters. The strategy stats have their spaces removed so that the actions
	 * value stays one space-free token, like every other key=value pair.
	 */
	static List<String> status(Live l) {
		Feud f = l.feud();
		long alive = f.brutes.values().stream().filter(b -> b.alive).count();
		class_2338 spawn = l.serverRef().method_30002().method_43126();
		return List.of(String.format(java.util.Locale.ROOT,
			"spawnX=%d spawnZ=%d nights=%d longestNightMs=%.2f dayTime=%d packs=%d brutes=%d alive=%d strategy=%s async=%s pending=%s watchers=%d stale=%d splits=%d actions=%s",
			spawn.method_10263(), spawn.method_10260(), l.nightsPlayed,
			l.longestNightNanos / 1e6, l.now(), f.packs.size(), f.brutes.size(), alive,
			f.strategist != null ? "on" : "off", BloodFeud.config().strategyAsync,
			l.strategyPending(), l.watchers.size(), f.staleDecisions, f.splits.size(),
			f.strategyStats.toString().replace(" ", "")));
	}

	/**
	 * A count line comes first, then one line per spot in insertion order. An empty list gives
	 * just "watchers=0".
	 */
	static List<String> watchers(Live l) {
		List<String> out = new ArrayList<>();
		out.add("watchers=" + l.watchers.size());
		for (Feud.PlayerSpot s : l.watchers)
			out.add("watch x=" + s.x() + " z=" + s.z() + " dim=" + s.dimension());
		return out;
	}

	/**
	 * tierKey is null when the optional tier argument was left out, and then no settlement upgrade
	 * happens. A given key that is unknown or resolves to NONE is rejected before any pack is
	 * created.
	 */
	private static int pack(CommandContext<class_2168> c, String tierKey) {
		Family family = Family.byKey(StringArgumentType.getString(c, "family"));
		if (family == null)
			return fail(c, "unknown family; families: " + families());
		SettlementTier tier = tierKey == null ? null : SettlementTier.byKey(tierKey);
		if (tierKey != null && (tier == null || tier == SettlementTier.NONE))
			return fail(c, "tiers: camp, outpost, stronghold, town");
		Live l = live(c);
		// The Brigadier ranges have already bounded brutes to 1..5 and grunts to 0..24 before this
		// call.
		Pack p = l.bridgePack(family, IntegerArgumentType.getInteger(c, "x"),
			IntegerArgumentType.getInteger(c, "z"), IntegerArgumentType.getInteger(c, "brutes"),
			IntegerArgumentType.getInteger(c, "grunts"));
		if (tier != null)
			l.feud().upgradeSettlement(p, tier, l.now());
		// Drains the news queued while the pack was created and upgraded, so the reply is the
		// pack's line alone.
		l.feud().drainNews();
		return reply(c, List.of(line(l.feud(), p)));
	}

	private static int camp(CommandContext<class_2168> c) {
		Family family = Family.byKey(StringArgumentType.getString(c, "family"));
		if (family == null)
			return fail(c, "unknown family; families: " + families());
		// Here the tier is required, and the same NONE/unknown check applies as for "pack".
		SettlementTier tier = SettlementTier.byKey(StringArgumentType.getString(c, "tier"));
		if (tier == null || tier == SettlementTier.NONE)
			return fail(c, "tiers: camp, outpost, stronghold, town");
		Live l = live(c);
		Pack p = l.bridgeCamp(family, IntegerArgumentType.getInteger(c, "x"),
			IntegerArgumentType.getInteger(c, "z"), tier);
		// bridgeCamp signals with null that it found no surface at the given x,z.
		if (p == null)
			return fail(c, "no surface there");
		return reply(c, List.of(line(l.feud(), p)));
	}

	/**
	 * Sends "error=..." through method_9213 and returns 0, which Brigadier treats as the command's
	 * result.
	 */
	private static int fail(CommandContext<class_2168> c, String why) {
		c.getSource().method_9213(class_2561.method_43470("error=" + why));
		return 0;
	}

	/**
	 * Lists every Family key, comma-joined, for the error hint.
	 */
	private static String families() {
		return String.join(",", Arrays.stream(Family.values()).map(Family::key).toList());
	}

	/**
	 * Formats one pack as a single line. UUIDs are cut to their first 8 characters, and a missing
	 * boss, tier or liege prints as none, 0 or "-".
	 */
	static String line(Feud f, Pack p) {
		var boss = f.brute(p.boss);
		StringBuilder sb = new StringBuilder(String.format(java.util.Locale.ROOT,
			"pack id=%s family=%s home=%d,%d grunts=%d members=%d boss=%s level=%d strength=%.1f " +
			"tier=%s builtTier=%d ruined=%s liege=%s fame=%.2f",
			p.id.toString().substring(0, 8), p.family.key(), p.homeX, p.homeZ, p.grunts,
			f.members(p).size(), boss == null ? "none" : boss.name, boss == null ? 0 : boss.level,
			f.strength(p), p.tier == null ? "none" : p.tier.key, p.builtTier, p.ruined,
			p.liege == null ? "-" : p.liege.toString().substring(0, 8), p.fame));
		sb.append(" stores=");
		// Each store slot is printed with one decimal and no separator before the first. Stores
		// {12.0, 3.5} give "stores=12.0,3.5".
		for (int r = 0; r < p.stores.length; r++)
			sb.append(r == 0 ? "" : ",").append(String.format(java.util.Locale.ROOT, "%.1f", p.stores[r]));
		double[] y = p.yields;
		// A null yields array prints "unread" rather than an empty list.
		sb.append(" yields=").append(y == null ? "unread" : String.join(",",
			Arrays.stream(y).mapToObj(v -> String.format(java.util.Locale.ROOT, "%.2f", v)).toList()));
		// The works counter appears only while a works object exists on the pack.
		if (p.works != null)
			sb.append(String.format(java.util.Locale.ROOT, " works=%d/%d", p.works.done, p.works.total));
		sb.append(" name=\"").append(Feud.cap(p.title())).append('"');
		return sb.toString();
	}

	/**
	 * A count line comes first, then one line() per pack in the map's iteration order.
	 */
	static List<String> packs(Live l) {
		List<String> out = new ArrayList<>();
		out.add("packs=" + l.feud().packs.size());
		for (Pack p : l.feud().packs.values())
			out.add(line(l.feud(), p));
		return out;
	}

	// each pack's report and the last decisions made for it, with their reasons
	static List<String> minds(Live l) {
		Feud f = l.feud();
		List<String> out = new ArrayList<>();
		out.add("minds=" + f.packs.size() + " strategy=" + (f.strategist != null ? "on" : "off"));
		for (Pack p : f.packs.values()) {
			out.add("mind id=" + p.id.toString().substring(0, 8) + " name=\"" + Feud.cap(p.title()) + "\"");
			// Passes null as the third argument to Report.of. Each line is indented two spaces
			// under its pack header.
			for (String s : Report.of(f, p, null))
				out.add("  " + s);
			// Scans the whole lastDecisions list for every pack and keeps only entries whose pack
			// id matches.
			for (Strategist.Decision d : f.lastDecisions)
				if (d.pack().equals(p.id))
					out.add("  decision action=" + d.action() + " why=\"" + d.why() + "\" factors=\"" + d.factors() + "\"");
		}
		return out;
	}

	// every living works: what is going up, how far, and why it is not moving
	static List<String> works(Live l) {
		Feud f = l.feud();
		List<String> out = new ArrayList<>();
		int n = 0;
		for (Pack p : f.packs.values()) {
			// Asked before the skip test, so a pack with no works object still reports while the
			// camp builder is actively building it.
			boolean building = l.campBuilder().isBuilding(p.id);
			// Packs that have never built, are not building and have no works are left out of both
			// the lines and the count.
			if (p.works == null && !building && p.builtTier == 0)
				continue;
			n++;
			Pack.Works w = p.works;
			out.add(String.format(java.util.Locale.ROOT,
				"works id=%s site=%s,%d,%d,%d tier=%s builtTier=%d building=%s%s",
				p.id.toString().substring(0, 8), p.siteSet, p.siteX, p.siteY, p.siteZ,
				p.tier == null ? "none" : p.tier.key, p.builtTier, building,
				w == null ? " works=none" : String.format(java.util.Locale.ROOT,
					" from=%d to=%d done=%d total=%d placed=%d stalledUntil=%d repair=%s",
					w.fromTier, w.toTier, w.done, w.total, w.placedCount, w.stalledUntil, w.repair)));
		}
		// The header goes in at index 0 after the loop because n is only known once every pack has
		// been checked.
		out.add(0, "works=" + n);
		return out;
	}

	// the reading of the clocks: server ticks, sorted for the percentiles
	static List<String> perf(Live l) {
		List<String> out = new ArrayList<>();
		// Copies only the filled prefix, up to the sample count, and sorts the copy. This leaves
		// the live buffer's order untouched, and a null buffer gives an empty array.
		long[] s = l.tickSamples == null ? new long[0] : Arrays.copyOf(l.tickSamples, l.tickSampleCount);
		Arrays.sort(s);
		long[] m = l.modTickSamples == null ? new long[0] : Arrays.copyOf(l.modTickSamples, l.modTickSampleCount);
		Arrays.sort(m);
		out.add(String.format(java.util.Locale.ROOT,
			"ticks=%d tickMeanMs=%.3f tickP50Ms=%.3f tickP95Ms=%.3f tickP99Ms=%.3f tickMaxMs=%.3f longestModTickMs=%.3f longestNightMs=%.2f",
			s.length,
			s.length == 0 ? 0.0 : Arrays.stream(s).average().orElse(0.0) / 1e6,
			pct(s, .5), pct(s, .95), pct(s, .99),
			s.length == 0 ? 0.0 : s[s.length - 1] / 1e6,
			l.longestLiveTickNanos / 1e6, l.longestNightNanos / 1e6));
		// The terrain counters are atomics and are read one at a time, so the line is not one
		// consistent snapshot.
		BiomeTerrain.Stats t = l.terrain().stats;
		out.add(String.format(java.util.Locale.ROOT,
			"terrain asked=%d done=%d pending=%d failed=%d readsOnServerThread=%d calls=%d slowCalls=%d slowCallsInGc=%d callerMaxCpuMs=%.3f callerTotalMs=%.3f callerMaxMs=%.3f readTotalMs=%.2f readMaxMs=%.2f",
			t.asked.get(), t.done.get(), l.terrain().pending(), t.failed.get(),
			t.readsOnCaller.get(), t.calls.get(), t.slowCalls.get(), t.slowCallsInGc.get(),
			t.callerMaxCpuNanos.get() / 1e6,
			t.callerNanos.get() / 1e6, t.callerMaxNanos.get() / 1e6, t.readNanos.get() / 1e6, t.readMaxNanos.get() / 1e6));
		out.add(String.format(java.util.Locale.ROOT,
			"mod modTickP50Ms=%.3f modTickP95Ms=%.3f modTickP99Ms=%.3f",
			pct(m, .5), pct(m, .95), pct(m, .99)));
		StringBuilder parts = new StringBuilder("parts");
		// Each entry pairs a label with its Samples object.
		for (Object[] part : new Object[][] {
			{ "miners", l.minerSamples }, { "markers", l.markerSamples }, { "works", l.worksSamples },
			{ "builder", l.builderSamples }, { "rest", l.restSamples } }) {
			// millis() is read by position as p50, p95, p99 and max, in milliseconds.
			double[] v = ((Samples) part[1]).millis();
			parts.append(String.format(java.util.Locale.ROOT,
				" %sP50Ms=%.3f %sP95Ms=%.3f %sP99Ms=%.3f %sMaxMs=%.3f",
				part[0], v[0], part[0], v[1], part[0], v[2], part[0], v[3]));
		}
		out.add(parts.toString());
		return out;
	}

	/**
	 * Builds a worksite for the pack that holds x,z in "minecraft:overworld" and returns one reply
	 * line, or an error line for an unknown kind or an unheld spot.
	 */
	private static List<String> addSite(Live l, String kindKey, int x, int z, double built) {
		Worksite.Kind kind = Worksite.Kind.byKey(kindKey);
		if (kind == null)
			return List.of("error=unknown kind " + kindKey);
		Pack p = l.feud().holder("minecraft:overworld", x, z);
		if (p == null)
			return List.of("error=nobody holds " + x + "," + z);
		// Converts block coordinates to chunk coordinates with an arithmetic shift, which floors
		// negatives. Block -1 lands in chunk -1 and block 17 in chunk 1.
		long cell = Territory.key(x >> 4, z >> 4);
		// The post-increment hands out the current counter as the id and advances it for the next
		// site.
		Worksite w = new Worksite(l.feud().nextWorksite++, kind, cell);
		w.built = built;
		// A PEN that is whole() at the given built fraction starts with a herd of 2.
		if (w.whole() && kind == Worksite.Kind.PEN)
			w.herd = 2;
		p.worksites.add(w);
		l.changed();
		return List.of("site=" + w.id + " pack=" + p.id + " kind=" + kind.key());
	}

	/**
	 * Nearest-rank percentile over ascending nanosecond samples, returned in milliseconds. With 5
	 * samples and q=.95, the index is floor(3.8)=3, the fourth smallest. The min keeps q=1 inside
	 * the array, and an empty array gives 0.
	 */
	private static double pct(long[] sorted, double q) {
		if (sorted.length == 0)
			return 0;
		return sorted[Math.min(sorted.length - 1, (int) Math.floor(q * (sorted.length - 1)))] / 1e6;
	}

	// Spawns a kept and a wild zombie and skeleton at world spawn, sets their conversion timers,
	// and reports whether each one is converting.
	//
	// The spawned mobs are discarded again before the report returns.
	static String form(class_3218 level) {
		// Every probe mob is placed at the level's method_43126 position.
		class_2338 at = level.method_43126();
		StringBuilder out = new StringBuilder("form");
		// The outer loop runs the kept case first. The output therefore lists both pack mobs
		// before both wild ones.
		for (boolean kept : new boolean[] { true, false })
			for (var type : List.of(class_1299.field_6051, class_1299.field_6137)) {
				class_1308 m = type.method_5883(level);
				if (m == null)
					return "form error=no " + type;
				// Adds 0.5 on x and z to center the mob on the block.
				m.method_24203(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5);
				if (kept)
					m.method_5780(Live.TAG_GRUNT);
				class_2487 tag = new class_2487();
				// Writes the mob into a fresh tag, sets both timers, then reads the tag back. The
				// same tag is used for both types, and each type reads only the key it uses.
				m.method_5647(tag);
				tag.method_10569("DrownedConversionTime", 300);
				tag.method_10569("StrayConversionTime", 300);
				m.method_5651(tag);
				// Every type in the list that is not a class_1642 is cast to class_1613.
				boolean turning = m instanceof class_1642 z ? z.method_7206() : ((class_1613) m).method_33590();
				// The name is capitalized for the key, so "zombie" yields packZombieTurning or
				// wildZombieTurning.
				String name = type == class_1299.field_6051 ? "zombie" : "skeleton";
				out.append(' ').append(kept ? "pack" : "wild")
					.append(Character.toUpperCase(name.charAt(0))).append(name.substring(1))
					.append("Turning=").append(turning);
				m.method_31472();
			}
		return out.toString();
	}

	// each pack's title, settlement and boss standing, its first chronicle entries and its report,
	// all in the given language
	static List<String> speak(Live l, Lang lang) {
		Feud f = l.feud();
		List<String> out = new ArrayList<>();
		out.add("lang=" + lang.code + " packs=" + f.packs.size());
		for (Pack p : f.packs.values()) {
			// For each pack in the map's order, prints its title, its settlement label and, when
			// the pack has a boss, the boss's name and standing.
			var boss = f.brute(p.boss);
			out.add("pack " + Feud.cap(lang.title(p)) + " | " + p.settlementLabel(true, lang)
				+ " | " + (boss == null ? "-" : lang.name(boss) + ", " + f.standing(boss, lang)));
			int n = 0;
			// n counts every entry, so the loop still walks the whole chronicle but adds only the
			// first four.
			for (Pack.Event e : p.chronicle)
				if (n++ < 4)
					out.add("  chronicle " + e.text(lang));
			// Uses the Report.of overload that takes a language, so the report lines come out
			// localized.
			for (String s : Report.of(f, p, null, lang))
				out.add("  mind " + s);
		}
		return out;
	}

	// territory and marker counts, then one line per pack with its cells
	static List<String> land(Live l) {
		Feud f = l.feud();
		List<String> out = new ArrayList<>();
		CellGround g = l.land;
		// markers in loaded chunks, and how many of those still have their block two above
		int standing = 0, loaded = 0;
		for (var d : l.data().markers.entrySet()) {
			// Dimensions with no loaded level are skipped, so their markers count neither as
			// loaded nor as standing.
			class_3218 level = l.level(d.getKey());
			if (level == null)
				continue;
			for (Markers.Marker m : d.getValue().values()) {
				class_2338 at = class_2338.method_10092(m.pos());
				// Checks whether the chunk holding the marker is loaded before reading any block
				// there.
				if (!level.method_8393(at.method_10263() >> 4, at.method_10260() >> 4))
					continue;
				loaded++;
				if (level.method_8320(at.method_10086(2)).method_26204() instanceof class_2215)
					standing++;
			}
		}
		// The first line joins territory, cell-ground and marker counters with the loaded/standing
		// totals counted above.
		out.add(String.format(java.util.Locale.ROOT,
			"land territorial=%s known=%d waiting=%d asked=%d read=%d readMs=%.1f markers=%d up=%d down=%d loaded=%d standing=%d slowestMarkerMs=%.2f slowestMarker=%s",
			f.territorial(), g.known(), g.waiting(), g.asked.get(), g.read.get(), g.readNanos.get() / 1e6,
			l.markers.count(), l.markers.up, l.markers.down, loaded, standing,
			l.markers.slowest / 1e6, l.markers.slowestWhat));
		for (Pack p : f.packs.values()) {
			long sum = 0;
			for (long k : p.cells)
				sum = 31 * sum + k;
			// The printed sum is the plain total of the cell keys from the stream, not the running
			// value of the loop above.
			out.add(String.format(java.util.Locale.ROOT,
				"pack %s cells=%d sum=%d power=%.1f irregularity=%.2f home=%d,%d",
				p.id.toString().substring(0, 8), p.cells.size(), p.cells.stream().mapToLong(Long::longValue).sum(), f.power(p),
				Territory.irregularity(p.cells), Feud.homeCell(p.campX()), Feud.homeCell(p.campZ())));
		}
		return out;
	}

	// a grid of cells around a point: a letter per pack (capital at its home cell), otherwise
	// '~' closed, '^' costly, '.' open and '?' unknown
	static List<String> landMap(Live l, int cx0, int cz0, int r) {
		// Builds a legend line and then 2r+1 rows of 2r+1 characters. Rows run with z ascending
		// from top to bottom, and columns with x ascending from left to right, so r=4 gives a 9x9
		// grid.
		Feud f = l.feud();
		Map<Long, Character> who = new HashMap<>();
		List<Pack> packs = new ArrayList<>(f.packs.values());
		// Sorting by id keeps each pack's letter stable between calls. After 26 packs the letters
		// wrap, and the 27th pack reuses 'a'.
		packs.sort(Comparator.comparing(p -> p.id));
		List<String> legend = new ArrayList<>();
		for (int i = 0; i < packs.size(); i++) {
			Pack p = packs.get(i);
			char c = (char) ('a' + i % 26);
			// Packs are written in id order, so on a cell claimed twice the later pack's letter
			// wins.
			for (long k : p.cells)
				who.put(k, c);
			// The home cell is written after the pack's own cells so that its capital letter
			// replaces the lowercase one.
			who.put(Territory.key(Feud.homeCell(p.campX()), Feud.homeCell(p.campZ())), Character.toUpperCase(c));
			legend.add(c + "=" + p.title() + " (" + p.cells.size() + ")");
		}
		List<String> out = new ArrayList<>();
		out.add("map " + cx0 + "," + cz0 + " r=" + r + " " + String.join("; ", legend));
		for (int z = cz0 - r; z <= cz0 + r; z++) {
			StringBuilder row = new StringBuilder();
			for (int x = cx0 - r; x <= cx0 + r; x++) {
				long k = Territory.key(x, z);
				Character c = who.get(k);
				if (c != null)
					row.append((char) c);
				else {
					// Territory info is looked up only for cells no pack claims, always in
					// "minecraft:overworld".
					var info = f.territory.info(null, "minecraft:overworld", k);
					// No info prints '?'. Closed prints '~', and an open cell costing more than 3
					// prints '^'. A cost of 4 gives '^', while a cost of 3 gives '.'.
					row.append(info == null ? '?' : !info.open() ? '~' : info.cost() > 3 ? '^' : '.');
				}
			}
			out.add(row.toString());
		}
		return out;
	}
}
