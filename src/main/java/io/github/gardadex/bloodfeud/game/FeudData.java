/*
 * Saves and restores the feud's whole state with the world. Saving walks the Feud's brutes, packs
 * and abandoned sites, plus the stolen items, markers, built works and ledger recipients held
 * here, and writes each as its own record in the tag. Loading rebuilds the same state in a fixed
 * order: brutes, then packs, then a tier pass for packs that have no tier, then abandoned sites,
 * and finally the worksite id counter, which ends up above every loaded worksite id. Each brute,
 * pack and abandoned site is read inside its own try, so a record that throws is logged and
 * skipped while the rest still load. Many numbers read back are clamped to a range or forced
 * finite before use.
 */
package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.BloodFeud;
import io.github.gardadex.bloodfeud.feud.Brute;
import io.github.gardadex.bloodfeud.feud.DeathCause;
import io.github.gardadex.bloodfeud.feud.Family;
import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Memory;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.Relation;
import io.github.gardadex.bloodfeud.feud.Scar;
import io.github.gardadex.bloodfeud.feud.SettlementTier;
import io.github.gardadex.bloodfeud.feud.Trait;
import io.github.gardadex.bloodfeud.feud.Worksite;
import io.github.gardadex.bloodfeud.feud.strategy.Plan;
import io.github.gardadex.bloodfeud.feud.strategy.Profile;
import io.github.gardadex.bloodfeud.feud.strategy.Resource;
import io.github.gardadex.bloodfeud.feud.strategy.Strategist;
import io.github.gardadex.bloodfeud.feud.strategy.Tie;
import io.github.gardadex.lib.Stores;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/** The whole feud's memory, saved with the world: the Brutes, the packs, and what they carry. */
public final class FeudData extends class_18 {
    /**
     * Key under which Stores.get finds or creates this data for the server.
     */
    static final String NAME = "bloodfeud";
    /**
     * Written as "version" on every save; unverifiedOnEarth compares a loaded save's version
     * against 2.
     */
    private static final int VERSION = 3;
    /**
     * Each instance starts with an empty Feud seeded by a new Random; load fills this same
     * instance rather than replacing it.
     */
    public final Feud feud = new Feud(new Random());

    /** What each Brute has taken off its victims. */
    public final Map<UUID, List<class_1799>> stolen = new HashMap<>();
    /**
     * Outer key is a string and inner key a long; written only when non-empty, and load reads the
     * list whether or not it was written.
     */
    final Map<String, Map<Long, Markers.Marker>> markers = new HashMap<>();
    final Map<Long, Works.Placed> worksBuilt = new HashMap<>();
    /**
     * Stored as UUID strings and parsed back with UUID.fromString on load.
     */
    public final Set<UUID> ledgerGiven = new HashSet<>();

    /**
     * Returns the shared instance, either created fresh or read through load.
     */
    public static FeudData get(MinecraftServer server) {
        FeudData d = Stores.get(server, NAME, FeudData::new, FeudData::load);
        // maxPacks is never written to the tag, so it is set from the config on every call and a
        // config change takes effect at the next get.
        d.feud.maxPacks = BloodFeud.config().maxPacks;
        return d;
    }

    /** Marks the data as needing to be saved. */
    public void changed() { method_80(); }

    /**
     * Writes the top-level counters, then every brute, pack and abandoned site, then the ledger
     * list; markers and built works are added only when non-empty.
     */
    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        tag.method_10569("version", VERSION);
        tag.method_10544("lastNight", feud.lastNight);
        tag.method_10544("nextWorksite", feud.nextWorksite);
        class_2499 brutes = new class_2499();
        // Stolen items go inside each brute's record, so a Brute id in stolen with no Brute in
        // feud.brutes is not saved.
        for (Brute b : feud.brutes.values()) brutes.add(saveBrute(b, registries));
        tag.method_10566("brutes", brutes);
        class_2499 packs = new class_2499();
        for (Pack p : feud.packs.values()) packs.add(savePack(p));
        tag.method_10566("packs", packs);
        if (!markers.isEmpty()) tag.method_10566("markers", Markers.save(markers));
        if (!worksBuilt.isEmpty()) tag.method_10566("worksBuilt", Works.save(worksBuilt));
        class_2499 abandoned = new class_2499();
        for (Feud.AbandonedSite s : feud.abandonedSites) {
            class_2487 st = new class_2487();
            st.method_25927("id", s.packId());
            st.method_10582("family", s.family().key());
            st.method_10569("color", s.color());
            st.method_10582("dimension", s.dimension());
            st.method_10569("siteX", s.siteX());
            st.method_10569("siteY", s.siteY());
            st.method_10569("siteZ", s.siteZ());
            st.method_10569("siteFacing", s.siteFacing());
            st.method_10569("builtTier", s.builtTier());
            // Vassal colours, skipped zones and skipped columns are written only when non-empty,
            // and the load side reads whatever is present for each.
            if (!s.vassalColors().isEmpty()) {
                int[] vc = new int[s.vassalColors().size()];
                for (int i = 0; i < vc.length; i++) vc[i] = s.vassalColors().get(i);
                st.method_10539("vassalColors", vc);
            }
            if (!s.skippedZones().isEmpty())
                st.method_10566("skippedZones", strings(new ArrayList<>(s.skippedZones())));
            if (!s.skippedColumns().isEmpty()) {
                long[] cols = new long[s.skippedColumns().size()];
                int idx = 0;
                for (Long c : s.skippedColumns()) cols[idx++] = c;
                st.method_10564("skippedColumns", cols);
            }
            // Does nothing when the site has no placed blocks, which leaves "placed" absent so
            // loadPlaced returns early.
            savePlaced(st, s.placed());
            abandoned.add(st);
        }
        tag.method_10566("abandonedSites", abandoned);
        // Players already given the Ledger.
        class_2499 given = new class_2499();
        for (UUID u : ledgerGiven) given.add(class_2519.method_23256(u.toString()));
        tag.method_10566("ledgerGiven", given);
        return tag;
    }

    /**
     * Builds one brute's record: identity, looks, traits and scars as key strings, position and
     * death state, one entry per player relation with its memories, and any stolen items.
     */
    private class_2487 saveBrute(Brute b, class_7225.class_7874 registries) {
        class_2487 t = new class_2487();
        t.method_25927("id", b.id);
        t.method_10582("type", b.entityType);
        t.method_10582("family", b.family.key());
        t.method_10582("dimension", b.dimension);
        t.method_10582("name", b.name);
        // A null epithet is written as an empty string, so the "epithet" key is always present.
        t.method_10582("epithet", b.epithet == null ? "" : b.epithet);
        t.method_10569("level", b.level);
        t.method_10548("size", b.size);
        t.method_10569("look", b.look);
        // Traits and scars are saved by their key strings; load looks each key up again and drops
        // any it cannot resolve.
        t.method_10566("traits", strings(b.traits.stream().map(Trait::key).toList()));
        t.method_10566("scars", strings(b.scars.stream().map(Scar::key).toList()));
        // Optional UUIDs such as pack, killedBy and hunting are written only when set; load checks
        // for each before reading it.
        if (b.pack != null) t.method_25927("pack", b.pack);
        t.method_10569("x", b.x);
        t.method_10569("z", b.z);
        t.method_10556("alive", b.alive);
        t.method_10556("finalDeath", b.finalDeath);
        t.method_10544("diedAt", b.diedAt);
        if (b.lastCause != null) t.method_10582("lastCause", b.lastCause.key());
        if (b.killedBy != null) t.method_25927("killedBy", b.killedBy);
        t.method_10569("timesReturned", b.timesReturned);
        t.method_10544("risenAt", b.risenAt);
        if (b.hunting != null) t.method_25927("hunting", b.hunting);
        // Written only when positive; a save without it goes through the plain read of "restUntil"
        // on load.
        if (b.restUntil > 0) t.method_10544("restUntil", b.restUntil);
        class_2499 rels = new class_2499();
        for (Map.Entry<UUID, Relation> e : b.relations.entrySet()) {
            Relation r = e.getValue();
            class_2487 rt = new class_2487();
            rt.method_25927("player", e.getKey());
            rt.method_10556("nemesis", r.nemesis);
            rt.method_10556("met", r.met);
            rt.method_10569("killedPlayer", r.killedPlayer);
            rt.method_10569("killedByPlayer", r.killedByPlayer);
            rt.method_10566("known", strings(r.known.stream().map(Trait::key).toList()));
            class_2499 mems = new class_2499();
            for (Memory m : r.memories) {
                class_2487 mt = new class_2487();
                mt.method_10582("kind", m.kind().key());
                mt.method_10544("time", m.time());
                mt.method_10582("detail", m.detail());
                mems.add(mt);
            }
            rt.method_10566("memories", mems);
            rels.add(rt);
        }
        t.method_10566("relations", rels);
        // What it took from its victims, skipping empty stacks.
        List<class_1799> items = stolen.get(b.id);
        // No "stolen" entry is written when the brute has no list or an empty one; load checks for
        // the entry before reading.
        if (items != null && !items.isEmpty()) {
            class_2499 it = new class_2499();
            for (class_1799 s : items) if (!s.method_7960()) it.add(s.method_57358(registries));
            t.method_10566("stolen", it);
        }
        return t;
    }

    /** Placed blocks, saved as positions plus indices into a palette of block strings. */
    private static void savePlaced(class_2487 t, Map<Long, String> placed) {
        // Writes nothing for an empty map, so loadPlaced finds no "placed" entry and leaves its
        // target untouched.
        if (placed.isEmpty()) return;
        List<String> palette = new ArrayList<>();
        Map<String, Integer> index = new HashMap<>();
        long[] at = new long[placed.size()];
        int[] what = new int[placed.size()];
        int i = 0;
        for (Map.Entry<Long, String> e : placed.entrySet()) {
            at[i] = e.getKey();
            // Each distinct block string gets the next palette index on first sight; for three
            // entries with strings stone, dirt, stone in iteration order, the palette becomes
            // [stone, dirt] and block [0, 1, 0].
            what[i] = index.computeIfAbsent(e.getValue(), k -> { palette.add(k); return palette.size() - 1; });
            i++;
        }
        class_2487 p = new class_2487();
        p.method_10564("at", at);
        p.method_10539("block", what);
        p.method_10566("palette", strings(palette));
        t.method_10566("placed", p);
    }

    /**
     * Rebuilds the position-to-string map by reading the parallel "at" and "block" arrays and
     * looking each index up in the palette.
     */
    private static void loadPlaced(class_2487 t, Map<Long, String> into) {
        if (!t.method_10573("placed", 10)) return;
        class_2487 p = t.method_10562("placed");
        long[] at = p.method_10565("at");
        int[] what = p.method_10561("block");
        class_2499 palette = p.method_10554("palette", 8);
        // Iterating to the shorter array copes with mismatched lengths, and any index outside the
        // palette is skipped rather than throwing.
        for (int i = 0; i < Math.min(at.length, what.length); i++)
            if (what[i] >= 0 && what[i] < palette.size()) into.put(at[i], palette.method_10608(what[i]));
    }

    /** Format version of a saved works; older ones restart from the first step. */
    private static final int WORKS_VERSION = 3;

    /** Saves an in-progress build so it can resume after a restart. */
    private static class_2487 saveWorks(Pack.Works w) {
        // Records the tier range, colours, skip sets and progress counters; "v" lets loadWorks
        // tell whether the progress fields can be used.
        class_2487 t = new class_2487();
        t.method_10556("repair", w.repair);
        t.method_10569("from", w.fromTier);
        t.method_10569("to", w.toTier);
        t.method_10569("color", w.color);
        t.method_10539("vassalColors", w.vassalColors.stream().mapToInt(Integer::intValue).toArray());
        t.method_10566("skipZones", strings(new ArrayList<>(w.skipZones)));
        t.method_10564("skipColumns", w.skipColumns.stream().mapToLong(Long::longValue).toArray());
        t.method_10569("done", w.done);
        t.method_10569("total", w.total);
        t.method_10569("v", WORKS_VERSION);
        t.method_10569("placedCount", w.placedCount);
        t.method_10539("deferred", w.deferred.stream().mapToInt(Integer::intValue).toArray());
        t.method_10544("stalledUntil", w.stalledUntil);
        if (w.wreckedBy != null) t.method_25927("wreckedBy", w.wreckedBy);
        return t;
    }

    /**
     * Rebuilds a works from its record with clamped tiers and non-negative counters; the later
     * progress fields are read only when the saved "v" is current.
     */
    private static Pack.Works loadWorks(class_2487 t) {
        List<Integer> vassals = new ArrayList<>();
        for (int c : t.method_10561("vassalColors")) vassals.add(c);
        Set<String> zones = new HashSet<>();
        for (class_2520 s : t.method_10554("skipZones", 8)) zones.add(s.method_10714());
        Set<Long> cols = new HashSet<>();
        for (long c : t.method_10565("skipColumns")) cols.add(c);
        // from is held in 0..TOWN.level and to in 1..TOWN.level, then raised to at least from; a
        // saved from of -2 and to of 0 gives from 0 and to 1.
        int from = Math.max(0, Math.min(SettlementTier.TOWN.level, t.method_10550("from")));
        int to = Math.max(1, Math.min(SettlementTier.TOWN.level, t.method_10550("to")));
        Pack.Works w = new Pack.Works(t.method_10577("repair"), from, Math.max(from, to), t.method_10550("color"),
                vassals, zones, cols);
        w.done = Math.max(0, t.method_10550("done"));
        w.total = Math.max(0, t.method_10550("total"));
        // total is kept, but placedCount, deferred, stalledUntil and wreckedBy are left as the
        // constructor set them when the version is old.
        if (t.method_10550("v") < WORKS_VERSION) {
            // An older format's progress can't be trusted: keep the site, start the build over.
            BloodFeud.LOG.info("Blood Feud: a settlement build saved by an older version starts over from its first step");
            w.done = 0;
            return w;
        }
        w.placedCount = Math.max(0, t.method_10550("placedCount"));
        // Negative deferred indices are dropped; the rest are added in saved order.
        for (int i : t.method_10561("deferred")) if (i >= 0) w.deferred.add(i);
        w.stalledUntil = t.method_10537("stalledUntil");
        if (t.method_25928("wreckedBy")) w.wreckedBy = t.method_25926("wreckedBy");
        return w;
    }

    /**
     * Writes a pack's identity, home, membership, settlement state, site, works, placed blocks,
     * chronicle and strategy; several fields are written only when set or true.
     */
    static class_2487 savePack(Pack p) {
        class_2487 t = new class_2487();
        t.method_25927("id", p.id);
        t.method_10582("family", p.family.key());
        t.method_10582("dimension", p.dimension);
        t.method_10582("place", p.place);
        t.method_10569("color", p.color);
        t.method_10569("homeX", p.homeX);
        t.method_10569("homeZ", p.homeZ);
        // Flags like retreatHome, settling, bannersDirty and buildStarted are written only when
        // true.
        if (p.retreatHome) t.method_10556("retreatHome", true);
        // settleFromX and settleFromZ exist in the record only while the pack is settling.
        if (p.settling) {
            t.method_10556("settling", true);
            t.method_10569("settleFromX", p.settleFromX);
            t.method_10569("settleFromZ", p.settleFromZ);
        }
        if (p.boss != null) t.method_25927("boss", p.boss);
        if (p.liege != null) t.method_25927("liege", p.liege);
        t.method_10569("grunts", p.grunts);
        t.method_10544("formedAt", p.formedAt);
        t.method_10544("lastAwake", p.lastAwake);
        t.method_10569("playerKills", p.playerKills);
        // A null tier is saved as CAMP's key, so every record written here carries a "tier" key,
        // which load uses to pick between the full read and the legacy path.
        t.method_10582("tier", (p.tier == null ? SettlementTier.CAMP : p.tier).key);
        t.method_10569("builtTier", p.builtTier);
        t.method_10556("ruined", p.ruined);
        t.method_10556("builtRuined", p.builtRuined);
        t.method_10556("siteSet", p.siteSet);
        // Site coordinates and facing are written only with siteSet true, and load reads them
        // under the same condition.
        if (p.siteSet) {
            t.method_10569("siteX", p.siteX);
            t.method_10569("siteY", p.siteY);
            t.method_10569("siteZ", p.siteZ);
            t.method_10569("siteFacing", p.siteFacing);
        }
        if (p.bannersDirty) t.method_10556("bannersDirty", true);
        if (p.buildStarted) t.method_10556("buildStarted", true);
        if (!p.skippedZones.isEmpty())
            t.method_10566("skippedZones", strings(new ArrayList<>(p.skippedZones)));
        if (!p.skippedColumns.isEmpty()) {
            long[] cols = new long[p.skippedColumns.size()];
            int idx = 0;
            for (Long c : p.skippedColumns) cols[idx++] = c;
            t.method_10564("skippedColumns", cols);
        }
        class_2499 met = new class_2499();
        for (UUID u : p.met) met.add(class_2519.method_23256(u.toString()));
        t.method_10566("met", met);
        // works and placed are loaded back only when the pack's site is set.
        if (p.works != null) t.method_10566("works", saveWorks(p.works));
        savePlaced(t, p.placed);
        // The pack's chronicle of events.
        class_2499 chronicle = new class_2499();
        for (Pack.Event e : p.chronicle) {
            class_2487 c = new class_2487();
            // Each chronicle event is stored as its time under "t" and its stored string under
            // "s"; load passes both to p.remember.
            c.method_10544("t", e.time());
            c.method_10582("s", e.stored());
            chronicle.add(c);
        }
        t.method_10566("chronicle", chronicle);
        if (p.founder != null) t.method_25927("founder", p.founder);
        // Always written, though it may hold little; loadStrategy returns early when it is
        // missing.
        t.method_10566("strategy", saveStrategy(p));
        return t;
    }

    /**
     * Packs the pack's strategy state: profile, stores, face totals, cells, worksites, noRoom
     * sets, ties, plan, fame, alarm night and last reason.
     */
    private static class_2487 saveStrategy(Pack p) {
        class_2487 t = new class_2487();
        if (p.profile != null) {
            class_2487 pr = new class_2487();
            pr.method_10549("aggression", p.profile.aggression);
            pr.method_10549("caution", p.profile.caution);
            pr.method_10549("greed", p.profile.greed);
            pr.method_10549("honor", p.profile.honor);
            pr.method_10549("ambition", p.profile.ambition);
            t.method_10566("profile", pr);
        }
        if (p.profileBoss != null) t.method_25927("profileBoss", p.profileBoss);
        class_2487 stores = new class_2487();
        // Every resource is written to stores, zero included, keyed by the resource's key string.
        for (Resource r : Resource.values()) stores.method_10549(r.key(), p.stores[r.ordinal()]);
        t.method_10566("stores", stores);
        class_2487 face = new class_2487();
        for (Resource r : Resource.values()) {
            // Loads in transit are added to the face value before saving; face 2 with loads of 1
            // and 0.5 saves 3.5, and totals of zero or less are left out.
            double v = p.face[r.ordinal()];
            for (double[] load : p.loads.values()) v += load[r.ordinal()];
            if (v > 0) face.method_10549(r.key(), v);
        }
        if (!face.method_33133()) t.method_10566("face", face);
        if (!p.cells.isEmpty()) {
            // Sorting makes the array order independent of the set's iteration order.
            long[] cells = p.cells.stream().mapToLong(Long::longValue).sorted().toArray();
            t.method_10564("cells", cells);
        }
        if (!p.worksites.isEmpty()) t.method_10566("worksites", saveWorksites(p));
        if (!p.noRoom.isEmpty()) {
            class_2487 nr = new class_2487();
            for (Map.Entry<Integer, Set<Long>> e : p.noRoom.entrySet()) {
                // noRoom is keyed by Kind ordinal in memory but saved under the kind's key string,
                // and loadStrategy maps it back by walking every Kind.
                Worksite.Kind k = Worksite.Kind.values()[e.getKey()];
                nr.method_10564(k.key(), e.getValue().stream().mapToLong(Long::longValue).sorted().toArray());
            }
            t.method_10566("noRoom", nr);
        }
        t.method_10566("ties", saveTies(p.ties));
        t.method_10566("playerTies", saveTies(p.playerTies));
        if (p.plan != null) {
            class_2487 pl = new class_2487();
            // The action is saved by enum name; on load, a name that valueOf cannot resolve leaves
            // the pack without a plan.
            pl.method_10582("action", p.plan.action().name());
            if (p.plan.target() != null) pl.method_25927("target", p.plan.target());
            pl.method_10544("since", p.plan.since());
            pl.method_10544("until", p.plan.until());
            t.method_10566("plan", pl);
        }
        t.method_10549("fame", p.fame);
        t.method_10544("alarmNight", p.alarmNight);
        if (!p.lastWhy.isEmpty()) t.method_10582("lastWhy", p.lastWhy);
        return t;
    }

    /**
     * Writes one record per worksite; stock holds only positive amounts, and variant is left out
     * when empty.
     */
    private static class_2499 saveWorksites(Pack p) {
        class_2499 l = new class_2499();
        for (Worksite w : p.worksites) {
            class_2487 c = new class_2487();
            c.method_10544("id", w.id);
            c.method_10582("kind", w.kind.key());
            c.method_10544("cell", w.cell);
            c.method_10549("built", w.built);
            c.method_10549("condition", w.condition);
            c.method_10569("herd", w.herd);
            // Worksite.NOWHERE marks a worksite with no position, and then neither pos nor facing is
            // written.
            if (w.pos != Worksite.NOWHERE) { c.method_10544("pos", w.pos); c.method_10569("facing", w.facing); }
            if (!w.variant.isEmpty()) c.method_10582("variant", w.variant);
            class_2487 stock = new class_2487();
            // Only positive stock is written, and on load a missing resource leaves that slot as
            // the constructor set it.
            for (Resource r : Resource.values()) if (w.stock[r.ordinal()] > 0) stock.method_10549(r.key(), w.stock[r.ordinal()]);
            if (!stock.method_33133()) c.method_10566("stock", stock);
            l.add(c);
        }
        return l;
    }

    /** Unknown kinds are skipped and bad numbers clamped rather than failing the whole pack. */
    static void loadWorksites(class_2499 list, Pack p) {
        for (class_2520 raw : list) {
            // The cast throws for a non-matching element, which propagates to the pack's try in
            // load and skips the whole pack.
            class_2487 c = (class_2487) raw;
            Worksite.Kind k = Worksite.Kind.byKey(c.method_10558("kind"));
            if (k == null) continue;
            Worksite w = new Worksite(c.method_10537("id"), k, c.method_10537("cell"));
            // built is forced finite and held in 0..1, so NaN becomes 0 and 1.7 becomes 1.
            w.built = Math.max(0, Math.min(1, finite(c.method_10574("built"))));
            // A worksite saved without condition starts fully intact at 1.
            w.condition = c.method_10545("condition")
                    ? Math.max(0, Math.min(1, finite(c.method_10574("condition")))) : 1;
            // herd is held in 0..6, so a saved 9 loads as 6.
            w.herd = Math.max(0, Math.min(6, c.method_10550("herd")));
            // Masking with 3 keeps facing in 0..3; a saved 7 or -1 both load as 3.
            if (c.method_10545("pos")) { w.pos = c.method_10537("pos"); w.facing = c.method_10550("facing") & 3; }
            w.variant = c.method_10558("variant");
            class_2487 st = c.method_10562("stock");
            for (Resource r : Resource.values())
                if (st.method_10545(r.key())) w.stock[r.ordinal()] = Math.max(0, finite(st.method_10574(r.key())));
            p.worksites.add(w);
        }
    }

    /**
     * Writes each tie as its target UUID with grudge, trust and fear, plus three night or time
     * markers.
     */
    private static class_2499 saveTies(Map<UUID, Tie> ties) {
        class_2499 l = new class_2499();
        for (Map.Entry<UUID, Tie> e : ties.entrySet()) {
            Tie t = e.getValue();
            class_2487 c = new class_2487();
            c.method_25927("id", e.getKey());
            c.method_10549("grudge", t.grudge);
            c.method_10549("trust", t.trust);
            c.method_10549("fear", t.fear);
            c.method_10544("pactUntil", t.pactUntil);
            c.method_10544("lastNight", t.lastNight);
            c.method_10544("betrayedNight", t.betrayedNight);
            l.add(c);
        }
        return l;
    }

    /**
     * Restores the founder and the strategy state written by saveStrategy, clamping or forcing
     * numbers finite along the way.
     */
    static void loadStrategy(class_2487 pack, Pack p) {
        // founder is read before the strategy check, so a pack whose record lacks "strategy" still
        // gets its saved founder.
        if (pack.method_25928("founder")) p.founder = pack.method_25926("founder");
        if (!pack.method_10573("strategy", 10)) return;
        class_2487 t = pack.method_10562("strategy");
        if (t.method_10573("profile", 10)) {
            class_2487 pr = t.method_10562("profile");
            Profile prof = new Profile();
            prof.aggression = pr.method_10574("aggression");
            prof.caution = pr.method_10574("caution");
            prof.greed = pr.method_10574("greed");
            prof.honor = pr.method_10574("honor");
            prof.ambition = pr.method_10574("ambition");
            // Profile values are taken as read and then passed through prof.clamp().
            prof.clamp();
            p.profile = prof;
        }
        if (t.method_25928("profileBoss")) p.profileBoss = t.method_25926("profileBoss");
        if (t.method_10573("stores", 10)) {
            class_2487 st = t.method_10562("stores");
            // Missing resources keep their current slot value; saved ones are forced finite and at
            // least 0.
            for (Resource r : Resource.values())
                if (st.method_10545(r.key())) p.stores[r.ordinal()] = Math.max(0, finite(st.method_10574(r.key())));
        }
        if (t.method_10573("face", 10)) {
            class_2487 f = t.method_10562("face");
            // Loads in transit were folded into the face totals when saved.
            for (Resource r : Resource.values())
                if (f.method_10545(r.key())) p.face[r.ordinal()] = Math.max(0, finite(f.method_10574(r.key())));
        }
        for (long k : t.method_10565("cells")) p.cells.add(k);
        loadWorksites(t.method_10554("worksites", 10), p);
        // Walks every Kind and adds only those with a non-empty array, creating the set for that
        // kind's ordinal on first use.
        class_2487 nr = t.method_10562("noRoom");
        for (Worksite.Kind k : Worksite.Kind.values()) {
            long[] cells = nr.method_10565(k.key());
            if (cells.length == 0) continue;
            Set<Long> s = p.noRoom.computeIfAbsent(k.ordinal(), kk -> new HashSet<>());
            for (long cell : cells) s.add(cell);
        }
        loadTies(t.method_10554("ties", 10), p.ties);
        loadTies(t.method_10554("playerTies", 10), p.playerTies);
        if (t.method_10573("plan", 10)) {
            class_2487 pl = t.method_10562("plan");
            try {
                // valueOf throws IllegalArgumentException for an unknown name, and the catch below
                // lets the rest of the strategy still load.
                Strategist.Action a = Strategist.Action.valueOf(pl.method_10558("action"));
                p.plan = new Plan(a, pl.method_25928("target") ? pl.method_25926("target") : null,
                        pl.method_10537("since"), pl.method_10537("until"));
            } catch (IllegalArgumentException ignored) {
                // Unknown action: the pack is left without a plan.
            }
        }
        // NaN, infinite or negative fame becomes 0.
        p.fame = Math.max(0, finite(t.method_10574("fame")));
        if (t.method_10545("alarmNight")) p.alarmNight = t.method_10537("alarmNight");
        p.lastWhy = t.method_10558("lastWhy");
    }

    /**
     * Fills the map with ties read from the list; each tie is clamped before it is stored under
     * its UUID.
     */
    private static void loadTies(class_2499 list, Map<UUID, Tie> into) {
        for (class_2520 raw : list) {
            class_2487 c = (class_2487) raw;
            // An entry without an id has no key to be stored under and is skipped.
            if (!c.method_25928("id")) continue;
            Tie tie = new Tie();
            tie.grudge = finite(c.method_10574("grudge"));
            tie.trust = finite(c.method_10574("trust"));
            tie.fear = finite(c.method_10574("fear"));
            // Absent night or time markers default to Long.MIN_VALUE.
            tie.pactUntil = c.method_10545("pactUntil") ? c.method_10537("pactUntil") : Long.MIN_VALUE;
            tie.lastNight = c.method_10545("lastNight") ? c.method_10537("lastNight") : Long.MIN_VALUE;
            tie.betrayedNight = c.method_10545("betrayedNight") ? c.method_10537("betrayedNight") : Long.MIN_VALUE;
            tie.clamp();
            into.put(c.method_25926("id"), tie);
        }
    }

    /**
     * Replaces NaN and either infinity with 0 and passes every finite value through unchanged.
     */
    private static double finite(double v) { return Double.isFinite(v) ? v : 0; }

    /**
     * Builds a fresh FeudData from a saved tag; records with an unknown family are skipped, and
     * any record that throws is logged and skipped.
     */
    static FeudData load(class_2487 tag, class_7225.class_7874 registries) {
        FeudData d = new FeudData();
        Feud f = d.feud;
        f.lastNight = tag.method_10537("lastNight");
        // Markers, built works and ledger recipients are read first, outside the per-record try
        // blocks.
        Markers.load(tag.method_10554("markers", 10), d.markers);
        Works.load(tag.method_10554("worksBuilt", 10), d.worksBuilt);
        for (class_2520 u : tag.method_10554("ledgerGiven", 8))
            d.ledgerGiven.add(UUID.fromString(u.method_10714()));

        // Brutes are loaded before packs, so the tier pass for packs without a tier can query the
        // feud with every brute already in place.
        for (class_2520 raw : tag.method_10554("brutes", 10)) {
          try {
            class_2487 t = (class_2487) raw;
            Family family = Family.byKey(t.method_10558("family"));
            if (family == null) continue;
            Brute b = new Brute(t.method_25926("id"), t.method_10558("type"), family, t.method_10558("dimension"),
                    t.method_10558("name"), t.method_10537("risenAt"));
            b.epithet = t.method_10558("epithet");
            b.level = t.method_10550("level");
            // A save without size gets one from the id's hash, from 0.86 to 1.16; a low hash byte
            // of 128 gives 0.86 + 128/255 × 0.3 ≈ 1.011.
            b.size = t.method_10545("size") ? t.method_10583("size") : 0.86F + (b.id.hashCode() & 0xFF) / 255f * 0.3F;
            // A missing look falls back to the low 16 bits of the id's hash, so the same Brute
            // always gets the same value.
            b.look = t.method_10545("look") ? t.method_10550("look") : (b.id.hashCode() & 0xFFFF);
            for (class_2520 s : t.method_10554("traits", 8)) {
                Trait tr = Trait.byKey(s.method_10714());
                if (tr != null) b.traits.add(tr);
            }
            for (class_2520 s : t.method_10554("scars", 8)) {
                Scar sc = Scar.byKey(s.method_10714());
                if (sc != null) b.scars.add(sc);
            }
            if (t.method_25928("pack")) b.pack = t.method_25926("pack");
            b.x = t.method_10550("x");
            b.z = t.method_10550("z");
            b.alive = t.method_10577("alive");
            b.finalDeath = t.method_10577("finalDeath");
            b.diedAt = t.method_10537("diedAt");
            if (t.method_10545("lastCause"))
                b.lastCause = DeathCause.byKey(t.method_10558("lastCause"));
            if (t.method_25928("killedBy")) b.killedBy = t.method_25926("killedBy");
            b.timesReturned = t.method_10550("timesReturned");
            if (t.method_25928("hunting")) b.hunting = t.method_25926("hunting");
            b.restUntil = t.method_10537("restUntil");
            for (class_2520 rr : t.method_10554("relations", 10)) {
                class_2487 rt = (class_2487) rr;
                // Each saved relation is obtained through b.relation for its player before its
                // fields are filled.
                Relation r = b.relation(rt.method_25926("player"));
                r.nemesis = rt.method_10577("nemesis");
                r.met = rt.method_10577("met");
                r.killedPlayer = rt.method_10550("killedPlayer");
                r.killedByPlayer = rt.method_10550("killedByPlayer");
                for (class_2520 s : rt.method_10554("known", 8)) {
                    Trait tr = Trait.byKey(s.method_10714());
                    if (tr != null) r.known.add(tr);
                }
                for (class_2520 mm : rt.method_10554("memories", 10)) {
                    class_2487 mt = (class_2487) mm;
                    Memory.Kind k = Memory.Kind.byKey(mt.method_10558("kind"));
                    // Memories with an unknown kind are dropped; the rest go through r.remember in
                    // saved order.
                    if (k != null) r.remember(new Memory(k, mt.method_10537("time"), mt.method_10558("detail")));
                }
            }
            if (t.method_10545("stolen")) {
                List<class_1799> items = new ArrayList<>();
                for (class_2520 it : t.method_10554("stolen", 10)) {
                    // Empty stacks are dropped on load too; a brute with a "stolen" entry still
                    // gets a list, even if every stack was empty.
                    class_1799 s = class_1799.method_57359(registries, (class_2487) it);
                    if (!s.method_7960()) items.add(s);
                }
                d.stolen.put(b.id, items);
            }
            // A brute is added only after its whole record has been read, so one that throws part
            // way leaves nothing behind.
            f.brutes.put(b.id, b);
          } catch (RuntimeException e) {
            BloodFeud.LOG.warn("Skipped a Brute that couldn't be read: {}", e.toString());
          }
        }

        // Packs saved without a tier are collected and given one once all packs are loaded.
        f.campsEnabled = BloodFeud.config().buildCamps;
        List<Pack> legacyPacks = new ArrayList<>();
        // Packs are read like brutes: unknown family skips one, an exception logs and skips it,
        // and only a fully read pack is added.
        for (class_2520 raw : tag.method_10554("packs", 10)) {
          try {
            class_2487 t = (class_2487) raw;
            Family family = Family.byKey(t.method_10558("family"));
            if (family == null) continue;
            Pack p = new Pack(t.method_25926("id"), family, t.method_10558("dimension"),
                    t.method_10558("place"), t.method_10550("color"), t.method_10550("homeX"), t.method_10550("homeZ"),
                    t.method_10537("formedAt"));
            p.settling = t.method_10577("settling");
            p.retreatHome = t.method_10577("retreatHome");
            p.settleFromX = t.method_10550("settleFromX");
            p.settleFromZ = t.method_10550("settleFromZ");
            if (t.method_25928("boss")) p.boss = t.method_25926("boss");
            if (t.method_25928("liege")) p.liege = t.method_25926("liege");
            p.grunts = t.method_10550("grunts");
            p.lastAwake = t.method_10537("lastAwake");
            p.playerKills = t.method_10550("playerKills");
            // With a tier key, the settlement fields are read and clamped; without one, the pack
            // waits for the tier pass after the loop.
            if (t.method_10545("tier")) {
                SettlementTier parsed = SettlementTier.byKey(t.method_10558("tier"));
                p.tier = parsed != null ? parsed : SettlementTier.CAMP;
                // builtTier is held in 0..TOWN.level, and an unknown tier key falls back to CAMP.
                p.builtTier = Math.max(0, Math.min(SettlementTier.TOWN.level, t.method_10550("builtTier")));
                p.ruined = t.method_10577("ruined");
                p.builtRuined = t.method_10577("builtRuined");
                p.siteSet = t.method_10577("siteSet");
                if (p.siteSet) {
                    p.siteX = t.method_10550("siteX");
                    p.siteY = t.method_10550("siteY");
                    p.siteZ = t.method_10550("siteZ");
                    // floorMod keeps facing in 0..3 even for negative values, so -1 loads as 3.
                    p.siteFacing = Math.floorMod(t.method_10550("siteFacing"), 4);
                }
                p.bannersDirty = t.method_10577("bannersDirty");
                p.buildStarted = t.method_10577("buildStarted");
                for (class_2520 s : t.method_10554("skippedZones", 8))
                    p.skippedZones.add(s.method_10714());
                for (long c : t.method_10565("skippedColumns")) p.skippedColumns.add(c);
                // forgetSite clears siteSet before works and placed are read below, so an
                // unverified site drops those too.
                if (unverifiedOnEarth(tag, p.dimension)) forgetSite(p);
            } else {
                // Packs without a tier start with no built tier and no site; their tier and ruined
                // flag are set after every pack is loaded.
                p.builtTier = 0; p.siteSet = false; legacyPacks.add(p);
            }
            for (class_2520 s : t.method_10554("met", 8))
                p.met.add(UUID.fromString(s.method_10714()));
            // works and placed are restored only for a pack whose site survived the checks above.
            if (p.siteSet && t.method_10573("works", 10)) p.works = loadWorks(t.method_10562("works"));
            if (p.siteSet) loadPlaced(t, p.placed);
            for (class_2520 c : t.method_10554("chronicle", 10))
                p.remember(((class_2487) c).method_10537("t"), ((class_2487) c).method_10558("s"));
            loadStrategy(t, p);
            // A pack saved without a founder takes its boss as founder.
            if (p.founder == null) p.founder = p.boss;
            f.packs.put(p.id, p);
          } catch (RuntimeException e) {
            BloodFeud.LOG.warn("Skipped a pack that couldn't be read: {}", e.toString());
          }
        }
        // Packs saved without a tier: derive it from what they have; one that sustains none is a ruined camp.
        for (Pack p : legacyPacks) {
            // This pass runs after the pack loop, so members, strength and vassals are asked of a
            // feud that holds every loaded brute and pack.
            SettlementTier sustained = SettlementTier.forPack(f.members(p).size(), p.grunts, f.strength(p), !f.vassals(p).isEmpty());
            // A pack whose members, grunts, strength and vassals sustain no tier becomes a CAMP
            // marked ruined; otherwise it takes the tier they sustain and is not ruined.
            p.tier = sustained == SettlementTier.NONE ? SettlementTier.CAMP : sustained;
            p.ruined = sustained == SettlementTier.NONE;
        }
        // Abandoned sites are rebuilt here; one with an unknown family, no id, or an unverified
        // Earth site is skipped.
        for (class_2520 raw : tag.method_10554("abandonedSites", 10)) {
          try {
            class_2487 st = (class_2487) raw;
            Family fam = Family.byKey(st.method_10558("family"));
            if (fam == null || !st.method_25928("id")) continue;
            if (unverifiedOnEarth(tag, st.method_10558("dimension"))) continue;
            // builtTier is held in 1..TOWN.level, so a saved 0 loads as 1.
            int bt = Math.max(1, Math.min(SettlementTier.TOWN.level, st.method_10550("builtTier")));
            List<Integer> vc = new ArrayList<>();
            for (int c : st.method_10561("vassalColors")) vc.add(c);
            Set<String> sz = new HashSet<>();
            for (class_2520 s : st.method_10554("skippedZones", 8)) sz.add(s.method_10714());
            Set<Long> sc = new HashSet<>();
            for (long c : st.method_10565("skippedColumns")) sc.add(c);
            Map<Long, String> placed = new HashMap<>();
            loadPlaced(st, placed);
            f.abandonedSites.add(new Feud.AbandonedSite(
                    st.method_25926("id"), fam, st.method_10550("color"), st.method_10558("dimension"),
                    st.method_10550("siteX"), st.method_10550("siteY"), st.method_10550("siteZ"),
                    Math.floorMod(st.method_10550("siteFacing"), 4), bt, vc, sz, sc, placed));
          } catch (RuntimeException e) {
            BloodFeud.LOG.warn("Skipped an abandoned site that couldn't be read: {}", e.toString());
          }
        }
        // The counter starts from the saved value, at least 1, and is raised past every loaded
        // worksite id; a saved 5 with ids 3 and 9 gives 10.
        long next = Math.max(1, tag.method_10537("nextWorksite"));
        for (Pack p : f.packs.values()) for (Worksite w : p.worksites) next = Math.max(next, w.id + 1);
        f.nextWorksite = next;
        return d;
    }

    /** Sites on Earth saved before version 2 can't be trusted. */
    private static boolean unverifiedOnEarth(class_2487 saved, String dimension) {
        // A version-1 save naming an Earth dimension returns true; saves at version 2 or above
        // always return false.
        return saved.method_10550("version") < 2 && Earth.is(dimension);
    }

    /**
     * Resets every site and build field that the tier branch of load reads, leaving the pack with
     * no site to rebuild from.
     */
    private static void forgetSite(Pack p) {
        p.siteSet = false; p.builtTier = 0; p.builtRuined = false;
        p.buildStarted = false; p.bannersDirty = false;
        p.skippedZones.clear(); p.skippedColumns.clear();
    }

    /**
     * Wraps each string as a list element, in the list's order.
     */
    private static class_2499 strings(List<String> values) {
        class_2499 l = new class_2499();
        for (String v : values) l.add(class_2519.method_23256(v));
        return l;
    }
}
