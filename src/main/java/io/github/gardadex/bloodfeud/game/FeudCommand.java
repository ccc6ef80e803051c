/*
 * Builds the /bloodfeud Brigadier command tree and answers each branch by reading the server's
 * shared Live state and sending localized lines back to the caller. The player-facing branches
 * (packs, nemesis, brute page, mind, ledger and map) filter what they show by whether the caller
 * has met a pack or brute; sources at permission level 2 see everything. The admin branches are
 * gated at that level; they create brutes and settlements, apply scars, run a night and flip
 * config switches. Deferred camp callbacks look the player up again by UUID before sending
 * anything. The helpers at the end turn distances, compass bearings, tiers and settlement states
 * into the words these replies share.
 */
package io.github.gardadex.bloodfeud.game;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.gardadex.bloodfeud.BloodFeud;
import io.github.gardadex.bloodfeud.feud.Brute;
import io.github.gardadex.bloodfeud.feud.Family;
import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Lang;
import io.github.gardadex.bloodfeud.feud.Memory;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.Rank;
import io.github.gardadex.bloodfeud.feud.Relation;
import io.github.gardadex.bloodfeud.feud.Scar;
import io.github.gardadex.bloodfeud.feud.SettlementTier;
import io.github.gardadex.bloodfeud.feud.strategy.Report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import net.minecraft.class_124;
import net.minecraft.class_1767;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** The /bloodfeud command. */
public final class FeudCommand {
    /**
     * Only static members are used, so the class is never instantiated.
     */
    private FeudCommand() {}

    /**
     * Horizontal radius in blocks used by packs, mind and the lone-brute count; the tests are
     * strictly greater than, so a pack exactly 3000 blocks away is still listed.
     */
    private static final int LIST_RANGE = 3000;

    /**
     * Bare /bloodfeud runs the same listing as /bloodfeud packs. Branches with
     * requires(method_9259(2)) are refused below permission level 2; brute, packs, nemesis, mind,
     * ledger, map, book and mapitem stay open to every source. Admin actions pass true as the
     * second argument of method_9226, while status and query replies pass false.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("bloodfeud")
                .executes(c -> packs(c.getSource()))
                .then(class_2170.method_9247("packs").executes(c -> packs(c.getSource())))
                .then(class_2170.method_9247("nemesis").executes(c -> nemesis(c.getSource())))
                .then(class_2170.method_9247("ledger").executes(c -> {
                    // The screen is tried first; the ledger item is handed out only when
                    // Screens.open reports false, and the fresh flag then picks which of the two
                    // message keys is shown.
                    class_3222 p = c.getSource().method_9207();
                    if (Screens.open(Live.get(c.getSource().method_9211()), p, "ledger", "")) return 1;
                    boolean fresh = Ledger.give(Live.get(c.getSource().method_9211()), p);
                    Lang lang = Langs.of(c.getSource());
                    c.getSource().method_9226(() -> class_2561.method_43470(lang.t(fresh ? "cmd.ledger.given" : "cmd.ledger.current"))
                            .method_27692(class_124.field_1080), false);
                    return 1;
                }))
                .then(class_2170.method_9247("book").executes(c -> { // the ledger book itself, without trying the screen
                    class_3222 p = c.getSource().method_9207();
                    Ledger.give(Live.get(c.getSource().method_9211()), p);
                    return 1;
                }))
                .then(class_2170.method_9247("mapitem").executes(c -> { // the map item itself, without trying the screen
                    FeudMap.give(Live.get(c.getSource().method_9211()), c.getSource().method_9207());
                    return 1;
                }))
                .then(class_2170.method_9247("map").executes(c -> {
                    // This follows the ledger's fallback pattern: the map item is given only when
                    // no screen opened, and that path always sends the given message.
                    class_3222 p = c.getSource().method_9207();
                    if (Screens.open(Live.get(c.getSource().method_9211()), p, "map", "")) return 1;
                    FeudMap.give(Live.get(c.getSource().method_9211()), p);
                    Lang lang = Langs.of(c.getSource());
                    c.getSource().method_9226(() -> class_2561.method_43470(lang.t("cmd.map.given"))
                            .method_27692(class_124.field_1080), false);
                    return 1;
                }))
                .then(class_2170.method_9247("brute")
                        .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                                .suggests((c, b) -> class_2172.method_9265(knownNames(c), b))
                                .executes(c -> page(c.getSource(), StringArgumentType.getString(c, "name")))))
                .then(class_2170.method_9247("rise").requires(s -> s.method_9259(2))
                        .then(class_2170.method_9244("family", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9264(
                                        Arrays.stream(Family.values()).map(Family::key), b))
                                .executes(FeudCommand::rise)))
                .then(class_2170.method_9247("scar").requires(s -> s.method_9259(2))
                        .then(class_2170.method_9244("scar", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9264(
                                        Arrays.stream(Scar.values()).map(Scar::key), b))
                                .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                                        .suggests((c, b) -> class_2172.method_9265(knownNames(c), b))
                                        .executes(FeudCommand::scar))))
                .then(class_2170.method_9247("night").requires(s -> s.method_9259(2))
                        .executes(c -> {
                            // Forces a night pass at once, outside its usual timing, then confirms
                            // it to the caller.
                            Live.get(c.getSource().method_9211()).runNight();
                            Lang lang = Langs.of(c.getSource());
                            c.getSource().method_9226(() -> class_2561.method_43470(lang.t("cmd.night")), true);
                            return 1;
                        }))
                // /bloodfeud camp <family> [tier] [ruined] builds a camp where you stand;
                // upgrade and ruin act on the nearest camp. Operators only.
                .then(class_2170.method_9247("camp").requires(s -> s.method_9259(2))
                        .then(class_2170.method_9247("upgrade").executes(FeudCommand::campUpgrade))
                        .then(class_2170.method_9247("ruin").executes(FeudCommand::campRuin))
                        .then(class_2170.method_9244("family", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9264(
                                        Arrays.stream(Family.values()).map(Family::key), b))
                                .executes(c -> campSpawn(c, SettlementTier.CAMP, false))
                                .then(class_2170.method_9244("tier", StringArgumentType.word())
                                        .suggests((c, b) -> class_2172.method_9265(
                                                java.util.List.of("camp", "outpost", "stronghold", "town"), b))
                                        .executes(c -> campSpawn(c, null, false))
                                        .then(class_2170.method_9247("ruined").executes(c -> campSpawn(c, null, true))))))
                // The settlement switch, for operators: /bloodfeud camps (status), on, off.
                .then(class_2170.method_9247("camps").requires(s -> s.method_9259(2))
                        .executes(c -> campsStatus(c.getSource()))
                        .then(class_2170.method_9247("on").executes(c -> campsToggle(c.getSource(), true)))
                        .then(class_2170.method_9247("off").executes(c -> campsToggle(c.getSource(), false))))
                .then(class_2170.method_9247("all").requires(s -> s.method_9259(2))
                        .executes(c -> all(c.getSource())))
                .then(class_2170.method_9247("mind").executes(c -> mind(c.getSource())))
                .then(class_2170.method_9247("strategy").requires(s -> s.method_9259(2))
                        .executes(c -> strategyStatus(c.getSource()))
                        .then(class_2170.method_9247("on").executes(c -> strategyToggle(c.getSource(), true)))
                        .then(class_2170.method_9247("off").executes(c -> strategyToggle(c.getSource(), false))))
                .then(class_2170.method_9247("forget").requires(s -> s.method_9259(2))
                        .then(class_2170.method_9247("everything").executes(c -> {
                            // Wipes all feud memory through Live.forgetAll; requiring the extra
                            // literal everything keeps a bare /bloodfeud forget from running it.
                            Live.get(c.getSource().method_9211()).forgetAll();
                            Lang lang = Langs.of(c.getSource());
                            c.getSource().method_9226(() -> class_2561.method_43470(lang.t("cmd.forget")), true);
                            return 1;
                        }))));
    }

    /** Names the caller has met. Operators and the console see them all. */
    private static java.util.List<String> knownNames(CommandContext<class_2168> c) {
        java.util.List<String> out = new ArrayList<>();
        Live live = Live.get(c.getSource().method_9211());
        // method_44023 yields null when the source is not a player, and the test below then offers
        // every name, as it does for level 2 sources.
        class_3222 p = c.getSource().method_44023();
        for (Brute b : live.feud().brutes.values()) {
            if (p == null || c.getSource().method_9259(2) || met(b, p.method_5667())) out.add(b.name);
        }
        return out;
    }

    /**
     * A brute counts as met only when it holds a Relation for this UUID and that relation's met
     * flag is set; having no relation means never met.
     */
    private static boolean met(Brute b, java.util.UUID player) {
        Relation r = b.relations.get(player);
        return r != null && r.met;
    }

    /** The packs near you: names, strength, where each one comes from. */
    private static int packs(class_2168 source) throws CommandSyntaxException {
        // Keeps the packs whose distanceTo from the caller is within LIST_RANGE. Unmet ones are
        // left out for sources below level 2, and the kept packs are sorted nearest first.
        class_3222 p = source.method_9207();
        Lang lang = Langs.of(p);
        Live live = Live.get(source.method_9211());
        Feud f = live.feud();
        String dim = Live.dim(p.method_37908());
        java.util.List<Pack> near = new ArrayList<>();
        // Packs that are in range but unmet are only counted, so the reply can mention them
        // without naming them; level 2 sources skip the test and never add to the count.
        int unmet = 0;
        for (Pack pk : f.packs.values()) {
            if (pk.distanceTo(dim, p.method_23317(), p.method_23321()) > LIST_RANGE) continue;
            if (!pk.met.contains(p.method_5667()) && !source.method_9259(2)) { unmet++; continue; }
            near.add(pk);
        }
        // The comparator recomputes distanceTo on every comparison instead of caching it per pack.
        near.sort(Comparator.comparingDouble(pk -> pk.distanceTo(dim, p.method_23317(), p.method_23321())));
        p.method_43496(class_2561.method_43470(lang.t("cmd.packs.header"))
                .method_27695(class_124.field_1079, class_124.field_1067));
        // When nothing is listed, the message tells apart no packs in range (unmet is 0) from
        // packs in range that the caller has not met.
        if (near.isEmpty())
            p.method_43496(class_2561.method_43470(lang.t(unmet == 0 ? "cmd.packs.none" : "cmd.packs.none_met"))
                    .method_27692(class_124.field_1080));
        for (Pack pk : near) {
            // f.brute may give null for the boss, and the three-way leader text below covers that
            // case; the kneel text treats any top other than pk itself as kneeling.
            Brute boss = f.brute(pk.boss);
            Pack top = f.top(pk);
            // The pack's settlement label, if it has one.
            String tierTitle = settlement(pk, BloodFeud.config().buildCamps, lang);
            // An empty settlement label adds no dash, so a pack without a settlement shows only
            // its family in brackets.
            String tierNote = tierTitle.isEmpty() ? "" : " — " + tierTitle;
            // The leading square is tinted with the dye colour that class_1767.method_7791 gives
            // for pk.color.
            var line = class_2561.method_43470("■ ")
                    .method_27694(s -> s.method_36139(class_1767.method_7791(pk.color).method_16357()))
                    .method_10852(class_2561.method_43470(Feud.cap(lang.title(pk)))
                            .method_27695(class_124.field_1068, class_124.field_1067))
                    .method_10852(class_2561.method_43470(" (" + lang.family(pk.family) + tierNote + ")")
                            .method_27692(class_124.field_1080));
            p.method_43496(line);
            // There are three cases: no boss brute found, a living boss with its name and level,
            // and a dead boss, which still shows its name and level.
            String leader = boss == null ? lang.t("cmd.packs.leader.none")
                    : lang.t(boss.alive ? "cmd.packs.leader" : "cmd.packs.leader.dead",
                            lang.name(boss), boss.level);
            // The living boss is taken out of the member count, so 4 members with a living boss
            // print as 3 brutes. With a dead or missing boss, all 4 are counted.
            int brutes = f.members(pk).size() - (boss != null && boss.alive ? 1 : 0);
            // A pack either kneels to another or may rule vassals of its own.
            int vassals = f.vassals(pk).size();
            // A pack that kneels shows its top's clan and no vassal count. A top pack with 0
            // vassals shows nothing, and one with vassals uses the one or many form. The rank word
            // below is KING whenever vassals is non-zero.
            String kneel = top != pk ? lang.t("cmd.packs.kneels", lang.clan(top))
                    : vassals == 0 ? ""
                    : lang.t(vassals == 1 ? "cmd.packs.rules.one" : "cmd.packs.rules.many", vassals);
            p.method_43496(class_2561.method_43470("   " + lang.t("cmd.packs.members",
                            lang.rank(vassals == 0 ? Rank.BOSS : Rank.KING), leader,
                            lang.t(brutes == 1 ? "cmd.brutes.one" : "cmd.brutes.many", brutes),
                            lang.t(pk.grunts == 1 ? "cmd.grunts.one" : "cmd.grunts.many", pk.grunts),
                            kneel))
                    .method_27692(class_124.field_1080));
            // where gives the distance and compass word from the player to the camp, followed by
            // the camp's raw coordinates.
            p.method_43496(class_2561.method_43470("   " + lang.t("cmd.packs.home",
                            where(p.method_23317(), p.method_23321(), pk.campX(), pk.campZ(), lang),
                            pk.campX(), pk.campZ()))
                    .method_27692(class_124.field_1063));
        }
        // The unmet tally is shown only under a non-empty list; with an empty list the none_met
        // line has already said it.
        if (unmet > 0 && !near.isEmpty())
            p.method_43496(class_2561.method_43470(lang.t(unmet == 1 ? "cmd.packs.unmet.one" : "cmd.packs.unmet.many", unmet))
                    .method_27692(class_124.field_1063));
        // Living packless brutes you have met, within range.
        long lone = f.brutes.values().stream()
                .filter(b -> b.alive && b.pack == null && met(b, p.method_5667())
                        && b.dimension.equals(dim)
                        && Math.hypot(b.x - p.method_23317(), b.z - p.method_23321()) <= LIST_RANGE)
                .count();
        // Lone brutes are counted but never named. Only living, packless, met brutes in the
        // caller's dimension and within LIST_RANGE by straight horizontal distance are counted,
        // and level 2 sources get no exemption here.
        if (lone > 0)
            p.method_43496(class_2561.method_43470(lang.t(lone == 1 ? "cmd.packs.lone.one" : "cmd.packs.lone.many", lone))
                    .method_27692(class_124.field_1063));
        // Returns the number of packs listed, which is 0 when none were listed.
        return near.size();
    }

    /** The ones owed to you. */
    private static int nemesis(class_2168 source) throws CommandSyntaxException {
        // Keeps living brutes that hold a relation to the caller and are either marked nemesis or
        // hunting the caller's UUID; a hunter with no relation entry is left out.
        class_3222 p = source.method_9207();
        Lang lang = Langs.of(p);
        Feud f = Live.get(source.method_9211()).feud();
        java.util.List<Brute> list = new ArrayList<>();
        for (Brute b : f.brutes.values()) {
            Relation r = b.relations.get(p.method_5667());
            // Living nemeses, and any brute hunting you.
            if (b.alive && r != null && (r.nemesis || p.method_5667().equals(b.hunting))) list.add(b);
        }
        // Negating the level sorts the highest level first.
        list.sort(Comparator.comparingInt(b -> -b.level));
        p.method_43496(class_2561.method_43470(lang.t("cmd.nemesis.header"))
                .method_27695(class_124.field_1079, class_124.field_1067));
        if (list.isEmpty())
            p.method_43496(class_2561.method_43470(lang.t("cmd.nemesis.none")).method_27692(class_124.field_1080));
        for (Brute b : list) {
            Relation r = b.relation(p.method_5667());
            // Distance and bearing are given only when the brute is in the caller's dimension;
            // otherwise a fixed elsewhere phrase is used.
            String dist = b.dimension.equals(Live.dim(p.method_37908()))
                    ? where(p.method_23317(), p.method_23321(), b.x, b.z, lang)
                    : lang.t("cmd.where.elsewhere");
            p.method_43496(class_2561.method_43470(lang.name(b)).method_27692(Live.rankColor(f.rank(b)))
                    .method_10852(class_2561.method_43470(lang.t("cmd.nemesis.line",
                            b.level, f.standing(b, lang), times(r.killedPlayer, lang), dist))
                            .method_27692(class_124.field_1080)));
        }
        // Returns how many brutes were listed, which is 0 when the header is followed by the none
        // line.
        return list.size();
    }

    // ── brute page ──────────────────────────────────────────────────────

    private static int page(class_2168 source, String name) {
        // Finds the brute by exact name. For a player below level 2, an unmet brute gets the same
        // unknown reply as a missing name, so the reply does not confirm that the name exists.
        Live live = Live.get(source.method_9211());
        Lang lang = Langs.of(source);
        Feud f = live.feud();
        Brute b = f.byName(name);
        class_3222 p = source.method_44023();
        // To a player, a brute they haven't met reads as unknown.
        if (b == null || (p != null && !source.method_9259(2) && !met(b, p.method_5667()))) {
            source.method_9213(class_2561.method_43470(lang.t("cmd.page.unknown", name)));
            return 0;
        }
        // r stays null for non-player sources and for players with no relation entry; that decides
        // the known-traits line and whether the kill and memory lines appear.
        Relation r = p == null ? null : b.relations.get(p.method_5667());
        Rank rank = f.rank(b);
        source.method_45068(class_2561.method_43470(lang.name(b))
                .method_27695(Live.rankColor(rank), class_124.field_1067));
        // There are three states: alive, dead with finalDeath set, and plain dead.
        String state = lang.t(b.alive ? "cmd.page.alive"
                : b.finalDeath ? "cmd.page.dead_for_good" : "cmd.page.dead");
        // The came-back suffix appears only when timesReturned is at least 1, and it is appended
        // directly onto the state text.
        String back = b.timesReturned > 0 ? lang.t("cmd.page.came_back", times(b.timesReturned, lang)) : "";
        source.method_45068(class_2561.method_43470(lang.t("cmd.page.line",
                b.level, f.standing(b, lang), lang.family(b.family), typeName(b.entityType),
                state + back)).method_27692(class_124.field_1080));
        // A level 2 source with no relation of its own gets allKnown's full trait set; any other
        // source gets its own relation r.
        source.method_45068(Live.knownLine(b, source.method_9259(2) && r == null ? allKnown(b) : r, lang));
        if (r != null) {
            String s = lang.t("cmd.page.kills", times(r.killedPlayer, lang), times(r.killedByPlayer, lang));
            if (r.nemesis) s = lang.t("cmd.page.nemesis", s);
            source.method_45068(class_2561.method_43470(s).method_27692(r.nemesis ? class_124.field_1061 : class_124.field_1080));
            // Walks the memory deque from its tail backwards and prints at most 4 entries.
            var it = r.memories.descendingIterator();
            for (int shown = 0; it.hasNext() && shown < 4; shown++)
                source.method_45068(class_2561.method_43470("  - " + memory(it.next(), lang))
                        .method_27692(class_124.field_1063));
        }
        return 1;
    }

    /**
     * The singular key is used only for exactly 1; 0 and every other count take the many form.
     */
    private static String times(int n, Lang lang) {
        return lang.t(n == 1 ? "cmd.times.one" : "cmd.times.many", n);
    }

    /**
     * A throwaway Relation whose known set holds every trait of the brute; this method does not
     * attach it to the brute, so it only feeds the page display.
     */
    private static Relation allKnown(Brute b) {
        Relation r = new Relation();
        r.known.addAll(b.traits);
        return r;
    }

    /** English memory line; {@link #memory(Memory, Lang)} speaks the reader's language. */
    static String memory(Memory m) {
        return memory(m, Lang.english());
    }

    static String memory(Memory m, Lang lang) {
        // The detail string means something different per kind: a death-cause key for the two
        // killing kinds (empty means no cause), a site suffix for the works kinds, and plain text
        // for STOLE. The other kinds ignore it. The switch has no default, so every Memory kind
        // must have a case.
        String d = m.detail();
        return switch (m.kind()) {
            case KILLED_PLAYER -> d.isEmpty() ? lang.t("cmd.memory.killed_player")
                    : lang.t("cmd.memory.killed_player.how", cause(d, lang));
            case WAS_KILLED -> d.isEmpty() ? lang.t("cmd.memory.was_killed")
                    : lang.t("cmd.memory.was_killed.how", cause(d, lang));
            case WRECKED_CAMP -> lang.t("cmd.memory.wrecked_camp");
            // The site key is passed as a Msg.Term rather than as plain text, leaving its wording
            // to lang.t.
            case ROBBED_WORKS -> lang.t("cmd.memory.robbed_works",
                    new io.github.gardadex.bloodfeud.feud.Msg.Term("site." + d));
            case WRECKED_WORKS -> lang.t("cmd.memory.wrecked_works",
                    new io.github.gardadex.bloodfeud.feud.Msg.Term("site." + d));
            case RETURNED -> lang.t("cmd.memory.returned");
            case ROSE -> lang.t("cmd.memory.rose");
            case PLAYER_FLED -> lang.t("cmd.memory.player_fled");
            case IT_FLED -> lang.t("cmd.memory.it_fled");
            case SAW_KILLS -> lang.t("cmd.memory.saw_kills");
            case STOOD_GROUND -> lang.t("cmd.memory.stood_ground");
            case STOLE -> lang.t("cmd.memory.stole", d);
        };
    }

    /** A death-cause key in words, or the key itself when there is no text for it. */
    private static String cause(String key, Lang lang) {
        // lang.raw gives null when no text exists for the key, and the bare cause key is then
        // shown; for example, a detail of fall with no cmd.cause.fall entry prints fall.
        String t = lang.raw("cmd.cause." + key);
        return t != null ? t : key;
    }

    /**
     * The error text lists every Family key joined by comma and space; it is shown when a family
     * argument matches none.
     */
    private static String families(Lang lang) {
        return lang.t("cmd.families", String.join(", ",
                Arrays.stream(Family.values()).map(Family::key).toList()));
    }

    // ── admin commands ──────────────────────────────────────────────────

    private static int rise(CommandContext<class_2168> c) throws CommandSyntaxException {
        // method_9207 can throw CommandSyntaxException, which propagates to Brigadier, so this
        // branch needs a player source.
        class_3222 p = c.getSource().method_9207();
        Lang lang = Langs.of(c.getSource());
        // Family.byKey gives null for an unknown key; the reply then lists the valid keys and no
        // brute is made.
        Family family = Family.byKey(StringArgumentType.getString(c, "family"));
        if (family == null) {
            c.getSource().method_9213(class_2561.method_43470(families(lang)));
            return 0;
        }
        Brute b = Live.get(c.getSource().method_9211()).makeBrute(p, family);
        c.getSource().method_9226(() -> class_2561.method_43470(lang.t("cmd.rise", lang.name(b))), true);
        return 1;
    }

    private static int scar(CommandContext<class_2168> c) {
        Lang lang = Langs.of(c.getSource());
        // Both lookups run before either is checked, and a bad scar key takes precedence in the
        // error over a bad name.
        Scar scar = Scar.byKey(StringArgumentType.getString(c, "scar"));
        Live live = Live.get(c.getSource().method_9211());
        Brute b = live.feud().byName(StringArgumentType.getString(c, "name"));
        if (scar == null || b == null) {
            c.getSource().method_9213(class_2561.method_43470(scar == null
                    ? lang.t("cmd.scars", String.join(", ", Arrays.stream(Scar.values()).map(Scar::key).toList()))
                    : lang.t("cmd.scar.no_brute")));
            return 0;
        }
        // The name is resolved with byName and no met filter, as this branch is open only to level
        // 2 sources.
        live.scar(b, scar);
        c.getSource().method_9226(() -> class_2561.method_43470(lang.t("cmd.scar.done", lang.name(b), scar.key())), true);
        return 1;
    }

    /** /bloodfeud camp <family> [tier] [ruined] — put a settlement where you stand.
     *  Without a tier it is a camp; the tier "none" is refused. Ruined builds it
     *  already fallen. */
    private static int campSpawn(CommandContext<class_2168> c, SettlementTier fixedTier, boolean ruined)
            throws CommandSyntaxException {
        // fixedTier is CAMP for the bare family form and null when a tier word was typed; in that
        // case the word is parsed here, and both unknown words and NONE get the tiers message.
        class_3222 p = c.getSource().method_9207();
        Lang lang = Langs.of(c.getSource());
        Family family = Family.byKey(StringArgumentType.getString(c, "family"));
        if (family == null) {
            c.getSource().method_9213(class_2561.method_43470(families(lang)));
            return 0;
        }
        SettlementTier tier = fixedTier;
        if (tier == null) {
            tier = SettlementTier.byKey(StringArgumentType.getString(c, "tier"));
            if (tier == null || tier == SettlementTier.NONE) {
                c.getSource().method_9213(class_2561.method_43470(lang.t("cmd.tiers")));
                return 0;
            }
        }
        // chosen is an effectively final copy of tier so the callback lambda can capture it, since
        // tier is reassigned above.
        SettlementTier chosen = tier;
        String label = tierTitle(chosen, ruined, lang);
        // The callback captures only the UUID and the server, not the player object.
        java.util.UUID playerId = p.method_5667();
        var srv = c.getSource().method_9211();
        // spawnCommandCamp returns the pack at once, or null when no ground fits, and later calls
        // the callback with the built pack. The caller therefore gets a building reply now and a
        // ready message later.
        Pack pack = Live.get(srv).spawnCommandCamp(p, family, chosen, ruined, built -> {
            // Called once the works stand; looked up by id, as the player may have left.
            class_3222 online = srv.method_3760().method_14602(playerId);
            // If the player is offline when the callback runs, the ready message is dropped; when
            // sent, it uses the player's current language rather than the captured lang.
            if (online != null) {
                Lang l = Langs.of(online);
                online.method_43496(class_2561.method_43470(l.t("cmd.camp.ready", l.clan(built),
                                tierTitle(chosen, ruined, l), built.campX(), built.siteY, built.campZ()))
                        .method_27692(class_124.field_1065));
            }
        });
        // For a null pack, the reply names the tier with its article in the caller's language, and
        // nothing else is sent.
        if (pack == null) {
            c.getSource().method_9213(class_2561.method_43470(lang.t("cmd.camp.no_ground",
                    withArticle(chosen, ruined, lang))));
            return 0;
        }
        c.getSource().method_9226(() -> class_2561.method_43470(lang.t("cmd.camp.building",
                        lang.clan(pack), label, lang.family(family), pack.campX(), pack.siteY, pack.campZ())),
                true);
        // Runs only on the success path, so the caller learns that camp building is switched off
        // even though the pack was still placed.
        campsOffNote(c.getSource(), lang);
        return 1;
    }

    /** A note to the caller when camp building is switched off. */
    private static void campsOffNote(class_2168 source, Lang lang) {
        // Reads the config switch at call time, so a toggle made between calls is honoured.
        if (!BloodFeud.config().buildCamps)
            source.method_45068(class_2561.method_43470(lang.t("cmd.camps.off_note"))
                    .method_27692(class_124.field_1080));
    }

    /** /bloodfeud camp upgrade — raise the nearest camp one tier. */
    private static int campUpgrade(CommandContext<class_2168> c) throws CommandSyntaxException {
        // Failure comes back through res.ok() and res.error(), whose text is shown as is; the
        // callback is set up before the result is known.
        class_3222 p = c.getSource().method_9207();
        Lang lang = Langs.of(c.getSource());
        java.util.UUID playerId = p.method_5667();
        var srv = c.getSource().method_9211();
        Live.UpgradeResult res = Live.get(srv).upgradeNearestCamp(p, built -> {
            // Called once the works finish; looked up by id, as the player may have left.
            class_3222 online = srv.method_3760().method_14602(playerId);
            if (online != null) {
                Lang l = Langs.of(online);
                online.method_43496(class_2561.method_43470(l.t("cmd.camp.upgraded",
                        l.clan(built), withArticle(built.tier, false, l))).method_27692(class_124.field_1065));
            }
        });
        if (!res.ok()) {
            c.getSource().method_9213(class_2561.method_43470(res.error()));
            return 0;
        }
        c.getSource().method_9226(() -> class_2561.method_43470(lang.t("cmd.camp.upgrading",
                lang.clan(res.pack()), withArticle(res.target(), false, lang),
                res.pack().campX(), res.pack().siteY, res.pack().campZ())), true);
        // Report the zones and ring columns the upgrade had to skip.
        boolean zones = !res.skippedZones().isEmpty(), cols = res.skippedRingColumns() > 0;
        // There are three shapes of note: zones and a column count together, zones only, or
        // columns only. For example, one skipped zone and 0 skipped columns gives the zones-only
        // form.
        if (zones || cols) {
            String list = String.join(", ", res.skippedZones());
            String note = zones && cols
                    ? lang.t("cmd.camp.skipped.both", list, res.skippedRingColumns())
                    : zones ? lang.t("cmd.camp.skipped.zones", list)
                    : lang.t("cmd.camp.skipped.columns", res.skippedRingColumns());
            c.getSource().method_45068(class_2561.method_43470(note).method_27692(class_124.field_1054));
        }
        campsOffNote(c.getSource(), lang);
        return 1;
    }

    /** /bloodfeud camp ruin — ruin the nearest camp. */
    private static int campRuin(CommandContext<class_2168> c) throws CommandSyntaxException {
        // This mirrors campUpgrade. The immediate reply marks the target tier as ruined through
        // tierTitle, while the later callback words the tier through tierKey on the finished pack.
        class_3222 p = c.getSource().method_9207();
        Lang lang = Langs.of(c.getSource());
        java.util.UUID playerId = p.method_5667();
        var srv = c.getSource().method_9211();
        Live.UpgradeResult res = Live.get(srv).ruinNearestCamp(p, built -> {
            // Called once the ruin is done; looked up by id, as the player may have left.
            class_3222 online = srv.method_3760().method_14602(playerId);
            if (online != null) {
                Lang l = Langs.of(online);
                online.method_43496(class_2561.method_43470(l.t("cmd.camp.ruined",
                        l.clan(built), new io.github.gardadex.bloodfeud.feud.Msg.Term("tier." + tierKey(built))))
                        .method_27692(class_124.field_1080));
            }
        });
        if (!res.ok()) {
            c.getSource().method_9213(class_2561.method_43470(res.error()));
            return 0;
        }
        c.getSource().method_9226(() -> class_2561.method_43470(lang.t("cmd.camp.ruining",
                lang.clan(res.pack()), tierTitle(res.target(), true, lang),
                res.pack().campX(), res.pack().siteY, res.pack().campZ())), true);
        campsOffNote(c.getSource(), lang);
        return 1;
    }

    /** The tier key for a pack: its built tier, else its planned tier, else camp. */
    private static String tierKey(Pack pack) {
        // builtTier above 0 wins and is mapped back to a tier by level; with nothing built, the
        // planned tier is used, and a null planned tier falls back to CAMP. For example, builtTier
        // 2 yields the key of the level-2 tier whatever pk.tier holds.
        SettlementTier t = pack.builtTier > 0
                ? SettlementTier.byLevel(pack.builtTier)
                : pack.tier == null ? SettlementTier.CAMP : pack.tier;
        return t.key;
    }

    private static int mind(class_2168 source) throws CommandSyntaxException {
        // Refuses as soon as f.strategist is null, before any pack is searched.
        class_3222 p = source.method_9207();
        Lang lang = Langs.of(p);
        Feud f = Live.get(source.method_9211()).feud();
        if (f.strategist == null) {
            source.method_9213(class_2561.method_43470(lang.t("cmd.mind.off")));
            return 0;
        }
        // The nearest pack in range that the caller has met (operators: any).
        String dim = Live.dim(p.method_37908());
        // Uses the same range and met rules as packs but keeps only the nearest pack; on equal
        // distances the first one found stays, since the comparison is strictly less than.
        Pack best = null;
        for (Pack pk : f.packs.values()) {
            if (pk.distanceTo(dim, p.method_23317(), p.method_23321()) > LIST_RANGE) continue;
            if (!pk.met.contains(p.method_5667()) && !source.method_9259(2)) continue;
            if (best == null || pk.distanceTo(dim, p.method_23317(), p.method_23321())
                    < best.distanceTo(dim, p.method_23317(), p.method_23321())) best = pk;
        }
        if (best == null) {
            source.method_9213(class_2561.method_43470(lang.t("cmd.mind.none")));
            return 0;
        }
        // The title takes the pack's dye colour and is set bold through the style function.
        int color = class_1767.method_7791(best.color).method_16357();
        p.method_43496(class_2561.method_43470("☠ " + Feud.cap(lang.title(best)))
                .method_27694(s -> s.method_36139(color).method_10982(true)));
        // Report.of builds the lines for this pack as seen by the caller's UUID, and each line is
        // indented and greyed.
        for (String line : Report.of(f, best, p.method_5667(), lang))
            p.method_43496(class_2561.method_43470("   " + line).method_27692(class_124.field_1080));
        // Operators also see the pack's last strategist decisions and their factors.
        if (source.method_9259(2))
            for (io.github.gardadex.bloodfeud.feud.strategy.Strategist.Decision d : f.lastDecisions)
                if (d.pack().equals(best.id))
                    p.method_43496(class_2561.method_43470("   [" + d.action() + "] " + d.factors())
                            .method_27692(class_124.field_1063));
        // Returns 1 after the report, with or without the decision lines that only level 2 sources
        // get.
        return 1;
    }

    /**
     * The async wording is used only when strategy is on and strategyAsync is set. The last
     * argument is the opposite word, the one to type to flip it. Returns 1 when on and 0 when off.
     */
    private static int strategyStatus(class_2168 source) {
        Lang lang = Langs.of(source);
        Feud f = Live.get(source.method_9211()).feud();
        boolean on = BloodFeud.config().strategy;
        String key = on && BloodFeud.config().strategyAsync ? "cmd.strategy.status.async" : "cmd.strategy.status";
        source.method_9226(() -> class_2561.method_43470(lang.t(key, lang.t(on ? "cmd.strategy.on" : "cmd.strategy.off"),
                f.strategyStats, f.staleDecisions, f.splits.size(), on ? "off" : "on")), false);
        return on ? 1 : 0;
    }

    private static int strategyToggle(class_2168 source, boolean enabled) {
        // The switch is set before the reply, and the reply only echoes the requested state.
        BloodFeud.setStrategy(enabled);
        Lang lang = Langs.of(source);
        source.method_9226(() -> class_2561.method_43470(lang.t("cmd.strategy.now",
                lang.t(enabled ? "cmd.strategy.on" : "cmd.strategy.off"))), true);
        return 1;
    }

    /** Whether camp building is on, and the word that flips it. */
    private static int campsStatus(class_2168 source) {
        Lang lang = Langs.of(source);
        // on is passed twice, once as the localized word and once as a raw boolean, followed by
        // the word that flips it. Returns 1 when on and 0 when off.
        boolean on = BloodFeud.config().buildCamps;
        source.method_9226(() -> class_2561.method_43470(lang.t("cmd.camps.status",
                lang.t(on ? "cmd.camps.enabled" : "cmd.camps.disabled"), on, on ? "off" : "on")), false);
        return on ? 1 : 0;
    }

    private static int campsToggle(class_2168 source, boolean enabled) {
        // Turning building off uses the separate cancelled message key instead of the plain now
        // key.
        BloodFeud.setBuildCamps(enabled);
        Lang lang = Langs.of(source);
        source.method_9226(() -> class_2561.method_43470(lang.t(enabled ? "cmd.camps.now" : "cmd.camps.now.cancelled",
                lang.t(enabled ? "cmd.camps.enabled" : "cmd.camps.disabled"))), true);
        return 1;
    }

    private static int all(class_2168 source) {
        // Lists every pack with no range or met filter; the header gives the pack count, the brute
        // count and how many brutes are alive.
        Lang lang = Langs.of(source);
        Feud f = Live.get(source.method_9211()).feud();
        boolean campsOn = BloodFeud.config().buildCamps;
        source.method_45068(class_2561.method_43470(lang.t("cmd.all.header",
                        f.packs.size(), f.brutes.size(), f.brutes.values().stream().filter(b -> b.alive).count()))
                .method_27692(class_124.field_1065));
        for (Pack pk : f.packs.values()) {
            Brute boss = f.brute(pk.boss);
            // The settlement label, marked as built once the pack has built a tier.
            String tierTitle = settlement(pk, campsOn, lang);
            // An empty label adds nothing; otherwise the built form is chosen once builtTier is
            // above 0, and the planned form before that.
            String tierPart = tierTitle.isEmpty() ? ""
                    : " " + lang.t(pk.builtTier > 0 ? "cmd.all.tier.built" : "cmd.all.tier", tierTitle);
            // A missing boss prints ?, and any pack with a liege gets the vassal tag.
            source.method_45068(class_2561.method_43470(lang.t("cmd.all.pack",
                            lang.clan(pk), pk.family.key(), tierPart, pk.dimension, pk.campX(), pk.campZ(),
                            boss == null ? "?" : lang.t("cmd.all.boss", lang.name(boss), boss.level),
                            f.members(pk).size(), pk.grunts,
                            pk.liege != null ? lang.t("cmd.all.vassal") : ""))
                    .method_27692(class_124.field_1080));
        }
        // Returns the total number of packs, not just the living ones.
        return f.packs.size();
    }

    // ── words used everywhere ───────────────────────────────────────────

    static String where(double fromX, double fromZ, int x, int z) {
        // English wrapper over the five-argument form.
        return where(fromX, fromZ, x, z, Lang.english());
    }

    static String where(double fromX, double fromZ, int x, int z, Lang lang) {
        // Rounds the straight horizontal distance; anything under 24 blocks reads as here, with no
        // direction.
        double dx = x - fromX, dz = z - fromZ;
        int d = (int) Math.round(Math.hypot(dx, dz));
        if (d < 24) return lang.t("cmd.where.here");
        String[] dirs = {"south", "southwest", "west", "northwest",
                "north", "northeast", "east", "southeast"}; // mc: south=+z, west=-x
        // atan2(-dx, dz) gives 0 degrees toward +z and 90 toward -x, matching the order of dirs.
        // For example, a target 100 blocks east gives dx 100 and dz 0, so the angle is -90.
        double angle = Math.toDegrees(Math.atan2(-dx, dz));
        // Normalizes the angle into 0 to 360 and rounds to the nearest 45-degree sector: -90
        // becomes 270, index 6, east. An angle of 350 rounds to 8, which the final % 8 wraps to
        // south.
        int i = (int) Math.round((((angle % 360) + 360) % 360) / 45.0) % 8;
        return lang.t("cmd.where.away", d, lang.t("cmd.dir." + dirs[i]));
    }

    private static String typeName(String type) {
        // Strips everything up to the first colon and turns underscores into spaces, so
        // minecraft:cave_spider becomes cave spider.
        String t = type.contains(":") ? type.substring(type.indexOf(':') + 1) : type;
        return t.replace('_', ' ');
    }

    /** A tier's title in the reader's language, marked as ruined when asked (never for NONE). */
    private static String tierTitle(SettlementTier t, boolean ruined, Lang lang) {
        // NONE is never marked ruined, even when ruined is true.
        if (t == SettlementTier.NONE || !ruined) return lang.tier(t);
        return lang.t("cmd.tier.ruined", lang.tier(t));
    }

    /** The tier title with an indefinite article: um/uma by gender in Portuguese, a/an otherwise.
     *  Empty when the title is empty. */
    private static String withArticle(SettlementTier t, boolean ruined, Lang lang) {
        // An empty title gives an empty result, so no bare article is ever returned.
        String word = tierTitle(t, ruined, lang);
        if (word.isEmpty()) return "";
        if (lang.portuguese()) {
            // Gender comes from the tier's Msg.Term, and any gender other than 'f' takes um.
            boolean feminine = new io.github.gardadex.bloodfeud.feud.Msg.Term("tier." + t.key).gender(lang) == 'f';
            return (feminine ? "uma " : "um ") + word;
        }
        // The English rule looks only at the first letter, so a title starting with a, e, i, o or
        // u gets an, and any other gets a.
        char c = Character.toLowerCase(word.charAt(0));
        return ("aeiou".indexOf(c) >= 0 ? "an " : "a ") + word;
    }

    /** The settlement label for a command line in the reader's tongue; English goes straight to the pack's own. */
    private static String settlement(Pack pk, boolean campsOn, Lang lang) {
        // Non-Portuguese readers get pk.settlementLabel directly; the rest of this method rebuilds
        // the same states through Lang.
        if (!lang.portuguese()) return pk.settlementLabel(campsOn);
        // The tier title in the reader's language, wrapped in the works' state.
        SettlementTier t = pk.displayTier(campsOn);
        if (t == SettlementTier.NONE) return "";
        // With camps on, the live ruined flag decides. With camps off, ruined shows only once a
        // tier has been built and either builtRuined or ruined is set.
        boolean showRuined = campsOn ? pk.ruined : pk.builtTier > 0 && (pk.builtRuined || pk.ruined);
        String title = tierTitle(t, showRuined, lang);
        // With camps switched off, no progress states are shown, only the title.
        if (!campsOn) return title;
        // Works in progress take priority over every later state. They show the target tier from
        // works.toTier, never marked ruined, plus works.percent().
        if (pk.works != null)
            return lang.t(pk.works.repair ? "cmd.settlement.rebuilding" : "cmd.settlement.building",
                    tierTitle(SettlementTier.byLevel(pk.works.toTier), false, lang), pk.works.percent());
        // A pack that is settling but has no site set yet reads as moving.
        if (pk.settling && !pk.siteSet) return lang.t("cmd.settlement.moving", title);
        // A pack that is not ruined and whose built level is below its planned tier, or CAMP when
        // none is planned, reads as unbuilt. For example, builtTier 0 under a planned tier of
        // level 1 qualifies.
        if (!pk.ruined && pk.builtTier < (pk.tier == null ? SettlementTier.CAMP : pk.tier).level)
            return lang.t("cmd.settlement.unbuilt", title);
        return title;
    }
}
