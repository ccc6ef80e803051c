package io.github.gardadex.bloodfeud.client;

import io.github.gardadex.bloodfeud.BloodFeud;
import io.github.gardadex.bloodfeud.feud.Lang;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1058;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1547;
import net.minecraft.class_1642;
import net.minecraft.class_17;
import net.minecraft.class_1738;
import net.minecraft.class_1753;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1826;
import net.minecraft.class_1831;
import net.minecraft.class_20;
import net.minecraft.class_21;
import net.minecraft.class_2215;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_5348;
import net.minecraft.class_5418;
import net.minecraft.class_5481;
import net.minecraft.class_6880;
import net.minecraft.class_7833;
import net.minecraft.class_9282;
import net.minecraft.class_9334;
import net.minecraft.class_9428;

/**
 * The ledger screen: Overview / Packs / Brutes / Map. The map paints pack territory, their sites,
 * banners and labels, faint liege links, your position and the brutes that are after you.
 */
final class LedgerScreen extends class_437 {
    private static final int LEATHER = 0xFF3A2216, LEATHER_HI = 0xFF5A3624;
    private static final int PAPER = 0xFFEDE2C8, PAPER_DARK = 0xFFDCCDAA, PAPER_LINE = 0xFFC9B68F;
    private static final int INK = 0xFF2B1A12, FADED = 0xFF7A6652;
    private static final int BLOOD = 0xFF9A1222, BRUTE = 0xFF9A5A00, KING = 0xFF6A1E9A;
    private static final int GOOD = 0xFF1E6B1E, LINK = 0xFF1B3F8E;
    private static final int HOVER = 0x30FFFFFF;

    private static final String[] TABS = {
            "screen.tab.overview", "screen.tab.packs", "screen.tab.brutes", "screen.tab.map"};

    private FeudView view;
    private int tab;
    private String selPack, selBrute;
    private double listScroll, docScroll;
    private Doc doc;
    private int docWidth = -1;
    private final Map<String, class_1309> portraits = new HashMap<>();

    // map state
    private class_1043 terrain;
    private double mapX, mapZ, zoom = -1;
    private boolean dragging;

    // layout
    private int px, py, pw, ph, bodyY, listW;
    private Line docHot;
    private Marker mapHot;

    LedgerScreen(FeudView view) {
        super(class_2561.method_43470(lang().t("screen.title")));
        update(view);
    }

    void update(FeudView v) {
        this.view = v;
        this.tab = switch (v.open) {
            case "map" -> 3;
            default -> tab;
        };
        if (v.focus.startsWith("pack:")) {
            this.selPack = v.focus.substring(5);
            this.tab = 1;
        } else if (v.focus.startsWith("brute:")) {
            this.selBrute = v.focus.substring(6);
            this.tab = 2;
        }
        if (selPack == null || !v.packs.containsKey(selPack)) {
            selPack = packs().isEmpty() ? null : packs().get(0).id;
        }
        if (selBrute == null || !v.brutes.containsKey(selBrute)) {
            selBrute = brutes().isEmpty() ? null : brutes().get(0).id;
        }
        if (terrain != null) {
            terrain.close();
            terrain = null;
        }
        zoom = -1;
        doc = null;
        portraits.clear(); // dressed anew from the view's gear and colour
    }

    @Override
    protected void method_25426() {
        pw = Math.min(field_22789 - 12, 470);
        ph = Math.min(field_22790 - 12, 290);
        px = (field_22789 - pw) / 2;
        py = (field_22790 - ph) / 2;
        bodyY = py + 26;
        listW = Math.max(110, Math.min(150, pw / 3));
        doc = null; // rebuild wrapping for the new size
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25432() {
        if (terrain != null) {
            field_22787.method_1531().method_4615(TERRAIN);
            terrain = null;
        }
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float pt) {
        super.method_25394(g, mx, my, pt);
        // the ledger: a leather binder with parchment inside
        g.method_25294(px - 4, py - 4, px + pw + 4, py + ph + 4, LEATHER);
        g.method_25294(px - 3, py - 3, px + pw + 3, py - 2, LEATHER_HI);
        g.method_25294(px, py, px + pw, py + ph, PAPER);
        g.method_25294(px, py, px + pw, py + 22, PAPER_DARK);
        g.method_25294(px, py + 22, px + pw, py + 23, PAPER_LINE);

        Lang l = lang();
        int tw = g.method_51439(field_22793,
                class_2561.method_43470("\u2620 " + l.t("screen.title"))
                        .method_27694(s -> s.method_10982(true)),
                px + 8, py + 7, BLOOD, false);
        String sub = l.t("screen.day", view.day) + " \u00b7 " + view.meName;
        if (pw > 360) g.method_51433(field_22793, sub, tw + 10, py + 7, FADED, false);

        // tabs down the right of the title bar
        int tx = px + pw - 6;
        for (int i = TABS.length - 1; i >= 0; i--) {
            int w = field_22793.method_1727(l.t(TABS[i])) + 12;
            tx -= w;
            boolean hot = in(mx, my, tx, py + 3, w, 18);
            if (i == tab)
                g.method_25294(tx, py + 3, tx + w, py + 23, PAPER);
            else if (hot) g.method_25294(tx, py + 3, tx + w, py + 22, 0x20000000);
            g.method_51433(field_22793, l.t(TABS[i]), tx + 6, py + 9,
                    i == tab ? BLOOD : hot ? INK : FADED, false);
            tx -= 2;
        }

        switch (tab) {
            case 0 -> renderDoc(g, mx, my, px + 10, bodyY, pw - 20, py + ph - bodyY - 6);
            case 1, 2 -> {
                renderList(g, mx, my);
                g.method_25294(px + listW, bodyY, px + listW + 1, py + ph - 6, PAPER_LINE);
                renderDoc(g, mx, my, px + listW + 10, bodyY, pw - listW - 18, py + ph - bodyY - 6);
            }
            case 3 -> renderMap(g, mx, my);
        }
    }

    @Override
    public void method_25420(class_332 g, int mx, int my, float pt) {
        method_52752(g);
    }

    // ---------- data lists ----------

    private List<FeudView.PackV> packs() {
        List<FeudView.PackV> out = new ArrayList<>(view.packs.values());
        // nearest first (in this dimension), packs elsewhere last
        out.sort(Comparator.comparingDouble(p -> p.dim.equals(view.meDim)
                ? Math.hypot(p.x - view.meX, p.z - view.meZ) : 1e12));
        return out;
    }

    private List<FeudView.BruteV> brutes() {
        List<FeudView.BruteV> out = new ArrayList<>(view.brutes.values());
        out.sort(Comparator.comparingInt((FeudView.BruteV b) -> b.after() ? 0 : b.alive ? 1 : 2)
                .thenComparingInt(b -> -b.level).thenComparing(b -> b.name));
        return out;
    }

    private record Entry(String id, class_1799 icon, String title, int color, String sub, int subColor) {}

    private List<Entry> entries() {
        List<Entry> out = new ArrayList<>();
        if (tab == 1) {
            for (FeudView.PackV p : packs()) {
                FeudView.BruteV boss = view.brutes.get(p.boss);
                String tierTag = p.tierTitle.isEmpty() ? "" : p.tierTitle + " \u00b7 ";
                String sub = tierTag + (boss != null ? boss.name + " \u00b7 " : "") + where(p.dim, p.x, p.z);
                out.add(new Entry(p.id, banner(p.color), p.name,
                        p.liege.isEmpty() && p.vassals > 0 ? KING : INK, sub, FADED));
            }
        } else {
            Lang l = lang();
            for (FeudView.BruteV b : brutes()) {
                boolean fem = fem(b);
                String sub = !b.alive
                        ? gendered(b.dead4good ? "screen.list.dead_for_good" : "screen.list.dead_for_now", fem)
                        : b.nemesis ? l.t("screen.nemesis") + " \u00b7 " + lv(b.level)
                        : b.hunting ? l.t("screen.hunting") + " \u00b7 " + lv(b.level)
                        : l.t("screen.lv_rank", b.level, b.rankTitle);
                out.add(new Entry(b.id, egg(b.type), b.full,
                        b.alive ? rankInk(b.rank) : FADED, sub, b.after() ? BLOOD : FADED));
            }
        }
        return out;
    }

    private void renderList(class_332 g, int mx, int my) {
        List<Entry> es = entries();
        int x = px + 4, y0 = bodyY, h = (py + ph - 6) - bodyY, rowH = 24;
        listScroll = class_3532.method_15350(listScroll, 0, Math.max(0, es.size() * rowH - h));
        g.method_44379(x, y0, px + listW, y0 + h);
        String sel = tab == 1 ? selPack : selBrute;
        if (es.isEmpty())
            g.method_51440(field_22793,
                    class_5348.method_29430(lang().t(tab == 1 ? "screen.no_packs" : "screen.no_brutes")),
                    x + 4, y0 + 4, listW - 12, FADED);
        for (int i = 0; i < es.size(); i++) {
            Entry e = es.get(i);
            int y = y0 + i * rowH - (int) listScroll;
            if (y + rowH < y0 || y > y0 + h) continue;
            boolean selected = e.id.equals(sel);
            if (selected)
                g.method_25294(x, y, px + listW - 2, y + rowH - 1, PAPER_DARK);
            else if (in(mx, my, x, y, listW - 6, rowH - 1) && my >= y0 && my < y0 + h)
                g.method_25294(x, y, px + listW - 2, y + rowH - 1, 0x18000000);
            g.method_51427(e.icon, x + 2, y + 4);
            int tw = listW - 30;
            g.method_51433(field_22793, clip(e.title, tw), x + 22, y + 3, e.color, false);
            g.method_51433(field_22793, clip(e.sub, tw), x + 22, y + 13, e.subColor, false);
        }
        g.method_44380();
    }

    // ---------- the document pane (every page is lines, wrapped and linked) ----------

    private static final class Doc {
        final List<Line> lines = new ArrayList<>();
        int height;
        int reserveH;  // height of the portrait/banner area beside the top of the text
        int reserveW;  // ...and its width, kept free on the right
    }

    private record Line(int y, int h, int indent, class_5481 text, int color,
            String link, class_1799 icon, List<class_2561> tip, float bar, int barColor) {}

    private final class DocBuilder {
        final Doc d = new Doc();
        final int width;

        DocBuilder(int width, int reserveW, int reserveH) {
            this.width = width;
            this.d.reserveW = reserveW;
            this.d.reserveH = reserveH;
        }

        private int widthAt(int indent) {
            boolean beside = d.height < d.reserveH;
            return (beside ? width - d.reserveW : width) - indent;
        }

        DocBuilder text(class_2561 c, int color, String link, List<class_2561> tip, int indent) {
            for (class_5481 s : field_22793.method_1728(c, Math.max(40, widthAt(indent)))) {
                d.lines.add(new Line(d.height, 10, indent, s, color, link, null, tip, -1, 0));
                d.height += 10;
            }
            return this;
        }

        DocBuilder text(String s, int color) {
            return text(class_2561.method_43470(s), color, null, null, 0);
        }

        DocBuilder bold(String s, int color) {
            return text(class_2561.method_43470(s).method_27694(st -> st.method_10982(true)), color, null, null, 0);
        }

        DocBuilder heading(String s) {
            gap(4);
            text(class_2561.method_43470(s.toUpperCase()).method_27694(st -> st.method_10982(true)), BLOOD, null,
                    null, 0);
            d.height += 1;
            return this;
        }

        DocBuilder link(String s, int color, String link) {
            return text(class_2561.method_43470(s).method_27696(class_2583.field_24360.method_30938(true)), color,
                    link, null, 0);
        }

        DocBuilder iconRow(class_1799 icon, String title, int color, String link, String note, int noteColor) {
            int indent = 20;
            d.lines.add(new Line(d.height, 20, indent,
                    class_2561.method_43470(title).method_27696(link == null ? class_2583.field_24360
                            : class_2583.field_24360.method_30938(true)).method_30937(),
                    color, link, icon, null, -1, 0));
            if (note != null && !note.isEmpty()) {
                d.lines.add(new Line(d.height + 10, 10, indent,
                        class_2561.method_43470(note).method_30937(), noteColor, null, null, null, -1, 0));
            }
            d.height += 21;
            return this;
        }

        DocBuilder bar(String label, float value, int color) {
            return bar(label, value, color, 0);
        }

        DocBuilder bar(String label, float value, int color, int indent) {
            d.lines.add(new Line(d.height, 12, indent,
                    class_2561.method_43470(label).method_30937(),
                    FADED, null, null, null, class_3532.method_15363(value, 0f, 1f), color));
            d.height += 13;
            return this;
        }

        DocBuilder gap(int h) {
            if (d.height > 0) d.height += h;
            return this;
        }

        Doc done() {
            d.height = Math.max(d.height, d.reserveH);
            return d;
        }
    }

    private Doc buildDoc(int width) {
        return switch (tab) {
            case 0 -> overview(width);
            case 1 -> selPack == null ? empty(width) : packPage(width, view.packs.get(selPack));
            case 2 -> selBrute == null ? empty(width) : brutePage(width, view.brutes.get(selBrute));
            default -> empty(width);
        };
    }

    private Doc empty(int width) {
        return new DocBuilder(width, 0, 0).text(lang().t("screen.nothing"), FADED).done();
    }

    private Doc overview(int width) {
        DocBuilder b = new DocBuilder(width, 0, 0);
        long kings = view.packs.values().stream().filter(p -> p.liege.isEmpty() && p.vassals > 0).count();
        long alive = view.brutes.values().stream().filter(brute -> brute.alive).count();
        Lang l = lang();
        b.bold(l.t("screen.so_far"), INK);
        b.text(l.t(view.packs.size() == 1 ? "screen.known.one" : "screen.known.many", view.packs.size())
                + (kings > 0 ? l.t(kings == 1 ? "screen.kings.one" : "screen.kings.many", kings) : "") + "."
                + " " + l.t("screen.met", view.brutes.size(), alive), FADED);

        List<FeudView.BruteV> after = brutes().stream().filter(FeudView.BruteV::after).toList();
        b.heading(l.t("screen.h.after_you"));
        if (after.isEmpty()) b.text(l.t("screen.no_one_now"), FADED);
        for (FeudView.BruteV brute : after) {
            b.iconRow(egg(brute.type), brute.full, BLOOD, "brute:" + brute.id,
                    (l.t(brute.nemesis ? "screen.nemesis" : "screen.hunting") + " \u00b7 " + lv(brute.level) + " \u00b7 "
                            + (brute.killedYou == 0 ? l.t("screen.not_killed_yet")
                                    : l.t("screen.killed_you", times(brute.killedYou))))
                            + " \u00b7 " + where(brute.dim, brute.x, brute.z),
                    FADED);
        }

        List<FeudView.PackV> strong = new ArrayList<>(view.packs.values());
        strong.sort(Comparator.comparingDouble(p -> -p.strength));
        if (!strong.isEmpty()) {
            b.heading(l.t("screen.h.strongest"));
            double top = strong.get(0).strength;
            for (FeudView.PackV p : strong.subList(0, Math.min(4, strong.size()))) {
                FeudView.BruteV boss = view.brutes.get(p.boss);
                b.iconRow(banner(p.color), p.name, p.liege.isEmpty() && p.vassals > 0 ? KING : LINK,
                        "pack:" + p.id,
                        (p.tierTitle.isEmpty() ? "" : p.tierTitle + " \u00b7 ")
                                + (boss != null ? l.t(p.vassals > 0 ? "screen.king_name" : "screen.boss_name", boss.name) + " \u00b7 " : "")
                                + plural(p.members.size(), "screen.brutes") + ", "
                                + plural(p.grunts, "screen.grunts") + " \u00b7 " + where(p.dim, p.x, p.z),
                        FADED);
                b.bar(l.t("screen.bar.strength"), (float) (p.strength / Math.max(0.01, top)), 0xFFB2121F, 20);
                b.gap(3);
            }
        }

        // the newest news anyone knows
        List<String[]> news = new ArrayList<>();
        List<Long> days = new ArrayList<>();
        for (FeudView.PackV p : view.packs.values())
            for (FeudView.Event e : p.story) {
                boolean dup = false;
                for (String[] n : news)
                    if (n[0].equals(e.text())) dup = true;
                if (dup) continue;
                news.add(new String[]{e.text(), p.id});
                days.add(e.day());
            }
        if (!news.isEmpty()) {
            b.heading(l.t("screen.h.news"));
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < news.size(); i++) order.add(i);
            order.sort(Comparator.comparingLong((Integer idx) -> -days.get(idx)).thenComparingInt(idx -> -idx));
            for (int i : order.subList(0, Math.min(10, order.size()))) {
                b.text(class_2561.method_43470(l.t("screen.day", days.get(i)) + "  ")
                        .method_27694(s -> s.method_36139(0x9A1222))
                        .method_10852(class_2561.method_43470(news.get(i)[0]).method_27694(s -> s.method_36139(0x2B1A12))), INK,
                        "pack:" + news.get(i)[1], null, 0);
                b.gap(2);
            }
        }
        b.heading(l.t("screen.h.how"));
        b.text(l.t("screen.how", FeudClient.LEDGER.method_16007().getString()), FADED);
        return b.done();
    }

    private Doc packPage(int width, FeudView.PackV p) {
        if (p == null) return empty(width);
        DocBuilder b = new DocBuilder(width, 44, 40); // the banner sits up here
        Lang l = lang();
        boolean king = p.liege.isEmpty() && p.vassals > 0;
        b.bold(p.name, king ? KING : INK);
        b.text(p.familyTitle + (p.tierTitle.isEmpty() ? "" : " \u00b7 " + p.tierTitle) + " \u00b7 "
                + l.t("screen.formed", p.formed), FADED);
        b.text(l.t("screen.home", p.place, where(p.dim, p.x, p.z), p.x, p.z), INK);
        if (!p.liege.isEmpty()) {
            FeudView.PackV top = view.packs.get(p.liege);
            FeudView.BruteV k = top == null ? null : view.brutes.get(top.boss);
            if (k != null)
                b.text(linked("screen.kneels_king", k.full), KING, "brute:" + k.id, null, 0);
            else
                b.text(top == null ? l.t("screen.kneels_unmet") : l.t("screen.kneels_to", top.name), KING);
        }
        if (p.vassals > 0)
            b.text(l.t(p.vassals == 1 ? "screen.rules.one" : "screen.rules.many", p.vassals), KING);
        b.link(l.t("screen.show_map"), LINK, "map:" + p.id);
        double max = view.packs.values().stream().mapToDouble(q -> q.strength).max().orElse(1.0);
        b.gap(3);
        b.bar(l.t("screen.bar.strength_cap"), (float) (p.strength / Math.max(0.01, max)), 0xFFB2121F);

        b.heading(l.t(king ? "screen.h.king" : "screen.h.boss"));
        FeudView.BruteV boss = view.brutes.get(p.boss);
        if (boss == null)
            b.text(l.t(p.boss.isEmpty() ? "screen.no_one" : "screen.boss_unmet"), FADED);
        else
            b.iconRow(egg(boss.type), boss.full, rankInk(boss.rank), "brute:" + boss.id,
                    lv(boss.level) + (boss.alive ? "" : ", " + gendered("screen.dead_now", fem(boss)))
                            + (boss.nemesis ? " \u00b7 " + l.t("screen.nemesis.caps") : ""),
                    boss.nemesis ? BLOOD : FADED);

        b.heading(l.t("screen.h.brutes"));
        int shown = 0;
        for (String id : p.members) {
            FeudView.BruteV m = view.brutes.get(id);
            if (m == null || id.equals(p.boss)) continue;
            shown++;
            b.iconRow(egg(m.type), m.full, m.alive ? BRUTE : FADED, "brute:" + m.id,
                    lv(m.level) + (m.wantsBoss ? " \u00b7 " + l.t("screen.wants_boss") : "")
                            + (m.nemesis ? " \u00b7 " + l.t("screen.your_nemesis") : ""),
                    m.wantsBoss ? BLOOD : FADED);
        }
        if (shown == 0 && p.unknown == 0) b.text(l.t("screen.none_but_boss"), FADED);
        if (p.unknown > 0) b.text(l.t("screen.unmet_brutes", p.unknown), FADED);

        b.heading(l.t("screen.h.grunts"));
        String dye = class_1767.method_7791(p.color).method_7792();
        b.text(l.t("screen.grunt_caps", plural(p.grunts, "screen.grunts"),
                l.raw("screen.color." + dye) != null ? l.t("screen.color." + dye) : dye.replace('_', ' ')), INK);

        if (!p.rivals.isEmpty() || p.unmetRivals > 0) {
            b.heading(l.t("screen.h.rivals"));
            for (FeudView.Rival r : p.rivals) {
                FeudView.PackV q = view.packs.get(r.id());
                if (q == null) continue;
                b.iconRow(banner(q.color), q.name, LINK, "pack:" + q.id, r.how(), FADED);
            }
            if (p.unmetRivals > 0) b.text(l.t("screen.unmet_rivals", p.unmetRivals), FADED);
        }

        if (!p.mind.isEmpty()) {
            b.heading(l.t("screen.h.mind"));
            for (String line : p.mind) b.text(line, INK);
        }

        b.heading(l.t("screen.h.grudge"));
        b.text((p.youKilled == 0 && p.theyKilled == 0
                        ? l.t("screen.pack.no_blood")
                        : (p.youKilled == 0
                                ? l.t("screen.pack.none_killed")
                                : l.t("screen.pack.you_killed", times(p.youKilled)))
                                + " "
                                + (p.theyKilled == 0
                                        ? l.t("screen.pack.never_killed_you")
                                        : l.t("screen.pack.killed_you", times(p.theyKilled)))),
                INK);

        if (!p.story.isEmpty()) {
            b.heading(l.t("screen.h.story"));
            for (int i = p.story.size() - 1; i >= 0; i--) {
                FeudView.Event e = p.story.get(i);
                b.text(class_2561.method_43470(l.t("screen.day", e.day()) + "  ")
                        .method_27694(s -> s.method_36139(0x9A1222))
                        .method_10852(class_2561.method_43470(e.text()).method_27694(s -> s.method_36139(0x2B1A12))), INK,
                        null, null, 0);
                b.gap(2);
            }
        }
        return b.done();
    }

    private Doc brutePage(int width, FeudView.BruteV brute) {
        if (brute == null) return empty(width);
        DocBuilder b = new DocBuilder(width, 80, 96); // the model stands up here
        Lang l = lang();
        boolean fem = fem(brute);
        b.bold(brute.name, rankInk(brute.rank));
        if (!brute.epithet.isEmpty()) b.text(brute.epithet, rankInk(brute.rank));
        b.text(l.t("screen.level_rank", brute.level, brute.rankTitle), INK);
        b.bar(l.t("screen.bar.level"), brute.level / 20f, rankInk(brute.rank));
        FeudView.PackV p = view.packOf(brute);
        if (p != null) b.text(linked("screen.of_pack", p.name), LINK, "pack:" + p.id, null, 0);
        b.text(familyName(brute.family) + " \u00b7 "
                + gendered(brute.alive ? "screen.alive"
                        : (brute.dead4good ? "screen.dead_good" : "screen.dead_now_comma"), fem)
                + (brute.returned > 0 ? " \u00b7 " + l.t("screen.came_back", times(brute.returned)) : ""), FADED);
        if (brute.nemesis) b.bold(l.t("screen.nemesis.caps"), BLOOD);
        else if (brute.hunting) b.bold(l.t("screen.hunting.caps"), BLOOD);

        b.text((brute.killedYou == 0 && brute.youKilled == 0
                        ? l.t("screen.brute.no_blood")
                        : (brute.killedYou == 0
                                ? l.t("screen.brute.never_killed_you")
                                : l.t("screen.brute.killed_you", times(brute.killedYou)))
                                + " "
                                + (brute.youKilled == 0
                                        ? gendered("screen.brute.you_never_killed", fem)
                                        : gendered("screen.brute.you_killed", fem, times(brute.youKilled)))),
                INK);
        if (brute.after()) {
            b.text(gendered("screen.last_seen", fem, where(brute.dim, brute.x, brute.z)) + ".", FADED);
            b.link(l.t("screen.show_map"), LINK, "map:" + brute.id);
        }

        if (!brute.scars.isEmpty()) {
            b.heading(l.t("screen.h.scars"));
            for (String s : brute.scars) b.text("\u2022 " + s, INK);
        }

        traits(b, brute, l.t("screen.h.strengths"), GOOD, "IMMUNITY", "STRENGTH");
        traits(b, brute, l.t("screen.h.weaknesses"), BLOOD, "WEAKNESS", null);
        traits(b, brute, l.t("screen.h.fears"), KING, "FEAR", null);

        // the gear they carry, listed as yours
        if (!brute.carries.isEmpty()) {
            b.heading(l.t("screen.h.carries"));
            List<class_1799> items = items(brute);
            for (int i = 0; i < brute.carries.size(); i++) {
                class_1799 it = i < items.size() ? items.get(i) : class_1799.field_8037;
                if (it.method_7960())
                    b.text(l.t("screen.yours", brute.carries.get(i)), INK);
                else
                    b.iconRow(it, l.t("screen.yours", it.method_7964().getString()), INK, null,
                            gearNote(it), FADED);
            }
            b.text(gendered("screen.kill_to_get_back", fem), BLOOD);
        }

        // what they remember, newest first
        if (!brute.memories.isEmpty()) {
            b.heading(l.t("screen.h.remembers"));
            for (int i = brute.memories.size() - 1; i >= 0; i--) {
                FeudView.Event e = brute.memories.get(i);
                b.text(class_2561.method_43470(l.t("screen.day", e.day()) + "  ")
                        .method_27694(s -> s.method_36139(0x9A1222))
                        .method_10852(class_2561.method_43470(e.text()).method_27694(s -> s.method_36139(0x2B1A12))), INK,
                        null, null, 0);
            }
        }
        return b.done();
    }

    private void traits(DocBuilder b, FeudView.BruteV brute, String title, int color, String kind, String also) {
        List<FeudView.TraitV> mine = brute.traits.stream()
                .filter(t -> t.kind().equals(kind) || t.kind().equals(also)).toList();
        if (mine.isEmpty()) return;
        b.heading(title);
        for (FeudView.TraitV t : mine) {
            if (t.known())
                b.text(class_2561.method_43470("\u25C6 " + t.title()), color, null,
                        List.of(class_2561.method_43470(t.title()).method_27694(s -> s.method_10982(true)),
                                class_2561.method_43470(t.desc())), 0);
            else
                b.text(class_2561.method_43470("\u25C7 " + lang().t("screen.trait.unknown")), FADED, null,
                        List.of(class_2561.method_43470(lang().t("screen.trait.unknown.tip"))), 0);
        }
    }

    private void renderDoc(class_332 g, int mx, int my, int x, int y, int w, int h) {
        if (doc == null || docWidth != w) {
            doc = buildDoc(w);
            docWidth = w;
        }
        docScroll = class_3532.method_15350(docScroll, 0, Math.max(0, doc.height - h + 6));
        int top = y - (int) docScroll;
        g.method_44379(x - 4, y, x + w + 4, y + h);

        // beside the text: the brute's model, or the pack's banner
        if (doc.reserveW > 0) {
            int rx = x + w - doc.reserveW + 4, ry = top;
            if (tab == 2 && view.brutes.get(selBrute) != null) {
                FeudView.BruteV bv = view.brutes.get(selBrute);
                g.method_25294(rx, ry, rx + doc.reserveW - 4, ry + doc.reserveH - 4, PAPER_DARK);
                class_1309 e = portrait(bv);
                if (e != null && ry + doc.reserveH > y) {
                    float size = Math.max(e.method_17682(), e.method_17681() * 0.9f);
                    int scale = (int) Math.min(40, 66 / Math.max(0.5f, size));
                    class_490.method_2486(g,
                            rx, Math.max(y, ry), rx + doc.reserveW - 4, ry + doc.reserveH - 4,
                            scale, 0.0625f, mx, my, e);
                }
                if (!bv.alive)
                    g.method_51433(field_22793, gendered("screen.dead_caps", fem(bv)), rx + 4, ry + 4, FADED, false);
            } else if (tab == 1 && view.packs.get(selPack) != null) {
                FeudView.PackV pv = view.packs.get(selPack);
                g.method_51448().method_22903();
                g.method_51448().method_46416(rx + 4, ry, 0f);
                g.method_51448().method_22905(2.25f, 2.25f, 1f);
                g.method_51427(banner(pv.color), 0, 0);
                g.method_51448().method_22909();
            }
        }

        Line hot = null;
        for (Line l : doc.lines) {
            int ly = top + l.y();
            if (ly + l.h() < y || ly > y + h) continue;
            boolean over = my >= y && my < y + h && mx >= x - 2 && mx < x + w
                    && my >= ly && my < ly + l.h();
            if (over && (l.link() != null || l.tip() != null)) {
                hot = l;
                if (l.link() != null) g.method_25294(x - 2, ly - 1, x + w, ly + l.h() - 1, 0x14000000);
            }
            if (l.icon() != null) g.method_51427(l.icon(), x, ly + 1);
            if (l.bar() >= 0) {
                int lw = l.text() == null ? 0 : field_22793.method_30880(l.text());
                int bx = x + l.indent() + (lw > 0 ? lw + 6 : 0), bw = Math.min(100, w - (bx - x) - 4);
                g.method_51430(field_22793, l.text(), x + l.indent(), ly + 2, l.color(), false);
                g.method_25294(bx, ly + 3, bx + bw, ly + 9, 0xFFC8B590);
                g.method_25294(bx, ly + 3, bx + Math.max(1, (int) (bw * l.bar())), ly + 9, l.barColor());
            } else {
                int color = l.link() != null && hot == l ? BLOOD : l.color();
                g.method_51430(field_22793, l.text(), x + l.indent(), ly + 1, color, false);
            }
        }
        g.method_44380();

        // scroll rail
        if (doc.height > h) {
            int sh = Math.max(12, h * h / doc.height);
            int sy = y + (int) ((h - sh) * (docScroll / (doc.height - h + 6)));
            g.method_25294(x + w + 2, sy, x + w + 4, sy + sh, PAPER_LINE);
        }
        if (hot != null && hot.tip() != null)
            g.method_51434(field_22793, hot.tip(), mx, my);
        docHot = hot;
    }

    private List<class_1799> items(FeudView.BruteV b) {
        List<class_1799> out = new ArrayList<>();
        if (field_22787 == null || field_22787.field_1687 == null) return out;
        for (class_2487 t : b.carryItems)
            out.add(class_1799.method_57359(field_22787.field_1687.method_30349(), t));
        return out;
    }

    private static String gearNote(class_1799 it) {
        if (it.method_7909() instanceof class_1738) return lang().t("screen.gear.wears");
        if (!it.method_57826(class_9334.field_49636)
                && !(it.method_7909() instanceof class_1753)
                && !(it.method_7909() instanceof class_1831)) return lang().t("screen.gear.keeps");
        return lang().t("screen.gear.fights");
    }

    private class_1309 portrait(FeudView.BruteV b) {
        if (field_22787 == null || field_22787.field_1687 == null) return null;
        return portraits.computeIfAbsent(b.id, k -> {
            Optional<class_1299<?>> t = class_1299.method_5898(b.type);
            if (t.isEmpty()) return null;
            class_1297 e = t.get().method_5883(field_22787.field_1687);
            if (!(e instanceof class_1309 le)) return null;
            if (b.color >= 0 && (le instanceof class_1642
                    || le instanceof class_1547
                    || le instanceof class_5418)) {
                class_1799 hat = new class_1799(class_1802.field_8267);
                hat.method_57379(class_9334.field_49644,
                        new class_9282(class_1767.method_7791(b.color).method_7787() & 0xFFFFFF, false));
                le.method_5673(class_1304.field_6169, hat);
            }
            // dress the portrait in what they carry: armour to its slot, a weapon or tool to the hand
            for (class_1799 it : items(b)) {
                if (it.method_7909() instanceof class_1738 arm) {
                    if (arm.method_7685() != class_1304.field_6169)
                        le.method_5673(arm.method_7685(), it);
                } else if (le.method_6047().method_7960()
                        || it.method_7909() instanceof class_1831) {
                    le.method_5673(class_1304.field_6173, it);
                }
            }
            return le;
        });
    }

    // ---------- map ----------

    private record Marker(int sx, int sy, String link, class_2561 tip, List<class_2561> extra) {}

    private void renderMap(class_332 g, int mx, int my) {
        int x = px + 6, y = bodyY, w = pw - 12, h = (py + ph - 6) - bodyY;
        if (terrain == null) bakeTerrain();
        double span = (double) view.n * view.cell;
        if (zoom < 0) {
            zoom = Math.min(w, h) / Math.max(64.0, span);
            mapX = view.tx0 + span / 2;
            mapZ = view.tz0 + span / 2;
            if (view.focus.startsWith("map:")) focusMap(view.focus.substring(4));
        }
        g.method_25294(x, y, x + w, y + h, 0xFFE4D5B0);
        g.method_44379(x, y, x + w, y + h);
        int cx = x + w / 2, cy = y + h / 2;
        int tx = (int) Math.round(cx + (view.tx0 - mapX) * zoom);
        int ty = (int) Math.round(cy + (view.tz0 - mapZ) * zoom);
        int ts = (int) Math.round(span * zoom);
        if (view.n > 0)
            g.method_25293(TERRAIN, tx, ty, ts, ts, 0f, 0f, view.n, view.n, view.n, view.n);

        // a block grid, never finer than 256 blocks, doubling until lines are at least 40 pixels apart
        int step = 256;
        while (step * zoom < 40) step *= 2;
        long gx0 = (long) Math.floor((mapX - w / 2.0 / zoom) / step) * step;
        long gz0 = (long) Math.floor((mapZ - h / 2.0 / zoom) / step) * step;
        for (long gx = gx0; gx < mapX + w / 2.0 / zoom + step; gx += step) {
            int sx = (int) (cx + (gx - mapX) * zoom);
            g.method_25294(sx, y, sx + 1, y + h, 0x18000000);
        }
        for (long gz = gz0; gz < mapZ + h / 2.0 / zoom + step; gz += step) {
            int sy = (int) (cy + (gz - mapZ) * zoom);
            g.method_25294(x, sy, x + w, sy + 1, 0x18000000);
        }
        Lang lg = lang();

        List<Marker> markers = new ArrayList<>();
        // liege links, faint and dotted
        for (FeudView.PackV p : view.packs.values()) {
            if (p.liege.isEmpty() || !p.dim.equals(view.meDim)) continue;
            FeudView.PackV k = view.packs.get(p.liege);
            if (k == null || !k.dim.equals(view.meDim)) continue;
            dotted(g, sx(p.x, cx), sy(p.z, cy), sx(k.x, cx), sy(k.z, cy), 0xA06A1E9A);
        }

        // territory: every chunk a pack holds, in a soft wash, outlined; a disc when none is known
        List<FeudView.PackV> order = new ArrayList<>(view.packs.values());
        order.sort(Comparator.comparingDouble(q -> -q.strength));
        List<int[]> labels = new ArrayList<>(); // sx, sy, width of each label drawn so far
        for (FeudView.PackV p : order) {
            if (!p.dim.equals(view.meDim)) continue;
            int sx = sx(p.x, cx), sy = sy(p.z, cy);
            int tint = class_1767.method_7791(p.color).method_7787() & 0xFFFFFF;
            if (p.cells.length > 0) {
                Set<Long> held = new HashSet<>();
                for (long k : p.cells) held.add(k);
                for (long k : p.cells) {
                    int ccx = (int) (k >> 32), ccz = (int) k;
                    int x0 = sx(ccx * 16, cx), z0 = sy(ccz * 16, cy);
                    int x1 = sx(ccx * 16 + 16, cx), z1 = sy(ccz * 16 + 16, cy);
                    g.method_25294(x0, z0, Math.max(x1, x0 + 1), Math.max(z1, z0 + 1), tint | 0x40000000);
                    int edge = tint | 0xB0000000;
                    if (!held.contains(((long) (ccx - 1) << 32) | (ccz & 0xFFFFFFFFL)))
                        g.method_25294(x0, z0, x0 + 1, z1, edge);
                    if (!held.contains(((long) (ccx + 1) << 32) | (ccz & 0xFFFFFFFFL)))
                        g.method_25294(x1 - 1, z0, x1, z1, edge);
                    if (!held.contains(((long) ccx << 32) | ((ccz - 1) & 0xFFFFFFFFL)))
                        g.method_25294(x0, z0, x1, z0 + 1, edge);
                    if (!held.contains(((long) ccx << 32) | ((ccz + 1) & 0xFFFFFFFFL)))
                        g.method_25294(x0, z1 - 1, x1, z1, edge);
                }
            } else {
                int r = (int) Math.max(6, (40 + p.grunts * 4 + p.members.size() * 12) * zoom);
                disc(g, sx, sy, r, tint | 0x38000000);
            }
        }

        // pack sites: a dot each, coloured by kind, paler when the low bit is clear
        int[] siteColors = {0xE0D8B437, 0xE0A0663A, 0xE03A7FD0, 0xE02F6B2A};
        for (FeudView.PackV p : order) {
            if (!p.dim.equals(view.meDim)) continue;
            for (int i = 0; i + 2 < p.sites.length; i += 3) {
                int wx = sx(p.sites[i], cx), wz = sy(p.sites[i + 1], cy);
                int kind = p.sites[i + 2] >> 1;
                int col = siteColors[Math.max(0, Math.min(3, kind))];
                if ((p.sites[i + 2] & 1) == 0) col = (col & 0x00FFFFFF) | 0x70000000;
                g.method_25294(wx - 2, wz - 2, wx + 3, wz + 3, 0xC0201810);
                g.method_25294(wx - 1, wz - 1, wx + 2, wz + 2, col);
            }
        }

        for (FeudView.PackV p : order) {
            if (!p.dim.equals(view.meDim)) continue;
            int sx = sx(p.x, cx), sy = sy(p.z, cy);
            boolean isTown = "town".equals(p.tier), isStronghold = "stronghold".equals(p.tier);
            if (isTown) {
                g.method_25294(sx - 10, sy - 10, sx + 10, sy + 10, p.ruined ? 0xAA6A6662 : 0xCCD9A441);
                g.method_25294(sx - 8, sy - 8, sx + 8, sy + 8, p.ruined ? 0xAA3A3634 : 0xCC2B1A12);
                g.method_25294(sx - 7, sy - 7, sx + 7, sy + 7, 0x60EDE2C8);
            } else if (isStronghold) {
                g.method_25294(sx - 9, sy - 9, sx + 9, sy + 9, p.ruined ? 0x806A6662 : 0xB04A4440);
                g.method_25294(sx - 7, sy - 7, sx + 7, sy + 7, 0x60EDE2C8);
            } else if (p.ruined && !p.tierTitle.isEmpty()) {
                g.method_25294(sx - 8, sy - 8, sx + 8, sy + 8, 0x706A6662);
                g.method_25294(sx - 7, sy - 7, sx + 7, sy + 7, 0x50EDE2C8);
            }

            // their banner, as the map-item banner icon in their colour
            sprite(g, new class_17(class_2338.field_10980, class_1767.method_7791(p.color), Optional.empty()).method_72(),
                    sx, sy, 0, isTown ? 16 : 14);

            // name label that won't paint over another
            String mapLabel = isTown && !p.ruined ? "\u2605 " + p.name : p.name;
            int nw = field_22793.method_1727(mapLabel);
            boolean crowded = false;
            for (int[] l : labels) if (Math.abs(l[0] - sx) < (l[2] + nw) / 2 + 4 && Math.abs(l[1] - sy) < 14) crowded = true;
            if (!crowded) {
                labels.add(new int[]{sx, sy, nw});
                g.method_25294(sx - nw / 2 - 2, sy + 9, sx + nw / 2 + 2, sy + 19, 0xB0EDE2C8);
                g.method_51433(field_22793, mapLabel, sx - nw / 2, sy + 10,
                        p.liege.isEmpty() && p.vassals > 0 ? KING : INK, false);
            }

            FeudView.BruteV boss = view.brutes.get(p.boss);
            Marker m = new Marker(sx, sy, "pack:" + p.id, class_2561.method_43470(
                    p.name + (p.tierTitle.isEmpty() ? "" : " (" + p.tierTitle + ")"))
                    .method_27694(s -> s.method_10982(true).method_36139(class_1767.method_7791(p.color).method_16357())),
                    new ArrayList<>());
            m.extra.add(class_2561.method_43470(lg.t("screen.home_at", p.familyTitle, p.place)).method_27694(s -> s.method_36139(0xAAAAAA)));
            if (boss != null)
                m.extra.add(class_2561.method_43470(lg.t(p.vassals > 0 ? "screen.king_name" : "screen.boss_name", boss.full) + ", " + lv(boss.level)));
            m.extra.add(class_2561.method_43470(plural(p.members.size(), "screen.brutes") + ", " + plural(p.grunts, "screen.grunts")));
            if (!p.liege.isEmpty() && view.packs.containsKey(p.liege))
                m.extra.add(class_2561.method_43470(lg.t("screen.kneels_to", view.packs.get(p.liege).name)).method_27694(s -> s.method_36139(0xC080FF)));
            m.extra.add(class_2561.method_43470(where(p.dim, p.x, p.z)).method_27694(s -> s.method_36139(0xAAAAAA)));
            m.extra.add(class_2561.method_43470(lg.t("screen.click_open")).method_27694(s -> s.method_36139(0x777777)));
            markers.add(m);
        }

        // the brutes after you, where they were last seen
        for (FeudView.BruteV b : view.brutes.values()) {
            if (!b.after() || !b.dim.equals(view.meDim)) continue;
            int sx = sx(b.x, cx), sy = sy(b.z, cy);
            sprite(g, class_21.field_110, sx, sy, 0, 12);
            markers.add(new Marker(sx, sy, "brute:" + b.id,
                    class_2561.method_43470(b.full).method_27694(s -> s.method_10982(true).method_36139(0xFF5555)),
                    List.of(class_2561.method_43470(lg.t(b.nemesis ? "screen.nemesis" : "screen.hunting") + ", " + lv(b.level)),
                            class_2561.method_43470(gendered("screen.last_seen", fem(b), where(b.dim, b.x, b.z))).method_27694(s -> s.method_36139(0xAAAAAA)),
                            class_2561.method_43470(lg.t("screen.click_open")).method_27694(s -> s.method_36139(0x777777)))));
        }

        // you, with the arrow that turns as you turn
        sprite(g, class_21.field_91, sx(view.meX, cx), sy(view.meZ, cy),
                view.meYaw + 180, 12);
        g.method_44380();

        // frame and compass and scale
        g.method_25294(x, y, x + w, y + 1, PAPER_LINE);
        g.method_25294(x, y + h - 1, x + w, y + h, PAPER_LINE);
        g.method_25294(x, y, x + 1, y + h, PAPER_LINE);
        g.method_25294(x + w - 1, y, x + w, y + h, PAPER_LINE);
        g.method_51433(field_22793, lg.t("screen.map.north"), x + w - 14, y + 6, BLOOD, false);
        g.method_25294(x + w - 12, y + 16, x + w - 11, y + 26, BLOOD);
        int bar = step, bw = (int) (bar * zoom);
        g.method_25294(x + 8, y + h - 12, x + 8 + bw, y + h - 10, INK);
        g.method_51433(field_22793, lg.t("screen.map.blocks", bar), x + 12 + bw, y + h - 15, INK, false);
        // the help line gets its own box so it can't bleed into the map behind it
        String help = lg.t("screen.map.help");
        int hx = x + w - field_22793.method_1727(help) - 8;
        g.method_25294(hx - 3, y + h - 16, x + w - 5, y + h - 4, 0xC0EDE2C8);
        g.method_51433(field_22793, help, hx, y + h - 14, FADED, false);

        // say it plainly when there is nothing to see yet, rather than an empty box
        if (view.packs.isEmpty()) {
            String s = lg.t("screen.no_packs");
            g.method_51433(field_22793, s, x + (w - field_22793.method_1727(s)) / 2, y + h / 2 - 20, INK, false);
        }

        // hover: the nearest marker within 9 pixels
        Marker hot = null;
        double best = 81;
        if (in(mx, my, x, y, w, h)) for (Marker m : markers) {
            double d = (m.sx - mx) * (m.sx - mx) + (m.sy - my) * (m.sy - my);
            if (d < best) {
                best = d;
                hot = m;
            }
        }
        mapHot = hot;
        if (hot != null)
            g.method_51434(field_22793,
                    java.util.stream.Stream.concat(java.util.stream.Stream.of(hot.tip), hot.extra.stream()).toList(), mx, my);
        else if (in(mx, my, x, y, w, h)) {
            int wx = (int) Math.floor(mapX + (mx - cx) / zoom);
            int wz = (int) Math.floor(mapZ + (my - cy) / zoom);
            g.method_51433(field_22793, wx + ", " + wz, x + 8, y + 6, FADED, false);
        }
    }

    private int sx(int wx, int cx) {
        return (int) Math.round(cx + (wx - mapX) * zoom);
    }

    private int sy(int wz, int cy) {
        return (int) Math.round(cy + (wz - mapZ) * zoom);
    }

    private void focusMap(String id) {
        FeudView.PackV p = view.packs.get(id);
        if (p != null) {
            mapX = p.x;
            mapZ = p.z;
            zoom = Math.max(this.zoom, 0.5);
            return;
        }
        FeudView.BruteV b = view.brutes.get(id);
        if (b != null) {
            mapX = b.x;
            mapZ = b.z;
            zoom = Math.max(this.zoom, 0.5);
        }
    }

    /** A Minecraft map decoration sprite, centered on x, y and turned by rot degrees. */
    private void sprite(class_332 g, class_6880<class_9428> type, int x, int y, float rot, int size) {
        class_1058 s = field_22787.method_58476()
                .method_58516(new class_20(type, (byte) 0, (byte) 0, (byte) 0, Optional.empty()));
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0f);
        if (rot != 0) g.method_51448().method_22907(class_7833.field_40718.rotationDegrees(rot));
        g.method_25298(-size / 2, -size / 2, 0, size, size, s);
        g.method_51448().method_22909();
    }

    private static void disc(class_332 g, int cx, int cy, int r, int color) {
        for (int dy = -r; dy <= r; dy++) {
            int dx = (int) Math.sqrt((double) r * r - dy * dy);
            g.method_25294(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, color);
        }
    }

    private static void dotted(class_332 g, int x0, int y0, int x1, int y1, int color) {
        double len = Math.hypot(x1 - x0, y1 - y0);
        for (double t = 0; t < len; t += 6) {
            int x = (int) (x0 + (x1 - x0) * t / len), y = (int) (y0 + (y1 - y0) * t / len);
            g.method_25294(x - 1, y - 1, x + 2, y + 2, color);
        }
    }

    private static final class_2960 TERRAIN =
            BloodFeud.id("ledger_terrain");

    private void bakeTerrain() {
        int n = Math.max(1, view.n);
        class_1011 img = new class_1011(n, n, false);
        Random noise = new Random(n * 31L + view.tx0);
        for (int j = 0; j < n; j++) for (int i = 0; i < n; i++) {
            int k = j * n + i;
            int kind = k < view.terrain.length ? view.terrain[k] : 0;
            int base = switch (kind) {
                case 1 -> 0x7FA3B5; case 2 -> 0x6A8EA3; case 3 -> 0x86AABB; case 4 -> 0xE6D3A0;
                case 5 -> 0xE3CB8E; case 6 -> 0xD09A6A; case 7 -> 0xA9B98A; case 8 -> 0x93AD78;
                case 9 -> 0x9DAE90; case 10 -> 0xEEEDE6; case 11 -> 0xB9B2A2; case 12 -> 0x9BA585;
                case 13 -> 0xCFC48E; case 14 -> 0xA0554A; case 15 -> 0xD8D6B0; case 16 -> 0xB9A0B0;
                default -> 0xC9C99A;
            };
            // shorelines where water meets land
            boolean edge = (i > 0 && view.terrain.length > k - 1
                    && water(view.terrain[k - 1]) != water((byte) kind))
                    || (j > 0 && view.terrain.length > k - n
                    && water(view.terrain[k - n]) != water((byte) kind));
            if (edge) base = water((byte) kind) ? 0x5F7F92 : 0x8A7552;
            int v = noise.nextInt(9) - 4;
            int r = class_3532.method_15340(((base >> 16) & 0xFF) + v, 0, 255);
            int gg = class_3532.method_15340(((base >> 8) & 0xFF) + v, 0, 255);
            int b = class_3532.method_15340((base & 0xFF) + v, 0, 255);
            img.method_4305(i, j, 0xFF000000 | (b << 16) | (gg << 8) | r);
        }
        terrain = new class_1043(img);
        field_22787.method_1531().method_4616(TERRAIN, terrain);
    }

    private static boolean water(byte k) {
        return k == 1 || k == 2 || k == 3;
    }

    // ---------- input ----------

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // tabs must win over map-pan or the map grabs the click first
        int tx = px + pw - 6;
        for (int i = TABS.length - 1; i >= 0; i--) {
            int w = field_22793.method_1727(lang().t(TABS[i])) + 12;
            tx -= w;
            if (in(mx, my, tx, py + 3, w, 18)) {
                setTab(i);
                return true;
            }
            tx -= 2;
        }
        if (tab == 1 || tab == 2) {
            int h = (py + ph - 6) - bodyY;
            if (in(mx, my, px + 4, bodyY, listW - 4, h)) {
                int i = (int) ((my - bodyY + listScroll) / 24.0);
                List<Entry> es = entries();
                if (i >= 0 && i < es.size()) {
                    if (tab == 1)
                        selPack = es.get(i).id;
                    else
                        selBrute = es.get(i).id;
                    doc = null;
                    docScroll = 0;
                    click();
                }
                return true;
            }
        }
        if (tab != 3 && docHot != null && docHot.link() != null) {
            follow(docHot.link());
            return true;
        }
        if (tab == 3 && button == 0) {
            if (mapHot != null) {
                follow(mapHot.link);
                return true;
            }
            dragging = true;
            return true;
        }
        return super.method_25402(mx, my, button);
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        dragging = false;
        return super.method_25406(mx, my, button);
    }

    @Override
    public boolean method_25403(double mx, double my, int button, double dx, double dy) {
        if (tab == 3 && dragging) {
            mapX -= dx / zoom;
            mapZ -= dy / zoom;
            return true;
        }
        return super.method_25403(mx, my, button, dx, dy);
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        if (tab == 3) {
            // zoom about the point under the cursor
            int cx = px + 6 + (pw - 12) / 2, cy = bodyY + ((py + ph - 6) - bodyY) / 2;
            double wx = mapX + (mx - cx) / zoom, wz = mapZ + (my - cy) / zoom;
            zoom = class_3532.method_15350(zoom * (sy > 0 ? 1.25 : 0.8), 0.01, 8.0);
            mapX = wx - (mx - cx) / zoom;
            mapZ = wz - (my - cy) / zoom;
            return true;
        }
        if ((tab == 1 || tab == 2) && mx < px + listW) listScroll -= sy * 24;
        else docScroll -= sy * 20;
        return true;
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        if (FeudClient.LEDGER.method_1417(key, scan)) {
            method_25419();
            return true;
        }
        // number keys 1-4 pick a tab
        if (key >= 49 && key <= 52) {
            setTab(key - 49);
            return true;
        }
        return super.method_25404(key, scan, mods);
    }

    private void setTab(int i) {
        if (tab != i) click();
        tab = i;
        doc = null;
        docScroll = 0;
    }

    private void follow(String link) {
        click();
        if (link.startsWith("pack:")) {
            selPack = link.substring(5);
            setTab(1);
        } else if (link.startsWith("brute:")) {
            selBrute = link.substring(6);
            setTab(2);
        } else if (link.startsWith("map:")) {
            setTab(3);
            if (zoom < 0) view.focus = link; else focusMap(link.substring(4));
        }
    }

    private void click() {
        field_22787.method_1483().method_4873(class_1109.method_4758(class_3417.field_17481, 1.0f));
    }

    // ---------- helpers ----------

    private static Lang lang() {
        return Lang.of(class_310.method_1551().field_1690.field_1883);
    }

    /** Uses the key's ".f" form for female brutes when the language has one. */
    private static String gendered(String key, boolean fem, Object... args) {
        Lang l = lang();
        return l.t(fem && l.raw(key + ".f") != null ? key + ".f" : key, args);
    }

    private static boolean fem(FeudView.BruteV b) {
        return "witches".equals(b.family);
    }

    /** Translated text with the name put in at a marker character, the name underlined. */
    private static class_2561 linked(String key, String name) {
        String s = lang().t(key, "\u0001");
        int i = s.indexOf('\u0001');
        if (i < 0) return class_2561.method_43470(s);
        return class_2561.method_43470(s.substring(0, i))
                .method_10852(class_2561.method_43470(name).method_27696(class_2583.field_24360.method_30938(true)))
                .method_10852(class_2561.method_43470(s.substring(i + 1)));
    }

    private static String lv(int level) {
        return lang().t("screen.lv", level);
    }

    private static String familyName(String key) {
        Lang l = lang();
        return l.raw("screen.family." + key) != null ? l.t("screen.family." + key) : cap(key);
    }

    /** Compass plus distance; only true inside this dimension. */
    private String where(String dim, int x, int z) {
        Lang l = lang();
        if (!dim.equals(view.meDim)) return l.t("screen.where.elsewhere");
        double dx = x - view.meX, dz = z - view.meZ;
        int d = (int) Math.round(Math.hypot(dx, dz));
        if (d < 24) return l.t("screen.where.here");
        String[] dirs = {"south", "southwest", "west", "northwest", "north", "northeast", "east", "southeast"};
        double angle = Math.toDegrees(Math.atan2(-dx, dz));
        int i = (int) Math.round(((angle % 360 + 360) % 360) / 45.0) % 8;
        return l.t("screen.where.far", d, l.t("screen.dir." + dirs[i]));
    }

    private static class_1799 banner(int color) {
        return new class_1799(class_2215.method_9398(class_1767.method_7791(color)).method_8389());
    }

    private static class_1799 egg(String type) {
        class_1826 e = class_1299.method_5898(type).map(class_1826::method_8019).orElse(null);
        return e == null ? new class_1799(class_1802.field_8398) : new class_1799(e);
    }

    private static int rankInk(String rank) {
        return switch (rank) {
            case "KING" -> KING;
            case "BOSS" -> BLOOD;
            default -> BRUTE;
        };
    }

    private String clip(String s, int w) {
        if (field_22793.method_1727(s) <= w) return s;
        return field_22793.method_27523(s, w - field_22793.method_1727("\u2026")) + "\u2026";
    }

    private static String plural(int n, String key) {
        return lang().t(key + (n == 1 ? ".one" : ".many"), n);
    }

    /** "never" / "once" / "twice" / "n times", localized. */
    private static String times(int n) {
        Lang l = lang();
        return n == 0 ? l.t("screen.times.never") : n == 1 ? l.t("screen.times.once")
                : n == 2 ? l.t("screen.times.twice") : l.t("screen.times.many", n);
    }

    private static String cap(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
