package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.BloodFeud;
import io.github.gardadex.bloodfeud.feud.Brute;
import io.github.gardadex.bloodfeud.feud.Family;
import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Lang;
import io.github.gardadex.bloodfeud.feud.Memory;
import io.github.gardadex.bloodfeud.feud.Msg;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.Rank;
import io.github.gardadex.bloodfeud.feud.Relation;
import io.github.gardadex.bloodfeud.feud.Scar;
import io.github.gardadex.bloodfeud.feud.SettlementTier;
import io.github.gardadex.bloodfeud.feud.Trait;
import io.github.gardadex.bloodfeud.feud.strategy.Report;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_9262;
import net.minecraft.class_9279;
import net.minecraft.class_9302;
import net.minecraft.class_9334;

/**
 * The player's ledger: a written book listing what they know of the feud.
 *
 * It opens with a table of contents — the packs they have met (nearest first),
 * the brutes after them, and the lone brutes — and every entry is a link that
 * turns to its chapter. Each pack then gets a chapter, and each known brute its
 * own sheet. Only what the player has met or learned is written down.
 */
public final class Ledger {
  private static final String TAG = "bloodfeud_ledger";
  private static final int LINES = 14, WIDTH = 112, MAX_PAGES = 100;

  // Ink colours for the book's text.
  private static final int INK = 0x2B1A12;
  private static final int FADED = 0x6B5A4A;
  private static final int BLOOD = 0x8E1020;
  private static final int BRUTE = 0x9A5A00;
  private static final int KING = 0x6A1E9A;
  private static final int GOOD = 0x1E6B1E;
  private static final int LINK = 0x1B3F8E;

  private Ledger() {}

  public static boolean is(class_1799 stack) {
    if (!stack.method_31574(class_1802.field_8360)) return false;
    var data = stack.method_57824(class_9334.field_49628);
    return data != null && data.method_57450(TAG);
  }

  public static class_1799 make(Live live, class_3222 p) {
    var stack = new class_1799(class_1802.field_8360);
    var marker = new class_2487();
    marker.method_10556(TAG, true);
    stack.method_57379(class_9334.field_49628, class_9279.method_57456(marker));
    stack.method_57379(class_9334.field_49641, true);
    refresh(live, p, stack);
    return stack;
  }

  /** Rewrite the pages of the given ledger book for this player. */
  public static void refresh(Live live, class_3222 p, class_1799 stack) {
    Lang lang = Langs.of(p);
    List<class_9262<class_2561>> pages = new ArrayList<>();
    for (class_2561 page : write(live, p, lang)) {
      pages.add(class_9262.method_57137(page));
    }
    stack.method_57379(class_9334.field_49606,
        new class_9302(class_9262.method_57137(lang.t("ledger.book")), "Blood Feud", 0,
            pages, false));
  }

  /** On the first meeting, hands the player the ledger once, if the config allows it. */
  static void firstMeeting(Live live, class_3222 p) {
    if (!BloodFeud.config().giveLedger) return;
    if (!live.data().ledgerGiven.add(p.method_5667())) return;
    give(live, p);
    p.method_43496(class_2561.method_43470(Langs.of(p).t("ledger.found"))
        .method_27695(class_124.field_1080, class_124.field_1056));
    live.data().changed();
  }

  /**
   * Put this player's ledger in their hands: the one they carry is refreshed,
   * otherwise a fresh one is given (dropped if the inventory is full). Returns
   * false when an existing book was refreshed, true when a new one was made.
   */
  static boolean give(Live live, class_3222 p) {
    for (class_1799 s : p.method_31548().field_7547) {
      if (is(s)) {
        refresh(live, p, s);
        return false;
      }
    }
    class_1799 book = make(live, p);
    if (!p.method_31548().method_7394(book)) p.method_7328(book, false);
    return true;
  }

  /** The full ledger as book pages. */
  static List<class_2561> write(Live live, class_3222 p) { return write(live, p, Langs.of(p)); }

  /**
   * Links need the page numbers of their chapters, so the book is composed
   * twice: the first pass records where each anchor lands, and the second
   * writes the book using those page numbers.
   */
  static List<class_2561> write(Live live, class_3222 p, Lang lang) {
    Book first = new Book(Map.of());
    compose(first, live, p, lang);
    Book second = new Book(first.anchors);
    compose(second, live, p, lang);
    return second.pages();
  }

  private static void compose(Book b, Live live, class_3222 p, Lang lang) {
    Feud f = live.feud();
    UUID me = p.method_5667();
    String dim = Live.dim(p.method_37908());

    List<Pack> packs = new ArrayList<>();
    for (Pack pk : f.packs.values()) if (pk.met.contains(me)) packs.add(pk);
    packs.sort(Comparator.comparingDouble(pk -> pk.dimension.equals(dim)
        ? pk.distanceTo(dim, p.method_23317(), p.method_23321()) : 1e12));
    // Every brute the player has met gets a sheet; the living ones hunting them
    // or sworn as nemesis are listed first, and packless living ones as lone.
    List<Brute> after = new ArrayList<>();
    List<Brute> lone = new ArrayList<>();
    List<Brute> known = new ArrayList<>();
    for (Brute br : f.brutes.values()) {
      Relation r = br.relations.get(me);
      if (r == null || !r.met) continue;
      known.add(br);
      if (br.alive && (r.nemesis || me.equals(br.hunting))) after.add(br);
      if (br.alive && f.packOf(br) == null) lone.add(br);
    }
    after.sort(Comparator.comparingInt(x -> -x.level));
    known.sort(Comparator.comparing(x -> x.name));

    b.anchor("contents");
    b.line(text("☠ " + lang.t("ledger.book"), BLOOD).method_27692(class_124.field_1067));
    b.line(text(lang.t("ledger.date", day(live.now()), p.method_5477().getString()), FADED));
    b.gap();
    long kings = packs.stream().filter(pk -> pk.liege == null && !f.vassals(pk).isEmpty()).count();
    b.line(text(lang.t(packs.size() == 1 ? "ledger.packs.one" : "ledger.packs.many", packs.size()), INK));
    if (kings > 0) b.line(text(lang.t(kings == 1 ? "ledger.kings.one" : "ledger.kings.many", kings), KING));
    b.line(after.isEmpty() ? text(lang.t("ledger.after.none"), INK)
        : text(lang.t(after.size() == 1 ? "ledger.after.one" : "ledger.after.many", after.size()), BLOOD));
    b.line(text(lang.t("ledger.map"), GOOD)
        .method_27696(class_2583.field_24360.method_36139(GOOD).method_30938(true)
            .method_10958(new class_2558(class_2558.class_2559.field_11750, "/bloodfeud map"))
            .method_10949(new class_2568(class_2568.class_5247.field_24342,
                class_2561.method_43470(lang.t("ledger.map.hover"))))));
    b.gap();

    if (packs.isEmpty() && known.isEmpty()) b.para(text(lang.t("ledger.empty"), FADED));
    if (!after.isEmpty()) b.line(link(b, "nemeses", "▸ " + lang.t("ledger.nemeses"), BLOOD));
    for (Pack pk : packs) b.line(link(b, "pack:" + pk.id, "▸ " + packName(pk, lang), LINK));
    if (!lone.isEmpty()) b.line(link(b, "lone", "▸ " + lang.t("ledger.lone"), LINK));

    // The brutes after the player: where each one is and how often it has killed them.
    if (!after.isEmpty()) {
      b.page();
      b.anchor("nemeses");
      b.line(text(lang.t("ledger.nemeses"), BLOOD).method_27692(class_124.field_1067));
      for (Brute br : after) {
        Relation r = br.relation(me);
        b.line(bruteLink(b, f, br, lang));
        String at = br.dimension.equals(dim)
            ? where(lang, p.method_23317(), p.method_23321(), br.x, br.z) : lang.t("ledger.elsewhere");
        b.para(text(lang.t("ledger.nemesis.line", br.level, times(lang, r.killedPlayer),
            Feud.cap(at)), FADED));
      }
      b.line(back(b, lang));
    }

    for (Pack pk : packs) writePack(b, live, p, pk, lang);

    if (!lone.isEmpty()) {
      b.page();
      b.anchor("lone");
      b.line(text(lang.t("ledger.lone"), INK).method_27692(class_124.field_1067));
      b.para(text(lang.t("ledger.lone.text"), FADED));
      for (Brute br : lone) {
        b.line(bruteLink(b, f, br, lang));
        b.line(text(lang.t("ledger.lone.line", br.level, Feud.cap(lang.family(br.family))), FADED));
      }
      b.line(back(b, lang));
    }

    for (Brute br : known) writeBrute(b, live, p, br, lang);
  }

  private static void writePack(Book b, Live live, class_3222 p, Pack pk, Lang lang) {
    Feud f = live.feud();
    UUID me = p.method_5667();
    b.page();
    b.anchor("pack:" + pk.id);
    class_1767 dye = class_1767.method_7791(pk.color);
    b.line(class_2561.method_43470("■ ").method_27694(s -> s.method_36139(dye.method_16357()))
        .method_10852(text(packName(pk, lang), INK).method_27692(class_124.field_1067)));
    String tierTitle = settlementLabel(pk, BloodFeud.config().buildCamps, lang);
    String tierSuffix = tierTitle.isEmpty() ? "" : " · " + tierTitle;
    b.line(text(Feud.cap(lang.family(pk.family)) + tierSuffix, FADED));
    String dist = pk.dimension.equals(Live.dim(p.method_37908()))
        ? where(lang, p.method_23317(), p.method_23321(), pk.campX(), pk.campZ()) : lang.t("ledger.elsewhere");
    b.para(text(lang.t("ledger.home", lang.placeName(pk.place), dist, pk.campX(), pk.campZ()), INK));
    b.line(text(lang.t("ledger.formed", day(pk.formedAt)), FADED));

    Pack top = f.top(pk);
    if (top != pk) {
      Brute king = f.brute(top.boss);
      b.para(king != null && known(king, me)
          ? text(lang.t("ledger.kneels") + " ", KING).method_10852(bruteLink(b, f, king, lang))
          : text(lang.t("ledger.kneels.pack", lang.clan(top)), KING));
    }
    List<Pack> vassals = f.vassals(pk);
    if (!vassals.isEmpty()) b.para(text(lang.t(vassals.size() == 1 ? "ledger.rules.one"
        : "ledger.rules.many", vassals.size()), KING));

    Brute boss = f.brute(pk.boss);
    b.gap();
    b.line(text(lang.t(vassals.isEmpty() ? "ledger.boss" : "ledger.king"), BLOOD)
        .method_27692(class_124.field_1067));
    if (boss == null) b.line(text(lang.t("ledger.no_one"), FADED));
    else if (known(boss, me)) {
      b.line(bruteLink(b, f, boss, lang));
      Relation r = boss.relations.get(me);
      b.line(text(lang.t("ledger.lv", boss.level) + (boss.alive ? "" : gendered(lang, "ledger.dead_for_now", boss))
          + (r != null && r.nemesis ? lang.t("ledger.boss_nemesis") : ""),
          r != null && r.nemesis ? BLOOD : FADED));
    } else b.line(text(lang.t("ledger.unmet"), FADED));

    List<Brute> members = f.members(pk);
    members.removeIf(x -> x.id.equals(pk.boss));
    b.gap();
    b.line(text(lang.t("ledger.brutes"), BLOOD).method_27692(class_124.field_1067));
    int unknown = 0;
    for (Brute m : members) {
      if (!known(m, me)) { unknown++; continue; }
      b.line(bruteLink(b, f, m, lang));
      String note = boss != null && boss.alive && m.level >= boss.level + 2
          ? lang.t("ledger.wants_boss") : (m.relation(me).nemesis ? lang.t("ledger.your_nemesis") : "");
      b.line(text(lang.t("ledger.lv", m.level) + note, FADED));
    }
    if (members.isEmpty()) b.line(text(lang.t("ledger.none"), FADED));
    if (unknown > 0) b.line(text(lang.t("ledger.unknown", unknown), FADED));

    // The pack's grunts and their dye colour.
    b.gap();
    String dyeName = lang.raw("ledger.dye." + dye.method_7792());
    if (dyeName == null) dyeName = dye.method_7792().replace('_', ' ');
    b.para(class_2561.method_43473()
        .method_10852(text(lang.t("ledger.grunts") + " ", BLOOD).method_27692(class_124.field_1067))
        .method_10852(text(lang.t("ledger.grunts.line", pk.grunts, dyeName), INK)));
    // Rivals: nearby packs under a different top pack.
    List<Pack> rivals = new ArrayList<>();
    int unmetRivals = 0;
    for (Pack q : f.packs.values()) {
      if (q == pk || f.top(q) == top || q.distanceTo(pk) > 1500) continue;
      if (q.met.contains(me)) rivals.add(q);
      else unmetRivals++;
    }
    if (!rivals.isEmpty() || unmetRivals > 0) {
      b.gap();
      b.line(text(lang.t("ledger.rivals"), BLOOD).method_27692(class_124.field_1067));
      double mine = f.strength(pk);
      // Same family: one pack may swallow the other; otherwise compare strength.
      for (Pack q : rivals) {
        String how = q.family == pk.family
            ? (mine >= f.strength(q) ? "ledger.rival.swallow" : "ledger.rival.swallowed")
            : (mine >= f.strength(q) ? "ledger.rival.stronger" : "ledger.rival.weaker");
        b.para(link(b, "pack:" + q.id, packName(q, lang), LINK)
            .method_10852(text(lang.t(how), FADED)));
      }
      if (unmetRivals > 0)
        b.line(text(lang.t("ledger.rivals.unknown", unmetRivals), FADED));
    }

    List<String> mind = Report.of(f, pk, me, lang);
    if (!mind.isEmpty()) {
      b.gap();
      b.line(text(lang.t("ledger.mind"), BLOOD).method_27692(class_124.field_1067));
      for (String line : mind) b.para(text(line, INK));
    }
    int theyKilled = 0, youKilled = 0;
    for (Brute m : f.brutes.values()) {
      if (!pk.id.equals(m.pack)) continue;
      Relation r = m.relations.get(me);
      if (r == null) continue;
      theyKilled += r.killedPlayer;
      youKilled += r.killedByPlayer;
    }
    b.gap();
    b.line(text(lang.t("ledger.grudge"), BLOOD).method_27692(class_124.field_1067));
    b.para(text(youKilled == 0 && theyKilled == 0 ? lang.t("ledger.grudge.none")
        : lang.t("ledger.grudge.line", times(lang, youKilled), times(lang, theyKilled)), INK));
    if (!pk.chronicle.isEmpty()) {
      b.gap();
      b.line(text(lang.t("ledger.story"), BLOOD).method_27692(class_124.field_1067));
      List<Pack.Event> events = new ArrayList<>(pk.chronicle);
      for (int i = Math.max(0, events.size() - 8); i < events.size(); i++) {
        Pack.Event e = events.get(i);
        b.para(text(lang.t("ledger.day", day(e.time())) + " ", BLOOD)
            .method_10852(text(e.text(lang), INK)));
      }
    }
    b.gap();
    b.line(back(b, lang));
  }

  private static void writeBrute(Book b, Live live, class_3222 p, Brute br, Lang lang) {
    Feud f = live.feud();
    UUID me = p.method_5667();
    Relation r = br.relation(me);
    Rank rank = f.rank(br);
    b.page();
    b.anchor("brute:" + br.id);

    b.line(text(br.name, rankInk(rank)).method_27692(class_124.field_1067));
    if (br.epithet != null && !br.epithet.isEmpty())
      b.line(text(lang.epithet(br.epithet, br.family == Family.WITCHES), rankInk(rank)));
    b.para(text(lang.t("ledger.level", br.level, lang.rank(rank)), INK));
    Pack pk = f.packOf(br);
    if (pk != null) {
      class_5250 of = text(lang.t(lang.packWord(pk.family).g() == 'f' ? "ledger.of.f" : "ledger.of") + " ", INK);
      b.para(pk.met.contains(me)
          ? of.method_10852(link(b, "pack:" + pk.id, packName(pk, lang), LINK))
          : of.method_10852(text(packName(pk, lang), INK)));
    }
    String state = br.alive ? gendered(lang, "ledger.alive", br)
        : (br.finalDeath ? gendered(lang, "ledger.dead_for_good", br) : gendered(lang, "ledger.dead", br));
    b.para(text(Feud.cap(lang.family(br.family)) + ". " + state
        + (br.timesReturned > 0 ? lang.t("ledger.back", times(lang, br.timesReturned)) : "") + ".", FADED));
    if (r.nemesis) b.line(text(lang.t("ledger.nemesis"), BLOOD).method_27692(class_124.field_1067));

    if (!br.scars.isEmpty()) {
      b.gap();
      b.line(text(lang.t("ledger.scars"), BLOOD).method_27692(class_124.field_1067));
      for (Scar s : br.scars) b.line(text("■ " + gendered(lang, "ledger.scar." + s.key(), br), INK));
    }
    traits(b, br, r, lang.t("ledger.strengths"), GOOD, Trait.Kind.IMMUNITY, Trait.Kind.STRENGTH, lang);
    traits(b, br, r, lang.t("ledger.weaknesses"), BLOOD, Trait.Kind.WEAKNESS, null, lang);
    traits(b, br, r, lang.t("ledger.fears"), KING, Trait.Kind.FEAR, null, lang);
    // Items this brute has stolen and still carries.
    List<class_1799> stolen = live.data().stolen.get(br.id);
    if (stolen != null && !stolen.isEmpty()) {
      b.gap();
      b.line(text(lang.t("ledger.carries"), BLOOD).method_27692(class_124.field_1067));
      for (class_1799 s : stolen) b.para(carried(lang, s));
    }

    if (!r.memories.isEmpty()) {
      b.gap();
      b.line(text(lang.t("ledger.remembers"), BLOOD).method_27692(class_124.field_1067));
      List<Memory> ms = new ArrayList<>(r.memories);
      for (int i = Math.max(0, ms.size() - 8); i < ms.size(); i++) {
        Memory m = ms.get(i);
        b.para(text(lang.t("ledger.day", day(m.time())) + " ", BLOOD)
            .method_10852(text(memory(lang, m, br), INK)));
      }
    }
    b.gap();
    if (pk != null && pk.met.contains(me)) b.line(link(b, "pack:" + pk.id, "◀ " + packName(pk, lang), LINK));
    b.line(back(b, lang));
  }

  /** The traits of the given kinds: known ones with a hover explanation, the
      rest counted as hidden lines. */
  private static void traits(Book b, Brute br, Relation r, String title, int color,
      Trait.Kind kind, Trait.Kind also, Lang lang) {
    List<Trait> knownTraits = new ArrayList<>();
    int hidden = 0;
    for (Trait t : br.traits) {
      if (t.kind != kind && t.kind != also) continue;
      if (r.known.contains(t)) knownTraits.add(t);
      else hidden++;
    }
    if (knownTraits.isEmpty() && hidden == 0) return;
    b.gap();
    b.line(text(title, color).method_27692(class_124.field_1067));
    for (Trait t : knownTraits)
      b.para(text(lang.trait(t), INK)
          .method_27696(class_2583.field_24360.method_36139(INK)
              .method_10949(new class_2568(class_2568.class_5247.field_24342,
                  class_2561.method_43470(lang.traitText(t)))))
          .method_10852(text(" (?)", FADED)));
    for (int i = 0; i < hidden; i++) b.line(text(gendered(lang, "ledger.trait.hidden", br), FADED));
  }

  /** A brute's name as a link to their sheet, with a hover summary. */
  private static class_5250 bruteLink(Book b, Feud f, Brute br, Lang lang) {
    Rank rank = f.rank(br);
    String standing = f.standing(br, lang);
    class_5250 hover = class_2561.method_43470(lang.name(br)).method_27692(Live.rankColor(rank))
        .method_10852(class_2561.method_43470("\n" + lang.t("ledger.level", br.level, standing))
            .method_27692(class_124.field_1080))
        .method_10852(class_2561.method_43470("\n" + lang.t("ledger.open")).method_27692(class_124.field_1063));
    return class_2561.method_43470(lang.name(br))
        .method_27696(class_2583.field_24360.method_36139(rankInk(rank)).method_30938(true)
            .method_10958(new class_2558(class_2558.class_2559.field_11748,
                Integer.toString(b.pageOf("brute:" + br.id))))
            .method_10949(new class_2568(class_2568.class_5247.field_24342, hover)));
  }

  private static class_5250 link(Book b, String anchor, String label, int color) {
    return class_2561.method_43470(label).method_27696(class_2583.field_24360.method_36139(color)
        .method_10958(new class_2558(class_2558.class_2559.field_11748, Integer.toString(b.pageOf(anchor)))));
  }

  private static class_5250 back(Book b, Lang lang) {
    return link(b, "contents", "◀ " + lang.t("ledger.contents"), LINK);
  }

  private static class_5250 text(String s, int color) {
    return class_2561.method_43470(s).method_27696(class_2583.field_24360.method_36139(color));
  }

  /** The ink colour for a rank. */
  private static int rankInk(Rank rank) {
    return switch (rank) {
      case KING -> KING;
      case BOSS -> BLOOD;
      case BRUTE -> BRUTE;
    };
  }

  private static boolean known(Brute br, UUID me) {
    Relation r = br.relations.get(me);
    return r != null && r.met;
  }

  private static String gendered(Lang lang, String key, Brute br, Object... args) {
    return br.family == Family.WITCHES && lang.raw(key + ".f") != null
        ? lang.t(key + ".f", args) : lang.t(key, args);
  }

  /** A pack's bare clan name, capitalised. */
  private static String packName(Pack pk, Lang lang) {
    return Feud.cap(lang.clan(pk).bare(lang));
  }

  /**
   * A distance and a compass direction from the given position to (x, z),
   * or "here" when closer than 24 blocks.
   */
  private static String where(Lang lang, double fromX, double fromZ, int x, int z) {
    double dx = x - fromX, dz = z - fromZ;
    int d = (int) Math.round(Math.hypot(dx, dz));
    if (d < 24) return lang.t("ledger.where.here");
    String[] dirs = { "south", "southwest", "west", "northwest",
        "north", "northeast", "east", "southeast" };
    double angle = Math.toDegrees(Math.atan2(-dx, dz));
    int i = (int) Math.round(((angle % 360) + 360) % 360 / 45) % 8;
    return lang.t("ledger.where", d, lang.t("ledger.dir." + dirs[i]));
  }

  /**
   * The camp's settlement label: the displayed tier (marked ruined where it
   * is), or the works in progress, a move, or a tier not yet built. Blank
   * when there is no tier to show; with camps disabled only the title is given.
   */
  private static String settlementLabel(Pack pk, boolean campsEnabled, Lang lang) {
    SettlementTier t = pk.displayTier(campsEnabled);
    if (t == SettlementTier.NONE) return "";
    boolean showRuined = campsEnabled
        ? pk.ruined : (pk.builtTier > 0 && (pk.builtRuined || pk.ruined));
    String title = showRuined
        ? lang.t("ledger.tier.ruined", lang.tier(t)) : lang.tier(t);
    if (!campsEnabled) return title;
    if (pk.works != null) {
      String what = lang.tier(SettlementTier.byLevel(pk.works.toTier));
      return lang.t(pk.works.repair ? "ledger.tier.rebuilding" : "ledger.tier.building",
          what, pk.works.percent());
    }
    if (pk.settling && !pk.siteSet)
      return lang.t("ledger.tier.moving", title);
    if (!pk.ruined && pk.builtTier < (pk.tier == null ? SettlementTier.CAMP
        : pk.tier).level)
      return lang.t("ledger.tier.unbuilt", title);
    return title;
  }

  /** The text of one remembered event. */
  private static String memory(Lang lang, Memory m, Brute br) {
    String d = m.detail();
    // A cause is shown through its "ledger.cause." key when one exists, otherwise as-is.
    String cause = d.isEmpty() ? d
        : lang.raw("ledger.cause." + d) != null ? lang.t("ledger.cause." + d) : d;
    return switch (m.kind()) {
      case KILLED_PLAYER -> d.isEmpty()
          ? lang.t("ledger.memory.killed_player")
          : lang.t("ledger.memory.killed_player.how", cause);
      case WAS_KILLED -> d.isEmpty() ? gendered(lang, "ledger.memory.was_killed", br)
          : gendered(lang, "ledger.memory.was_killed.how", br, cause);
      case PLAYER_FLED -> gendered(lang, "ledger.memory.player_fled", br);
      case SAW_KILLS -> lang.t("ledger.memory.saw_kills");
      case STOOD_GROUND -> lang.t("ledger.memory.stood_ground");
      case RETURNED -> lang.t("ledger.memory.returned");
      case ROSE -> lang.t("ledger.memory.rose");
      case IT_FLED -> lang.t("ledger.memory.it_fled");
      case STOLE -> lang.t("ledger.memory.stole", d);
      case WRECKED_CAMP -> lang.t("ledger.memory.wrecked_camp");
      // The works site is passed as a translated term keyed "site." + detail.
      case ROBBED_WORKS -> lang.t("ledger.memory.robbed_works",
          new Msg.Term("site." + d));
      case WRECKED_WORKS -> lang.t("ledger.memory.wrecked_works",
          new Msg.Term("site." + d));
    };
  }

  /** A line naming an item the brute carries. */
  private static class_5250 carried(Lang lang, class_1799 s) {
    // Other languages get the name in lower case; Portuguese splices the
    // item's own name component into the sentence.
    if (!lang.portuguese())
      return text(lang.t("ledger.carries.item", s.method_7964().getString()
          .toLowerCase(Locale.ROOT)), INK);
    return Langs.with(lang.t("ledger.carries.item", Langs.MARK), s.method_7964())
        .method_27696(class_2583.field_24360.method_36139(INK));
  }

  private static long day(long time) { return time / Feud.DAY + 1; }

  private static String times(Lang lang, int n) {
    return n == 1 ? lang.t("ledger.times.one")
        : n == 2 ? lang.t("ledger.times.two") : lang.t("ledger.times.many", n);
  }

  /**
   * A book under composition. Each line's height is estimated from glyph
   * widths so that pages break before they overflow, with anchors recorded
   * by page number for the links.
   */
  static final class Book {
    final Map<String, Integer> anchors = new HashMap<>();
    private final Map<String, Integer> known;
    private final List<class_5250> pages = new ArrayList<>();
    private class_5250 current;
    private int used;

    Book(Map<String, Integer> known) { this.known = known; }

    /** The page an anchor was found on, or the first page if it is unknown. */
    int pageOf(String anchor) { return known.getOrDefault(anchor, 1); }

    void anchor(String name) {
      if (current == null) page();
      anchors.put(name, pages.size());
    }

    void page() {
      if (pages.size() >= MAX_PAGES) return;  // stop at the page limit
      if (current != null && used == 0) return;
      current = class_2561.method_43473();
      pages.add(current);
      used = 0;
    }

    void line(class_5250 c) {
      int lines = lines(c);
      if (current == null) page();
      if (used + lines > LINES) {
        if (pages.size() >= MAX_PAGES) return;
        current = class_2561.method_43473();
        pages.add(current);
        used = 0;
      }
      if (used > 0) current.method_27693("\n");
      current.method_10852(c);
      used += lines;
    }

    void para(class_5250 c) { line(c); }

    /**
     * The rows a line takes when wrapped at WIDTH pixels, breaking at spaces,
     * with a bolded glyph one pixel wider; a word too long for a row is split.
     */
    static int lines(class_2561 c) {
      List<int[]> chars = new ArrayList<>();  // {code point, advance including bold}
      c.method_27658((style, s) -> {
        s.codePoints().forEach(
            cp -> chars.add(new int[] { cp, width(cp) + (style.method_10984() ? 1 : 0) }));
        return Optional.empty();
      }, class_2583.field_24360);
      int rows = 1, x = 0;
      for (int i = 0; i < chars.size(); ) {
        int j = i;
        int w = 0;
        if (chars.get(j)[0] == ' ') w += chars.get(j++)[1];
        while (j < chars.size() && chars.get(j)[0] != ' ') w += chars.get(j++)[1];
        if (x + w <= WIDTH) x += w;
        else if (x == 0) { x = w % WIDTH; rows += w / WIDTH; }
        else { rows++; x = w - (chars.get(i)[0] == ' ' ? chars.get(i)[1] : 0); }
        i = j;
      }
      return rows;
    }

    private static int width(int cp) {
      if (cp > 127) return 9;
      if ("!',.:;i|".indexOf(cp) >= 0) return 2;
      if ("l`".indexOf(cp) >= 0) return 3;
      if (" It[]\"*{}".indexOf(cp) >= 0) return 4;
      if ("fk<>()".indexOf(cp) >= 0) return 5;
      if ("@~".indexOf(cp) >= 0) return 7;
      return 6;
    }

    /** An empty line, unless the page is empty or nearly full. */
    void gap() { if (used > 0 && used < LINES - 1) line(class_2561.method_43470("")); }

    List<class_2561> pages() { return new ArrayList<>(pages); }
  }

  private static Iterator<Brute> none() {
    return List.<Brute>of().iterator();
  }
}
