/*
 * Exercises Feud directly, with no server, through its night, strategy, territory, mining and
 * worksite calls. Feuds are built on a Random whose nextDouble returns 0, and helpers raise brutes
 * and packs at night 0 and drain the news they cause, so each test reads only its own news through
 * kinds. Nights advance by calling night with fixed times. Strategy is tested deferred: a test
 * sets a strategist and deferStrategy, runs a night to get a pending job, then applies decisions
 * itself. Territory tests also switch territoryOn and set ground to a fixed cell lookup.
 */
package io.github.gardadex.bloodfeud.feud;

import io.github.gardadex.bloodfeud.feud.strategy.Resource;
import io.github.gardadex.bloodfeud.feud.strategy.Strategist;
import io.github.gardadex.bloodfeud.feud.strategy.StrategyRunner;
import io.github.gardadex.bloodfeud.feud.strategy.Tie;
import io.github.gardadex.bloodfeud.feud.territory.Territory;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** The feud as the game drives it: rises, deaths, nights, decisions, ground and fading. */
class FeudTest {
    static final String OW = "minecraft:overworld";
    static final UUID PLAYER = new UUID(1, 2);
    /**
     * Every place gets the same name, so no test depends on naming.
     */
    static final Feud.PlaceNamer NAMES = (r, dim, x, z) -> "Mossy Bog";

    /** A feud whose every chance comes out in favour: comebacks, raids and splits all happen. */
    static Feud feud() {
        // Only nextDouble is overridden; the other Random methods still draw from seed 7 and stay
        // repeatable.
        return new Feud(new Random(7) {
            @Override
            public double nextDouble() {
                return 0;
            }
        });
    }

    /** The time of day of night {@code n}, as the game's clock passes 13000. */
    static long night(int n) {
        // Night 0 is 13000 and night 3 is 85000; the long constant keeps the product from
        // overflowing int.
        return n * 24000L + 13000;
    }

    static Brute rise(Feud f, int x, int z) {
        // No player, memory, death cause or pack, at night 0.
        return f.rise(Family.ROTTEN.defaultType, Family.ROTTEN, OW, x, z, null, null, null, null, night(0));
    }

    static Pack pack(Feud f, Family family, int x, int z, int brutes, int grunts) {
        return pack(f, family, OW, x, z, brutes, grunts);
    }

    static Pack pack(Feud f, Family family, String dim, int x, int z, int brutes, int grunts) {
        // The boss rises alone and forms the pack; the brutes after it rise with the pack's id so
        // they join it.
        Brute boss = f.rise(family.defaultType, family, dim, x, z, null, null, null, null, night(0));
        Pack p = f.form(boss, NAMES, night(0), grunts);
        // Starts at one because the boss is the first brute: brutes 2 means the boss and one more.
        for (int i = 1; i < brutes; i++) f.rise(family.defaultType, family, dim, x, z, null, null, null, p.id, night(0));
        // Set again because a member rising into the pack takes a grunt, as the first test shows.
        p.grunts = grunts;
        // Drains the news of setting up, so a test's kinds sees only what it does after.
        f.drainNews();
        return p;
    }

    static List<News.Kind> kinds(Feud f) {
        // Draining empties the news, so a second call sees only news raised since the first.
        return f.drainNews().stream().map(News::kind).toList();
    }

    @Test
    void aMobRisesAndGainsRank() {
        Feud f = feud();
        Brute b = f.rise("minecraft:zombie", Family.ROTTEN, OW, 0, 0, PLAYER, Memory.Kind.STOOD_GROUND, null, null, night(0));
        assertEquals(Rank.BRUTE, f.rank(b));
        assertNull(f.packOf(b));
        assertTrue(b.relation(PLAYER).met);
        assertEquals(Memory.Kind.STOOD_GROUND, b.relation(PLAYER).last().kind());
        assertEquals(List.of(News.Kind.ROSE), kinds(f));

        // The next night forms a pack around the lone brute and makes it boss.
        f.night(night(1), List.of(), NAMES);
        Pack p = f.packOf(b);
        assertNotNull(p);
        assertEquals(Rank.BOSS, f.rank(b));
        assertTrue(kinds(f).contains(News.Kind.FORMED));

        // A grunt of the pack that rises joins it and leaves a grunt fewer.
        int grunts = p.grunts;
        // The arrow death is kept as one player kill with "arrow" as the memory's detail.
        Brute g = f.rise("minecraft:zombie", Family.ROTTEN, OW, 0, 0, PLAYER, Memory.Kind.ROSE, DeathCause.ARROW, p.id, night(1));
        assertEquals(p.id, g.pack);
        assertEquals(grunts - 1, p.grunts);
        assertEquals(1, g.relation(PLAYER).killedPlayer);
        assertEquals("arrow", g.relation(PLAYER).last().detail());
        assertEquals(List.of(b, g), f.members(p));
        assertEquals(List.of(News.Kind.ROSE, News.Kind.JOINED), kinds(f));
    }

    @Test
    void theFallenComeBackScarredToHuntTheirKiller() {
        Feud f = feud();
        Pack p = pack(f, Family.BONES, 0, 0, 2, 4);
        // Index 1 is the brute that is not the boss.
        Brute b = f.members(p).get(1);
        // Cleared so the only trait seen after the return is the one the scar brings.
        b.traits.clear();
        // With the final flag false the brute may return, so the call answers false; it leaves the
        // pack's members at once, and the boss remembers seeing the kill.
        assertFalse(f.killedByPlayer(b.id, PLAYER, DeathCause.FIRE, false, night(0)));
        assertEquals(List.of(f.brute(p.boss)), f.members(p));
        assertEquals(Memory.Kind.SAW_KILLS, f.brute(p.boss).relation(PLAYER).last().kind());

        // The comeback roll gets 0 and succeeds on this night.
        f.night(night(1), List.of(), NAMES);
        assertTrue(b.alive);
        assertEquals(1, b.timesReturned);
        // A fire death brings the burned scar, and with it fireproofing.
        assertEquals(List.of(Scar.BURNED), b.scars);
        assertTrue(b.traits.contains(Trait.FIREPROOF));
        assertTrue(b.isNemesisOf(PLAYER));
        assertEquals(PLAYER, b.hunting);
        assertEquals(Memory.Kind.RETURNED, b.relation(PLAYER).last().kind());
        List<News.Kind> news = kinds(f);
        assertTrue(news.containsAll(List.of(News.Kind.RETURNED, News.Kind.HUNTING)));

        // Killing the hunted player ends the hunt.
        f.killedPlayer(b.id, PLAYER, DeathCause.MELEE, night(1));
        assertNull(b.hunting);
        assertEquals(1, p.playerKills);
    }

    @Test
    void aCleanFinalBlowEndsABruteUnlessItIsDeathless() {
        Feud f = feud();
        Brute plain = rise(f, 0, 0);
        plain.traits.clear();
        // True for a final blow that ends the brute for good.
        assertTrue(f.killedByPlayer(plain.id, PLAYER, DeathCause.MELEE, true, night(0)));
        assertTrue(plain.finalDeath);
        Brute deathless = rise(f, 0, 0);
        deathless.traits.add(Trait.DEATHLESS);
        // A deathless brute survives the final blow, even with no killer named.
        assertFalse(f.killedByPlayer(deathless.id, null, DeathCause.MELEE, true, night(0)));

        // Gone for good, it stays down; a lone pack boss so fallen leaves a pack that dies out.
        Pack p = pack(f, Family.NETHER, 5000, 5000, 1, 2);
        f.killedByPlayer(p.boss, PLAYER, DeathCause.MELEE, true, night(0));
        // After this night the pack whose only brute fell for good is gone.
        f.night(night(2), List.of(), NAMES);
        assertFalse(plain.alive);
        assertTrue(deathless.alive);
        assertNull(f.pack(p.id));
    }

    @Test
    void aNightRaisesAndLowersSettlements() {
        Feud f = feud();
        Pack grows = pack(f, Family.ROTTEN, 0, 0, 2, 5);
        // Far from the other pack, with one brute and no grunts, then set to town.
        Pack shrinks = pack(f, Family.SPIDERS, 9000, 0, 1, 0);
        shrinks.tier = SettlementTier.TOWN;
        f.night(night(1), List.of(), NAMES);
        // Without the strategic layer each night breeds a grunt: 2 brutes and 6 grunts hold an outpost.
        assertEquals(6, grows.grunts);
        assertEquals(SettlementTier.OUTPOST, grows.tier);
        assertTrue(kinds(f).contains(News.Kind.GREW));
        // A town one brute and one grunt can't hold steps down to what they can.
        assertEquals(SettlementTier.CAMP, shrinks.tier);
        assertFalse(shrinks.ruined);
    }

    @Test
    void aStrategyDecisionIsAppliedAndAStaleOneSkipped() {
        Feud f = feud();
        Pack a = pack(f, Family.ROTTEN, 0, 0, 1, 2);
        Pack b = pack(f, Family.WITCHES, 300, 0, 1, 2);
        // The strategist ignores its inputs and always asks for a pact from a toward b.
        f.strategist = (s, r) -> List.of(new Strategist.Decision(a.id, Strategist.Action.PACT, b.id, 1, "wants peace", ""));
        // Deferred, a night leaves a pending job instead of deciding at once.
        f.deferStrategy = true;
        f.night(night(3), List.of(), NAMES);
        Feud.PendingStrategy job = f.pendingStrategy();
        assertNotNull(job);
        // The job carries the night's index, 3, not the time of day.
        assertEquals(3, job.night());
        f.drainNews();

        // The runner runs the strategist on the job; the result call is given a limit of 2000.
        StrategyRunner runner = StrategyRunner.start(job, f.strategist);
        f.applyStrategy(runner.job(), runner.result(2000), night(3));
        assertNull(f.pendingStrategy());
        // The pact is set on both sides' ties.
        assertTrue(a.ties.get(b.id).pact(3) && b.ties.get(a.id).pact(3));
        assertEquals(Strategist.Action.PACT, a.plan.action());
        assertEquals("wants peace", a.lastWhy);
        assertEquals(1, f.strategyStats.get(Strategist.Action.PACT));
        assertEquals(List.of(News.Kind.PACT), kinds(f));

        // The same job again has been overtaken; so is a decision whose target is gone.
        f.applyStrategy(job, job.decide(f.strategist), night(3));
        // Each skipped application counts once; the repeated job makes it 1.
        assertEquals(1, f.staleDecisions);
        f.night(night(4), List.of(), NAMES);
        // Removing b after night 4 leaves the decision pointing at a pack that no longer exists.
        f.packs.remove(b.id);
        f.applyStrategy(f.pendingStrategy(), job.decide(f.strategist), night(4));
        assertEquals(2, f.staleDecisions);
        assertEquals(List.of(), f.lastDecisions);
        // The skipped pact leaves the per-action count at 1.
        assertEquals(1, f.strategyStats.get(Strategist.Action.PACT));
    }

    @Test
    void kneelingKeepsRealmsOneLevelDeep() {
        Feud f = feud();
        Pack king = pack(f, Family.ILLAGERS, 0, 0, 1, 2);
        Pack vassal = pack(f, Family.ILLAGERS, 400, 0, 1, 2);
        Pack late = pack(f, Family.ILLAGERS, 800, 0, 1, 2);
        // The strategist decides nothing; the decisions below are passed in by hand.
        f.strategist = (s, r) -> List.of();
        f.deferStrategy = true;
        f.night(night(1), List.of(), NAMES);
        // late kneels to vassal while vassal kneels to king, so late's kneel has to resolve to
        // king for the realm to stay one level deep.
        f.applyStrategy(f.pendingStrategy(), List.of(
                new Strategist.Decision(vassal.id, Strategist.Action.SUBMIT, king.id, 1, "kneels", ""),
                new Strategist.Decision(late.id, Strategist.Action.SUBMIT, vassal.id, 1, "kneels", "")), night(1));
        assertEquals(Rank.KING, f.rank(f.brute(king.boss)));
        // Only the top pack's boss becomes king; a vassal's boss stays a boss.
        assertEquals(Rank.BOSS, f.rank(f.brute(vassal.boss)));
        assertEquals(Set.of(vassal, late), Set.copyOf(f.vassals(king)));
        assertSame(king, f.top(late));
        assertTrue(king.bannersDirty && late.bannersDirty);
        assertTrue(kinds(f).contains(News.Kind.CROWNED));
    }

    @Test
    void raidsLootSwallowKinAndBreakPacts() {
        Feud f = feud();
        Pack a = pack(f, Family.ROTTEN, 0, 0, 2, 8);
        Pack foe = pack(f, Family.SPIDERS, 300, 0, 1, 8);
        Pack kin = pack(f, Family.ROTTEN, -300, 0, 1, 4);
        // Ten food gives the raid loot to take.
        foe.stores[Resource.FOOD.ordinal()] = 10;
        f.strategist = (s, r) -> List.of();
        f.deferStrategy = true;
        f.night(night(1), List.of(), NAMES);
        // A pact until night 5 is active during night 1, so the raid breaks it.
        a.ties.computeIfAbsent(foe.id, k -> new Tie()).pactUntil = 5;
        // Expected after both raids: a keeps its own and gains half of each target's, so with 10,
        // 20 and 8 the result would be 10 + 10 + 4 = 24.
        double food = a.provisions() + foe.provisions() / 2 + kin.provisions() / 2;
        Brute kinBoss = f.brute(kin.boss);
        f.drainNews();
        f.applyStrategy(f.pendingStrategy(), List.of(
                new Strategist.Decision(a.id, Strategist.Action.RAID, foe.id, 1, "goes for loot", ""),
                new Strategist.Decision(a.id, Strategist.Action.RAID, kin.id, 1, "goes for kin", "")), night(1));
        assertEquals(food, a.provisions(), 1e-9);
        // The foe records night 1 as its alarm and betrayal.
        assertEquals(1, foe.alarmNight);
        assertEquals(1, foe.ties.get(a.id).betrayedNight);
        assertFalse(a.ties.get(foe.id).pact(1));
        // Raiding a pack of its own family swallows it: the kin pack is gone and its boss joins a.
        assertNull(f.pack(kin.id));
        assertEquals(a.id, kinBoss.pack);
        assertEquals(List.of(News.Kind.RAID, News.Kind.SWALLOWED), kinds(f));
    }

    @Test
    void territoryGrowsAndIsHeldBack() {
        Feud f = feud();
        Pack p = pack(f, Family.ROTTEN, 8, 8, 1, 2);
        // The same pack on the same spot of another dimension bids for cells of the same keys.
        Pack nether = pack(f, Family.ROTTEN, "minecraft:the_nether", 8, 8, 1, 2);
        f.strategist = (s, r) -> List.of();
        f.deferStrategy = true;
        f.territoryOn = true;
        // Land closes from cell x 3 on.
        f.ground = (dim, cx, cz) -> new Territory.CellInfo(cx >= 3 ? Territory.CellInfo.CLOSED : 1, new double[Resource.COUNT]);
        // A player at the camp in each dimension.
        List<Feud.PlayerSpot> watcher = List.of(new Feud.PlayerSpot(PLAYER, OW, 8, 8),
            new Feud.PlayerSpot(PLAYER, nether.dimension, 8, 8));
        for (int n = 1; n <= 6; n++) f.night(night(n), watcher, NAMES);
        assertTrue(p.cells.size() > 5);
        assertEquals(p.cells, nether.cells);
        // Six nights of growth never cross into the closed cells.
        assertTrue(p.cells.stream().allMatch(k -> Territory.cx(k) < 3));
        assertSame(p, f.holder(OW, 40.5, 8));
        // A point past the held land has no holder and is not in the pack's territory.
        assertNull(f.holder(OW, 48, 8));
        assertTrue(f.inTerritory(p, OW, 40.5, 8));
        assertFalse(f.inTerritory(p, OW, 48, 8));
    }

    @Test
    void aPackFadesPastTheCapUnlessSomeoneMetIt() {
        Feud f = feud();
        Pack met = pack(f, Family.ROTTEN, 0, 0, 2, 2);
        Pack unmet = pack(f, Family.BONES, 9000, 0, 1, 2);
        // A player has met this pack, which keeps it from fading.
        met.met.add(PLAYER);
        Brute gone = f.brute(unmet.boss);
        // Two packs against a cap of one: the unmet one fades this night.
        f.maxPacks = 1;
        f.night(night(1), List.of(), NAMES);
        assertEquals(List.of(met), List.copyOf(f.packs.values()));
        // The faded pack's boss is removed with it.
        assertNull(f.brute(gone.id));
        assertTrue(kinds(f).contains(News.Kind.FADED));
    }

    @Test
    void miningMovesWhatThePackHoldsWithoutLosingIt() {
        Feud f = feud();
        Pack p = pack(f, Family.ROTTEN, 0, 0, 1, 2);
        UUID miner = UUID.randomUUID();
        // Nothing on the face yet, so there is nothing to dig for.
        assertNull(f.digFor(p));
        // Only the face decides: ore in stores does not make the pack dig for ore.
        p.face[Resource.STONE.ordinal()] = 2;
        p.stores[Resource.ORE.ordinal()] = 100;
        assertEquals(Resource.STONE, f.digFor(p));
        // The pack's total stone, kept to check that digging only moves it.
        double held = Feud.held(p, Resource.STONE);
        // dig answers what it took: 0.6, then 0.4 as the belt reaches one, then 0.
        assertEquals(0.6, f.dig(p, miner, Resource.STONE, 0.6), 1e-9);
        // The belt is full at one.
        assertEquals(0.4, f.dig(p, miner, Resource.STONE, 0.6), 1e-9);
        assertEquals(0, f.dig(p, miner, Resource.STONE, 0.6), 1e-9);
        assertEquals(held, Feud.held(p, Resource.STONE), 1e-9);
        // Loading back returns the whole belt to the face, which is at 2 again.
        f.loadBack(p, miner);
        assertEquals(2, p.face[Resource.STONE.ordinal()], 1e-9);
        f.dig(p, miner, Resource.STONE, 0.5);
        // The delivered half counts as 0.5 and the total holds.
        assertEquals(0.5, f.delivered(p, miner), 1e-9);
        assertEquals(held, Feud.held(p, Resource.STONE), 1e-9);
        f.dig(p, miner, Resource.STONE, 0.5);
        // A lost load reports the 0.5 carried, and the total drops by that much.
        assertEquals(0.5, f.loadLost(p, miner)[Resource.STONE.ordinal()], 1e-9);
        assertEquals(held - 0.5, Feud.held(p, Resource.STONE), 1e-9);
    }

    @Test
    void aFundedPackRaisesAndWorksASite() {
        Feud f = feud();
        Pack p = pack(f, Family.ROTTEN, 8, 8, 1, 2);
        f.strategist = (s, r) -> List.of();
        f.deferStrategy = true;
        f.territoryOn = true;
        // Passed as the third part of every cell's info.
        double[] farmland = {1, 0, 0, 0};
        f.ground = (dim, cx, cz) -> new Territory.CellInfo(1, new double[Resource.COUNT], farmland);
        List<Feud.PlayerSpot> watcher = List.of(new Feud.PlayerSpot(PLAYER, OW, 8, 8));
        f.night(night(1), watcher, NAMES);
        // Wood and stone fund a build, and no food makes food the need; the next night raises one
        // farm.
        p.stores[Resource.WOOD.ordinal()] = 10;
        p.stores[Resource.STONE.ordinal()] = 6;
        p.stores[Resource.FOOD.ordinal()] = 0;
        f.night(night(2), watcher, NAMES);
        assertEquals(1, p.worksites.size());
        Worksite w = p.worksites.get(0);
        assertEquals(Worksite.Kind.FARM, w.kind);
        // Looking a worksite up by id gives an array whose second slot is the site.
        assertSame(w, f.worksite(w.id)[1]);
        // Three more nights finish the farm and stock food.
        for (int n = 3; n <= 5; n++) f.night(night(n), watcher, NAMES);
        assertTrue(w.whole());
        assertTrue(w.stock[Resource.FOOD.ordinal()] > 0);

        // Work of 0.2 on a whole site leaves it whole.
        f.building(w, 0.2);
        assertTrue(w.whole());
        // A pack that does not own the site gets -1.
        assertEquals(-1, f.robbed(pack(f, Family.BONES, 0, 0, 1, 0), w, PLAYER, "Steve", Resource.FOOD, 1, night(5)));
        double stock = w.stock[Resource.FOOD.ordinal()];
        // Asking for 99 yields only what is in stock.
        assertEquals(stock, f.robbed(p, w, PLAYER, "Steve", Resource.FOOD, 99, night(5)), 1e-9);
        assertEquals(Memory.Kind.ROBBED_WORKS, f.brute(p.boss).relation(PLAYER).last().kind());
        // Dropping the site records its cell as having no room for a farm.
        f.noRoom(p, w);
        assertFalse(p.worksites.contains(w));
        assertTrue(p.noRoom.get(Worksite.Kind.FARM.ordinal()).contains(w.cell));
    }

    @Test
    void aPackWithdrawsOnceNoPlayerIsNearAndSettlesAway() {
        Feud f = feud();
        Pack p = pack(f, Family.ROTTEN, 100, 100, 1, 2);
        // A player 20 blocks away holds the pack back; one 900 away lets it start.
        assertFalse(f.settleIn(List.of(new Feud.PlayerSpot(PLAYER, OW, 120, 100))));
        assertTrue(f.settleIn(List.of(new Feud.PlayerSpot(PLAYER, OW, 1000, 100))));
        assertTrue(p.settling);
        assertEquals(100, p.settleFromX);
        // Each of 12 candidates lies between retreatMin and retreatMax of the old camp, with a
        // block of slack either way.
        for (int[] c : f.homeCandidates(p, 12)) {
            double d = Math.hypot(c[0] - 100, c[1] - 100);
            assertTrue(d >= f.retreatMin - 1 && d <= f.retreatMax + 1, "distance " + d);
        }
        // Settling at x 400 ends the settling, marks the home as a retreat and moves the camp
        // there.
        f.settle(p, 400, 100);
        assertFalse(p.settling);
        assertTrue(p.retreatHome);
        assertEquals(400, p.campX());
        // With the pack settled, settleIn answers false even with no player near.
        assertFalse(f.settleIn(List.of()));
        assertEquals(List.of(News.Kind.SETTLED), kinds(f));
    }

    @Test
    void memoriesReadBackByKey() {
        // byKey inverts key for every kind; an unknown key and null both give null.
        for (Memory.Kind k : Memory.Kind.values()) assertSame(k, Memory.Kind.byKey(k.key()));
        assertNull(Memory.Kind.byKey("forgot"));
        assertNull(Memory.Kind.byKey(null));
    }
}
