/*
 * Turns the server's ledger payload into plain client-side objects: read fills the player's own
 * position and day, the requested tab and focus, one PackV per pack, one BruteV per brute and the
 * terrain grid, each from named keys of the payload. Packs and brutes sit in insertion-ordered
 * maps keyed by id, so iterating them follows the payload's order, and a brute names its pack by
 * id, which packOf resolves. where then phrases any block position as a distance and compass
 * direction from the stored player position.
 */
package io.github.gardadex.bloodfeud.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Client-side parse of the ledger payload. */
final class FeudView {
    String meName, meDim, open, focus;
    int meX, meZ;
    float meYaw;
    long day;

    /**
     * Pack entry as sent; read overwrites every field from the key of the same name, and the lists
     * start empty and are only appended to.
     */
    static final class PackV {
        String id, name, family, familyTitle, place, dim, boss, liege;
        int color, x, z, grunts, vassals, unknown, unmetRivals, theyKilled, youKilled;
        int builtTier;
        String tier, tierTitle;
        boolean ruined;
        long formed;
        double strength;
        long[] cells = new long[0];
        int[] sites = new int[0];
        final List<String> members = new ArrayList<>();
        final List<Rival> rivals = new ArrayList<>();
        final List<Event> story = new ArrayList<>();
        final List<String> mind = new ArrayList<>();
    }
    /**
     * Brute entry; read fills each field from the key of the same name except dead4good, which
     * comes from the key final.
     */
    static final class BruteV {
        String id, name, full, epithet, type, family, rank, rankTitle, standing,
                pack, dim;
        int level, returned, color, x, z, killedYou, youKilled;
        boolean alive, dead4good, nemesis, hunting, wantsBoss;
        final List<String> scars = new ArrayList<>();
        final List<TraitV> traits = new ArrayList<>();
        final List<String> carries = new ArrayList<>();
        final List<net.minecraft.class_2487> carryItems = new ArrayList<>();
        final List<Event> memories = new ArrayList<>();

        /**
         * True only for a living brute that is a nemesis or hunting, so a dead nemesis gives
         * false.
         */
        boolean after() { return alive && (nemesis || hunting); }
    }

    /**
     * Insertion order keeps the payload's order for display; a repeated id replaces the earlier
     * value but keeps its first position.
     */
    final Map<String, PackV> packs = new LinkedHashMap<>();
    final Map<String, BruteV> brutes = new LinkedHashMap<>();

    int tx0, tz0, cell, n;
    byte[] terrain = new byte[0];

    /**
     * Reads every key without presence checks and casts every list element to a compound where
     * entries are expected; the terrain cell size is the only value clamped.
     */
    static FeudView read(net.minecraft.class_2487 t) {
        FeudView v = new FeudView();
        net.minecraft.class_2487 me = t.method_10562("me");
        v.meName = me.method_10558("name"); v.meX = me.method_10550("x");
        v.meZ = me.method_10550("z"); v.meYaw = me.method_10583("yaw");
        v.meDim = me.method_10558("dim"); v.day = me.method_10537("day");
        v.open = t.method_10558("open"); v.focus = t.method_10558("focus");
        for (net.minecraft.class_2520 x : t.method_10554("packs", 10)) {
            net.minecraft.class_2487 c = (net.minecraft.class_2487) x;
            PackV p = new PackV();
            p.id = c.method_10558("id"); p.name = c.method_10558("name");
            p.family = c.method_10558("family"); p.familyTitle = c.method_10558("familyTitle");
            p.place = c.method_10558("place"); p.dim = c.method_10558("dim");
            p.boss = c.method_10558("boss"); p.liege = c.method_10558("liege");
            p.color = c.method_10550("color"); p.x = c.method_10550("x");
            p.z = c.method_10550("z"); p.tier = c.method_10558("tier");
            p.tierTitle = c.method_10558("tierTitle");
            p.builtTier = c.method_10550("builtTier");
            p.ruined = c.method_10577("ruined");
            p.grunts = c.method_10550("grunts"); p.vassals = c.method_10550("vassals");
            p.unknown = c.method_10550("unknown");
            p.unmetRivals = c.method_10550("unmetRivals");
            p.theyKilled = c.method_10550("theyKilled"); p.youKilled = c.method_10550("youKilled");
            p.formed = c.method_10537("formed"); p.strength = c.method_10574("strength");
            p.cells = c.method_10565("cells"); p.sites = c.method_10561("sites");
            // Each element's string form becomes a member, in list order.
            for (net.minecraft.class_2520 m : c.method_10554("members", 8)) p.members.add(m.method_10714());
            for (net.minecraft.class_2520 r : c.method_10554("rivals", 10)) {
                net.minecraft.class_2487 rc = (net.minecraft.class_2487) r;
                // Each rival keeps only its id and the how text, in payload order.
                p.rivals.add(new Rival(rc.method_10558("id"), rc.method_10558("how")));
            }
            // Story and brute memories share the events helper, so both use the same day and text
            // keys.
            p.story.addAll(events(c.method_10554("story", 10)));
            for (net.minecraft.class_2520 m : c.method_10554("mind", 8)) p.mind.add(m.method_10714());
            // Stored only after all fields are set, keyed by the id just read.
            v.packs.put(p.id, p);
        }
        for (net.minecraft.class_2520 x : t.method_10554("brutes", 10)) {
            net.minecraft.class_2487 c = (net.minecraft.class_2487) x;
            BruteV b = new BruteV();
            b.id = c.method_10558("id"); b.name = c.method_10558("name");
            b.full = c.method_10558("full"); b.epithet = c.method_10558("epithet");
            b.type = c.method_10558("type"); b.family = c.method_10558("family");
            b.rank = c.method_10558("rank"); b.rankTitle = c.method_10558("rankTitle");
            b.standing = c.method_10558("standing"); b.pack = c.method_10558("pack");
            b.dim = c.method_10558("dim"); b.level = c.method_10550("level");
            b.returned = c.method_10550("returned"); b.color = c.method_10550("color");
            b.x = c.method_10550("x"); b.z = c.method_10550("z");
            b.killedYou = c.method_10550("killedYou"); b.youKilled = c.method_10550("youKilled");
            // The flag named dead4good is read from the key final, unlike the other fields.
            b.alive = c.method_10577("alive"); b.dead4good = c.method_10577("final");
            b.nemesis = c.method_10577("nemesis"); b.hunting = c.method_10577("hunting");
            b.wantsBoss = c.method_10577("wantsBoss");
            for (net.minecraft.class_2520 s : c.method_10554("scars", 8)) b.scars.add(s.method_10714());
            for (net.minecraft.class_2520 s : c.method_10554("carries", 8)) b.carries.add(s.method_10714());
            // Carried items are kept as raw compounds without being parsed here.
            for (net.minecraft.class_2520 s : c.method_10554("carryItems", 10))
                b.carryItems.add((net.minecraft.class_2487) s);
            for (net.minecraft.class_2520 tr : c.method_10554("traits", 10)) {
                net.minecraft.class_2487 tc = (net.minecraft.class_2487) tr;
                b.traits.add(new TraitV(tc.method_10558("kind"), tc.method_10577("known"),
                        tc.method_10558("key"), tc.method_10558("title"), tc.method_10558("desc")));
            }
            b.memories.addAll(events(c.method_10554("memories", 10)));
            v.brutes.put(b.id, b);
        }
        net.minecraft.class_2487 tr = t.method_10562("terrain");
        v.tx0 = tr.method_10550("x0"); v.tz0 = tr.method_10550("z0");
        // Clamped to at least 1, so a missing, zero or negative cell size becomes 1.
        v.cell = Math.max(1, tr.method_10550("cell")); v.n = tr.method_10550("n");
        v.terrain = tr.method_10547("data");
        return v;
    }

    /**
     * Builds one Event per entry from its day and text, keeping list order; an empty list gives an
     * empty result.
     */
    private static List<Event> events(net.minecraft.class_2499 list) {
        List<Event> out = new ArrayList<>();
        for (net.minecraft.class_2520 e : list) {
            net.minecraft.class_2487 c = (net.minecraft.class_2487) e;
            out.add(new Event(c.method_10537("day"), c.method_10558("text")));
        }
        return out;
    }

    /**
     * Gives null both for a brute with an empty pack id and for a pack id that is not among the
     * loaded packs.
     */
    PackV packOf(BruteV b) { return b.pack.isEmpty() ? null : packs.get(b.pack); }

    /**
     * Distance is the rounded straight-line block distance from the stored player x and z,
     * ignoring height; only a rounded distance under 24 is right here, so 23.6 rounds to 24 and
     * gets a direction.
     */
    String where(int x, int z) {
        double dx = x - meX, dz = z - meZ;
        int d = (int) Math.round(Math.hypot(dx, dz));
        if (d < 24) return "right here";
        String[] dirs = {"south", "southwest", "west", "northwest", "north",
                "northeast", "east", "southeast"};
        // Bearing 0 is south (+z), 90 is west, in 45-degree octants.
        double bearing = (Math.toDegrees(Math.atan2(-dx, dz)) + 360) % 360;
        // Rounding to the nearest octant gives 8 for bearings of 337.5 and up, and % 8 folds that
        // back to south; for example dx = 100, dz = 0 gives atan2(-100, 0) = -90, plus 360 is 270,
        // and 270 / 45 = 6, east.
        return d + " blocks " + dirs[(int) Math.round(bearing / 45) % 8];
    }

    record Event(long day, String text) {}
    record Rival(String id, String how) {}
    record TraitV(String kind, boolean known, String key, String title, String desc) {}
}
