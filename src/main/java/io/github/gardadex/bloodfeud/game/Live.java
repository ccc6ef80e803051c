package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.BloodFeud;
import io.github.gardadex.bloodfeud.Config;
import io.github.gardadex.bloodfeud.feud.Brute;
import io.github.gardadex.bloodfeud.feud.DeathCause;
import io.github.gardadex.bloodfeud.feud.Family;
import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Lang;
import io.github.gardadex.bloodfeud.feud.Memory;
import io.github.gardadex.bloodfeud.feud.Msg;
import io.github.gardadex.bloodfeud.feud.News;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.PlaceNames;
import io.github.gardadex.bloodfeud.feud.Rank;
import io.github.gardadex.bloodfeud.feud.Relation;
import io.github.gardadex.bloodfeud.feud.Scar;
import io.github.gardadex.bloodfeud.feud.SettlementTier;
import io.github.gardadex.bloodfeud.feud.Talk;
import io.github.gardadex.bloodfeud.feud.Trait;
import io.github.gardadex.bloodfeud.feud.strategy.Strategist;
import io.github.gardadex.bloodfeud.feud.strategy.StrategyRunner;
import io.github.gardadex.bloodfeud.feud.strategy.UtilityStrategist;
import io.github.gardadex.bloodfeud.game.camp.CampBlueprint;
import io.github.gardadex.bloodfeud.game.camp.CampBuilder;
import io.github.gardadex.bloodfeud.game.camp.SiteFinder;
import io.github.gardadex.lib.Net;
import io.github.gardadex.lib.Spots;
import io.github.gardadex.lib.Titles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.ObjIntConsumer;

import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1267;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1303;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1493;
import net.minecraft.class_1542;
import net.minecraft.class_1543;
import net.minecraft.class_1547;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1738;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2215;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_3730;
import net.minecraft.class_39;
import net.minecraft.class_4140;
import net.minecraft.class_4142;
import net.minecraft.class_5134;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_5418;
import net.minecraft.class_5455;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_8053;
import net.minecraft.class_8054;
import net.minecraft.class_8055;
import net.minecraft.class_8056;
import net.minecraft.class_8103;
import net.minecraft.class_8111;
import net.minecraft.class_9282;
import net.minecraft.class_9285;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * The bridge between the pure feud logic ({@link Feud}) and the actual
 * server: placing brute and grunt entities, their boss bars, and raising
 * mobs into brutes.
 */
public final class Live {
    public static final String TAG_BRUTE = "bloodfeud.brute";
    public static final String TAG_GRUNT = "bloodfeud.grunt";
    private static final String TAG_ID = "bloodfeud.id:";
    private static final String TAG_SAW = "bloodfeud.saw:";
    private static final class_2960 LEVEL_MOD = BloodFeud.id("level");
    private static final class_2960 HIDE_MOD = BloodFeud.id("hide");
    private static final class_2960 SIZE_MOD = BloodFeud.id("size");
    private static final class_2960 SCAR_MOD = BloodFeud.id("scar");

    private static final int BAR_RANGE = 48;
    private static final int WITHDRAW_RANGE = 96;
    private static final int PACK_ENCOUNTER_RANGE = 80;
    private static final int LONE_ENCOUNTER_RANGE = 128;
    private static final int HUNTER_ENCOUNTER_RANGE = 400;

    private static Live instance;

    final MinecraftServer server;
    final Random random = new Random();
    private final FeudData data;

    static final class Active {
        final UUID brute;
        final UUID entity;
        final class_5321<class_1937> dimension;
        final class_3213 bar;
        long farSince = -1;
        long missingSince = -1;
        final Map<UUID, Long> fought = new HashMap<>();
        long fleeUntil;
        boolean stalking;
        /** Whether he has already complained about being hurt this life. */
        boolean barkedHurt;
        /** Whether he has already gloated about beating a player. */
        boolean barkedWinning;
        /** When he must be gone by, -1 while he is not leaving. */
        long leaveUntil = -1;
        /** When he set off walking. */
        long leftAt;
        double roseX, roseZ;
        double awayX, awayZ;
        /** Whether he came out with a patrol. */
        boolean patrol;
        Departure.Held held;
        Active(UUID brute, UUID entity, class_5321<class_1937> dimension, class_3213 bar) {
            this.brute = brute;
            this.entity = entity;
            this.dimension = dimension;
            this.bar = bar;
        }
    }

    private final Map<UUID, Active> active = new HashMap<>();
    private final Map<UUID, UUID> bruteOfEntity = new HashMap<>();
    private final Map<UUID, UUID> grunts = new HashMap<>();
    /** Dimension each grunt was spawned in, for finding its entity again. */
    private final Map<UUID, class_5321<class_1937>> gruntLevel = new HashMap<>();
    private final Outings outings = new Outings();
    private final Rises rises = new Rises();
    private final Scuffles scuffles = new Scuffles();
    private final Map<UUID, Long> nextEncounter = new HashMap<>();
    private final Map<UUID, Long> lastRise = new HashMap<>();
    /** Game time until which a brute or pack rests. */
    private final Map<UUID, Long> rested = new HashMap<>();
    private final Map<String, Long> introduced = new HashMap<>();
    final Map<UUID, Long> lastCrit = new HashMap<>();
    /** Biome terrain, shared with the feud logic. */
    private final BiomeTerrain terrain = new BiomeTerrain(this::level);
    /** Block-level ground, shared with the feud logic. */
    final CellGround land = new CellGround(this::level);
    final Markers markers = new Markers(this);
    final Works works = new Works(this);
    final Workers workers = new Workers(this);
    /** Sieges, when enabled in the config. */
    final Sieges sieges = new Sieges();
    private boolean siegesWereOn;
    /** Builds camps a little each tick. */
    private final CampBuilder campBuilder = new CampBuilder();
    private final Settler settler = new Settler();
    final Miners miners = new Miners(this);
    /** The strategy job computing off-thread, if one is in flight. */
    private StrategyRunner strategyJob;
    /** How long a waiting settle gives a slow decision before carrying on. */
    private static final long STRATEGY_TIMEOUT_MS = 2_000;
    private long lastNightIndex = Long.MIN_VALUE;
    /** Extra spots that count as players for the nights and settling. */
    final List<Feud.PlayerSpot> watchers = new ArrayList<>();

    /** Nights run since startup. */
    int nightsPlayed;
    /** The longest any one night has taken, on the server thread. */
    long longestNightNanos;

    /** Server tick durations, recorded while sampling is on. */
    long[] tickSamples;
    int tickSampleCount;
    /** Most recent and worst live-tick durations. */
    long lastLiveTickNanos;
    long longestLiveTickNanos;
    /** This mod's own tick durations while sampling. */
    long[] modTickSamples;
    int modTickSampleCount;

    /** Time per live tick, split by duty. */
    final Samples minerSamples = new Samples();
    final Samples builderSamples = new Samples();
    final Samples restSamples = new Samples();
    final Samples markerSamples = new Samples();
    final Samples worksSamples = new Samples();
    private long minerNanos, builderNanos, markerNanos, worksNanos;

    /** When a player's death last ran a night. */
    private long lastDeathNight = Long.MIN_VALUE;

    private Live(MinecraftServer server) {
        this.server = server;
        this.data = FeudData.get(server);
        data.feud.campsEnabled = BloodFeud.config().buildCamps;
        configure(data.feud);
        data.feud.terrain = terrain;
        data.feud.ground = land;
        campBuilder.setHiring(this::hireBuilder);
    }

    /** Copies the reloadable settings into the feud logic. */
    static void configure(Feud f) {
        Config cfg = BloodFeud.config();
        f.retreatMin = cfg.retreatMinDistance;
        f.retreatMax = cfg.retreatMaxDistance;
        f.patrolRange = cfg.patrolRange;
        if (!cfg.strategy) {
            f.strategist = null;
        } else if (f.strategist == null) {
            f.strategist = new UtilityStrategist();
        }
        f.tuning = cfg.tuning;
        f.deferStrategy = cfg.strategy && cfg.strategyAsync;
        f.territoryOn = cfg.territory;
    }

    /** Applies the decisions of the off-thread strategy job once it is ready,
     *  or waits for it when {@code wait} is set. */
    private void settleStrategy(boolean wait) {
        if (strategyJob == null) return;
        if (!wait && !strategyJob.ready()) return;
        Feud f = data.feud;
        StrategyRunner runner = strategyJob;
        strategyJob = null;
        if (f.pendingStrategy() != runner.job()) return; // superseded by a newer job
        List<Strategist.Decision> decisions = runner.result(wait ? STRATEGY_TIMEOUT_MS : 0);
        if (runner.fellBack() != null) {
            BloodFeud.LOG.warn("Blood Feud: the packs' decisions were worked out on the server"
                + " thread ({})", runner.fellBack());
        }
        f.applyStrategy(runner.job(), decisions, now());
        announce(f.drainNews());
        flushDirtyBanners();
        data.changed();
    }

    /** Hires a builder for the camp builder: a grunt of the boss's kind,
     *  outfitted as crew. */
    private class_1308 hireBuilder(class_3218 level, Pack pack, class_2338 near, int need) {
        Brute boss = data.feud.brute(pack.boss);
        String type = boss != null ? boss.entityType : pack.family.defaultType;
        class_1308 g = spawnGrunt(level, pack, type, near, pack.id, false);
        if (g == null) {
            class_2338 at = Spots.near(level, near, 2, Math.max(8, Math.min(16, need)),
                level.method_8409());
            if (at != null) g = spawnGrunt(level, pack, type, at, pack.id, false);
        }
        if (g != null) {
            // Builders drop no loot.
            class_2487 tag = new class_2487();
            g.method_5647(tag);
            tag.method_10582("DeathLootTable",
                class_39.field_844.method_29177().toString());
            g.method_5651(tag);
            g.method_41329();
            CampBuilder.outfitCrew(g);
        }
        return g;
    }

    /** Which pack's ground each player stands on, and when each was last told. */
    private final Map<UUID, UUID> onGround = new HashMap<>();
    private final Map<String, Long> toldGround = new HashMap<>();
    private static final String GROUND_LOADING = "The ground there is still loading. Move closer or try again in a moment.";

    /** Tells players when they step onto a pack's ground, at most once a
     *  minute per pack. */
    private void entering(long gt) {
        if (!data.feud.territorial()) return;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_7325()) continue;
            Pack h = data.feud.holder(dim(p.method_37908()), p.method_23317(), p.method_23321());
            UUID was = onGround.put(p.method_5667(), h == null ? null : h.id);
            if (h == null || h.id.equals(was)) continue;
            // Re-announce only if they left and came back after a while.
            String key = p.method_5667() + "/" + h.id;
            if (gt - toldGround.getOrDefault(key, -4611686018427387904L) < 1200) continue;
            toldGround.put(key, gt);
            // The welcome is the pack's color, so the boundary is felt.
            Lang lang = Langs.of(p);
            Titles.actionBar(p, class_2561.method_43470(lang.t("game.entering", lang.clan(h)))
                .method_27694(s -> s.method_36139(class_1767.method_7791(h.color).method_16357())));
        }
    }

    /** Hires a miner the same way as a builder. */
    class_1308 hireMiner(class_3218 level, Pack pack, class_2338 near) {
        return hireBuilder(level, pack, near, 8);
    }

    void forgetGrunt(UUID id) {
        grunts.remove(id);
        gruntLevel.remove(id);
    }

    void changed() {
        data.changed();
    }

    public static Live get(MinecraftServer server) {
        if (instance == null || instance.server != server) instance = new Live(server);
        return instance;
    }

    public static Live current() {
        return instance;
    }

    public static void stopped() {
        if (instance != null) {
            for (Active a : instance.active.values()) a.bar.method_14094();
            instance.miners.clearAll(instance.server);
            instance.works.clearAll(instance.server);
            instance.workers.clearAll(instance.server);
            instance.campBuilder.clearAll(instance.server);
        }
        Earth.stopped();
        instance = null;
    }

    /** Records the previous server tick's duration, with this mod's last tick added. */
    private void recordTick() {
        long[] times = server.method_54835();
        long last = times[Math.floorMod(server.method_3780() - 1, times.length)] + lastLiveTickNanos;
        if (tickSampleCount == tickSamples.length)
            tickSamples = Arrays.copyOf(tickSamples, tickSamples.length * 2);
        tickSamples[tickSampleCount++] = last;
    }

    BiomeTerrain terrain() {
        return terrain;
    }

    CampBuilder campBuilder() {
        return campBuilder;
    }

    MinecraftServer serverRef() {
        return server;
    }

    void configureStrategy(boolean on) {
        BloodFeud.config().strategy = on;
        configure(data.feud);
    }

    boolean strategyPending() {
        return strategyJob != null || data.feud.pendingStrategy() != null;
    }

    /** Founds a pack of {@code brutes} brutes in the overworld, without spawning any. */
    Pack bridgePack(Family family, int x, int z, int brutes, int grunts) {
        Feud f = data.feud;
        String dimension = dim(server.method_30002());
        Brute boss = f.rise(family.defaultType, family, dimension, x, z, null, null, null, null, now());
        Pack p = f.form(boss, this::placeName, now(), grunts);
        for (int i = 1; i < brutes; i++) {
            f.rise(family.defaultType, family, dimension, x, z, null, null, null, p.id, now());
        }
        p.grunts = grunts;
        f.drainNews();
        data.changed();
        return p;
    }

    /** Founds a pack with a settlement of the given tier at a spot in the overworld. */
    Pack bridgeCamp(Family family, int x, int z, SettlementTier tier) {
        class_3218 level = server.method_30002();
        level.method_8497(x >> 4, z >> 4); // loads the chunk
        Integer y = SiteFinder.findSurfaceY(level, x, z);
        if (y == null) return null;
        Feud f = data.feud;
        Brute boss = f.rise(family.defaultType, family, dim(level), x, z, null, null, null, null, now());
        Pack pack = f.form(boss, this::placeName, now(), tier.minGrunts);
        pack.siteSet = true;
        pack.siteX = x;
        pack.siteY = y;
        pack.siteZ = z;
        pack.siteFacing = 0;
        f.upgradeSettlement(pack, tier, now());
        f.drainNews();
        data.changed();
        campBuilder.queueBuild(level, f, pack, 0, tier.level, false, gameTime(), () -> rested.remove(pack.id));
        return pack;
    }

    /** Applies a changed strategy setting. */
    public void onStrategyChanged() {
        settleStrategy(true);
        configure(data.feud);
        data.changed();
    }

    /** Applies a changed build-camps setting. */
    public void onBuildCampsChanged(boolean enabled) {
        data.feud.campsEnabled = enabled;
        if (!enabled) campBuilder.cancelAutomatic(server);
    }

    public Feud feud() {
        return data.feud;
    }

    public FeudData data() {
        return data;
    }

    long now() {
        return server.method_30002().method_8532();
    }

    long gameTime() {
        return server.method_30002().method_8510();
    }

    static String dim(class_1937 level) {
        return level.method_27983().method_29177().toString();
    }

    class_3218 level(String dimension) {
        try {
            return server.method_3847(
                    class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(dimension)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The brute riding in this entity, if it is one. */
    public Brute bruteOf(class_1297 e) {
        UUID id = bruteOfEntity.get(e.method_5667());
        return id == null ? null : data.feud.brute(id);
    }

    Active activeOf(class_1297 e) {
        UUID id = bruteOfEntity.get(e.method_5667());
        return id == null ? null : active.get(id);
    }

    public boolean isActive(Brute b) {
        return active.containsKey(b.id);
    }

    /** @return false to veto an entity load (stale brutes and grunts are dropped). */
    public boolean onEntityLoad(class_1297 e) {
        Set<String> tags = e.method_5752();
        if (tags.contains(TAG_BRUTE)) return bruteOfEntity.containsKey(e.method_5667());
        if (tags.contains(TAG_GRUNT)) {
            if (!grunts.containsKey(e.method_5667())) return false;
            if (e instanceof class_1308 m) Outings.onLoad(m);
            return true;
        }
        return true;
    }

    public void onDeath(class_1309 dead, class_1282 source) {
        if (dead.method_37908().field_9236) return;
        if (dead instanceof class_3222 player) {
            playerDied(player, source);
            return;
        }
        if (!(dead instanceof class_1308 mob)) return;

        Brute b = bruteOf(mob);
        if (b != null) {
            bruteDied(mob, b, source);
            return;
        }
        miners.died(mob);
        works.died(mob);
        workers.died(mob, source);
        UUID owner = grunts.remove(mob.method_5667());
        gruntLevel.remove(mob.method_5667());
        outings.leave(mob.method_5667());
        if (owner != null) {
            Pack p = data.feud.pack(owner);
            class_3222 killer = source.method_5529() instanceof class_3222 pk ? pk : null;
            // A builder's death can wreck the build; the player who did it is blamed.
            if (p != null && campBuilder.isBuilder(mob.method_5667())
                    && campBuilder.builderDied(p, mob.method_5667(),
                        killer == null ? null : killer.method_5667(), gameTime())) {
                String what = p.works == null ? "camp" : SettlementTier.byLevel(p.works.toTier).key;
                data.feud.wreckedBuild(p, killer.method_5667(), killer.method_5477().getString(),
                    what, now());
                Lang lk = Langs.of(killer);
                killer.method_43496(class_2561.method_43470(lk.t("game.builders_killed", lk.clan(p),
                    new Msg.Term("tier." + what)))
                    .method_27695(new class_124[] {class_124.field_1080, class_124.field_1056}));
            }
            if (p != null) {
                data.feud.gruntKilled(p, now());
                announce(data.feud.drainNews());
            }
            data.changed();
        }
        rises.forget(mob.method_5667());
        scuffles.forget(mob.method_5667());
    }

    /** A fight broke out; counts the hit and marks the mob to rise if it was earned. */
    void scuffle(class_1308 mob, class_3222 player, boolean mobHit) {
        if (player.method_7337() || player.method_7325()) return;
        // Hits inside the target's invulnerability window don't count.
        if ((mobHit ? player.field_6008 : mob.field_6008) > 10) return;
        if (Families.of(mob.method_5864()) == null || !Rises.canRise(mob, bruteOfEntity)) return;
        if (rises.isMarked(mob.method_5667())) return;
        if (mob.method_5752().contains(TAG_GRUNT)
                && grunts.get(mob.method_5667()) == null) return;
        int need = BloodFeud.config().hitsToRise;
        long gt = gameTime();
        boolean earned = mobHit
            ? scuffles.mobHit(mob.method_5667(), player.method_5667(), gt, need)
            : scuffles.playerHit(mob.method_5667(), player.method_5667(), gt, need);
        if (!earned || !mayRise(player)) return;
        scuffles.forget(mob.method_5667());
        rises.mark(mob.method_5667(), new Rises.Mark(mob.method_37908().method_27983(),
            player.method_5667(), gt, grunts.get(mob.method_5667()), player.method_23317(), player.method_23321()));
    }

    /** Whether a player may raise another brute right now. */
    private boolean mayRise(class_3222 player) {
        if (player.method_37908().method_8407() == class_1267.field_5801)
            return false;
        if (rises.hasMarkFor(player.method_5667())) return false;
        return lastRise.getOrDefault(player.method_5667(), -4611686018427387904L)
            + BloodFeud.config().riseCooldownSeconds * 20L <= gameTime();
    }

    private void playerDied(class_3222 player, class_1282 source) {
        class_1297 killer = source.method_5529();
        if (killer instanceof class_1308 mob) {
            Feud f = data.feud;
            Brute b = bruteOf(mob);
            DeathCause cause = cause(source);
            if (b != null) {
                f.killedPlayer(b.id, player.method_5667(), cause, now());
                Relation r = b.relation(player.method_5667());
                say(player, b, Lines.killedPlayer(this, player, b, r.killedPlayer));
                takeGear(mob, b, player);
                dress(mob, b, f.packOf(b), false);
                Active a = active.get(b.id);
                if (a != null) a.fought.remove(player.method_5667());
            } else {
                // An ordinary mob that kills a player rises as a brute.
                Family family = Families.of(mob.method_5864());
                if (family == null || mob.method_5752().contains(TAG_GRUNT)
                        && grunts.get(mob.method_5667()) == null
                        || !Rises.canRise(mob, bruteOfEntity)) {
                    advanceForDeath();
                    return;
                }
                UUID pack = grunts.remove(mob.method_5667());
                gruntLevel.remove(mob.method_5667());
                mob.method_5738(TAG_GRUNT);
                promoteMember(mob);
                rises.forget(mob.method_5667());
                scuffles.forget(mob.method_5667());
                b = f.rise(class_1299.method_5890(mob.method_5864()).toString(),
                    family, dim(mob.method_37908()), mob.method_31477(), mob.method_31479(),
                    player.method_5667(), Memory.Kind.ROSE, cause, pack, now());
                takeGear(mob, b, player);
                becomeBrute(mob, b);
                say(player, b, Lines.rose(this, player, b, true));
                sendAway(mob, b, player.method_23317(), player.method_23321());
                for (class_3222 other : server.method_3760().method_14571()) {
                    if (other != player && other.method_37908() == player.method_37908()
                            && other.method_5739(player) < 256.0F) {
                        other.method_43496(class_2561.method_43470(Langs.of(other)
                            .t("game.rose_by_killing", Langs.of(other).name(b),
                                player.method_5477().getString()))
                            .method_27695(new class_124[] {class_124.field_1080, class_124.field_1056}));
                    }
                }
            }
            data.changed();
            f.drainNews();
            advanceForDeath();
            return;
        }
        advanceForDeath();
    }

    /** A player's death also runs a night, at most once per 6000 ticks of
     * day time. */
    private void advanceForDeath() {
        long now = now();
        if (lastDeathNight != Long.MIN_VALUE && now - lastDeathNight < 6000
                && now >= lastDeathNight) return;
        lastDeathNight = now;
        runNight();
    }

    private void bruteDied(class_1308 mob, Brute b, class_1282 source) {
        Feud f = data.feud;
        // Only a player counts as the killer.
        class_3222 killer =
            source.method_5529() instanceof class_3222 p ? p : null;
        DeathCause cause = cause(source);
        Long crit = lastCrit.remove(mob.method_5667());
        boolean finalBlow = source.method_49708(class_8111.field_42338)
            || (crit != null && gameTime() - crit <= 2);

        Rank rankBefore = f.rank(b);
        Pack packBefore = f.packOf(b);
        boolean forGood = f.killedByPlayer(b.id,
            killer == null ? null : killer.method_5667(), cause, finalBlow, now());
        b.x = mob.method_31477();
        b.z = mob.method_31479();
        removeActive(b.id, false);

        class_3218 level = (class_3218) mob.method_37908();
        // What he carried off falls with him.
        List<class_1799> stolen = data.stolen.remove(b.id);
        if (stolen != null) for (class_1799 s : stolen) mob.method_5775(s);
        if (killer != null && Relics.dropsRelic(rankBefore, b)) {
            class_1799 relic = Relics.make(level, b, rankBefore, packBefore, Langs.of(killer));
            mob.method_5775(relic);
            killer.method_43496(Langs.with(Langs.of(killer).t("game.dropped", b.name,
                Langs.MARK), relic.method_7964()).method_27692(class_124.field_1080));
        }
        class_1303.method_31493(level, mob.method_19538(), 10 + 5 * b.level);
        if (killer != null) {
            Lang lk = Langs.of(killer);
            title(killer, class_2561.method_43470(lk.t("game.falls", b.name))
                .method_27692(class_124.field_1079),
                class_2561.method_43470(lk.t(forGood
                        ? finalBlow ? "game.falls.clean" : "game.falls.for_good"
                        : "game.falls.over"))
                    .method_27692(class_124.field_1080), 5, 50, 15);
            say(killer, b, Lines.falling(this, killer, b, forGood));
            if (forGood) {
                // Gone for good: his lines are forgotten.
                Talk.book().forget(b.id);
                Talk.book(Lang.of("pt_pt")).forget(b.id);
            }
        }
        announce(f.drainNews());
        flushDirtyBanners();
        data.changed();
    }

    static DeathCause cause(class_1282 s) {
        if (s.method_48789(class_8103.field_42246)) return DeathCause.FIRE;
        if (s.method_48789(class_8103.field_42249)) return DeathCause.EXPLOSION;
        if (s.method_48789(class_8103.field_42250)) return DeathCause.FALL;
        if (s.method_48789(class_8103.field_42251)) return DeathCause.DROWNING;
        if (s.method_48789(class_8103.field_42247)) return DeathCause.ARROW;
        if (s.method_5529() instanceof class_1493)
            return DeathCause.BEAST;
        if (s.method_5529() != null) return DeathCause.MELEE;
        return DeathCause.OTHER;
    }

    /** Remembers that a player fought this brute. */
    void fought(class_1297 brute, class_1657 player) {
        Active a = activeOf(brute);
        if (a != null) a.fought.put(player.method_5667(), gameTime());
    }

    public void tick() {
        long start = System.nanoTime();
        if (tickSamples != null) recordTick(); // only while sampling
        try {
            tickBody();
        } finally {
            // Measured here (not inside tickBody) so early returns are timed too.
            lastLiveTickNanos = System.nanoTime() - start;
            if (tickSamples != null) {
                longestLiveTickNanos = Math.max(longestLiveTickNanos, lastLiveTickNanos);
                if (modTickSamples == null || modTickSampleCount == modTickSamples.length)
                    modTickSamples = modTickSamples == null ? new long[4096]
                        : Arrays.copyOf(modTickSamples, modTickSamples.length * 2);
                modTickSamples[modTickSampleCount++] = lastLiveTickNanos;
                minerSamples.add(minerNanos);
                builderSamples.add(builderNanos);
                markerSamples.add(markerNanos);
                worksSamples.add(worksNanos);
                restSamples.add(lastLiveTickNanos - minerNanos - builderNanos
                    - markerNanos - worksNanos);
            }
        }
    }

    private void tickBody() {
        long gt = gameTime();

        // Apply a finished strategy job as soon as it is ready.
        if (strategyJob != null) settleStrategy(false);

        long t0 = System.nanoTime();
        campBuilder.tick(server, data, gt);
        long t1 = System.nanoTime();
        miners.tick(server, gt);
        long t2 = System.nanoTime();
        markers.tick(server, gt);
        long t3 = System.nanoTime();
        markerNanos = t3 - t2;
        works.tick(server, gt);
        if (gt % 2 == 0) works.crewTick(server, gt);
        workers.tick(server, gt);
        long t4 = System.nanoTime();
        worksNanos = t4 - t3;
        t3 = t4;
        // Automatic builds are checked every two seconds, or every tick
        // while the builder waits for cubes.
        boolean scheduled = gt % 40 == 17;
        if (scheduled || campBuilder.isWaitingForCubes()) {
            campBuilder.checkAutoBuilds(server, data, gt, scheduled);
        }

        minerNanos = t2 - t1;
        builderNanos = t1 - t0 + (System.nanoTime() - t3);

        // A new night starts each time the day time passes 13000.
        long nightIndex = Math.floorDiv(now() - 13000, Feud.DAY);
        if (lastNightIndex == Long.MIN_VALUE) {
            lastNightIndex = nightIndex;
        } else if (nightIndex != lastNightIndex) {
            lastNightIndex = nightIndex;
            runNight();
        }

        if (gt % 20 == 0) {
            rises(gt);
            for (Active a : new ArrayList<>(active.values())) watch(a, gt);
            gruntCheck();
            entering(gt);
            if (gt % 200 == 0 && data.feud.settleIn(spots())) data.changed();
            if (settler.tick(this::level, data.feud, gt)) data.changed();
        }
        // Brutes walking off are steered every tick.
        boolean anyLeaving = false;
        for (Active a : active.values()) anyLeaving |= a.leaveUntil >= 0;
        if (anyLeaving) {
            for (Active a : new ArrayList<>(active.values())) {
                if (a.leaveUntil >= 0) leaving(a, gt);
            }
        }
        if (gt % 200 == 7) {
            for (class_3222 p : server.method_3760().method_14571()) {
                encounters(p, gt);
            }
        }
        // Scar data for the clients, every two seconds.
        if (gt % 40 == 11) sendScars();
        // Sieges while enabled; cleared once they are turned off.
        if (BloodFeud.config().sieges) {
            siegesWereOn = true;
            if (gt % 5 == 3) sieges.tick(this, gt);
        } else if (siegesWereOn) {
            siegesWereOn = false;
            sieges.clear(server);
        }

        // Scar effects on active brutes, four times a second.
        if (gt % 5 == 2) {
            for (Active a : active.values()) {
                Brute b = data.feud.brute(a.brute);
                class_3218 level = server.method_3847(a.dimension);
                if (b == null || b.scars.isEmpty() || level == null) continue;
                if (!(level.method_14190(a.entity) instanceof class_1308 mob))
                    continue;
                Effects.scars(b, mob, level);
            }
        }
    }

    /** Every player who is not spectating, plus the watchers. */
    List<Feud.PlayerSpot> spots() {
        List<Feud.PlayerSpot> spots = new ArrayList<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_7325()) continue;
            spots.add(new Feud.PlayerSpot(p.method_5667(), dim(p.method_37908()),
                p.method_31477(), p.method_31479()));
        }
        spots.addAll(watchers);
        return spots;
    }

    /** Runs a night of the feud. */
    public void runNight() {
        settleStrategy(true); // a night never runs without the last decisions
        Feud f = data.feud;
        long now = now();
        if (now < f.lastNight) f.lastNight = now; // a rewound world-time
        List<Feud.PlayerSpot> spots = spots();
        f.campsEnabled = BloodFeud.config().buildCamps; // tracks /reload, as the strategy does
        configure(f);
        long nightStart = System.nanoTime();
        f.night(now, spots, this::placeName);
        nightsPlayed++;
        longestNightNanos = Math.max(longestNightNanos, System.nanoTime() - nightStart);
        if (f.pendingStrategy() != null && f.strategist != null) {
            strategyJob = StrategyRunner.start(f.pendingStrategy(), f.strategist);
        }
        passOnLoot();
        for (Active a : new ArrayList<>(active.values())) {
            Brute b = f.brute(a.brute);
            if (b == null || !b.alive) removeActive(a.brute, true);
            else refresh(a, b);
        }
        List<News> news = f.drainNews();
        flushDirtyBanners();
        announce(news);
        data.changed();
    }

    /** Repaints banners marked dirty; with {@code requireAway}, only where
     * no player is near the site. */
    private void flushDirtyBanners() { flushDirtyBanners(true); }

    private void flushDirtyBanners(boolean requireAway) {
        Feud f = data.feud;
        boolean dirtied = false;
        for (Pack pk : f.packs.values()) {
            if (pk.bannersDirty && pk.siteSet && pk.builtTier > 0
                    && !campBuilder.isBuilding(pk.id)) {
                if (requireAway) {
                    SettlementTier built = SettlementTier.byLevel(pk.builtTier);
                    if (!CampBuilder.isAreaClearOfPlayers(server, pk.dimension,
                            pk.siteX, pk.siteZ, built.radius)) continue;
                }
                if (campBuilder.rebanner(level(pk.dimension), f, pk)) {
                    pk.bannersDirty = false;
                    dirtied = true;
                }
            }
        }
        if (dirtied) data.changed();
    }

    /** Hands what brutes gone for good had stolen to their pack's boss, or
     * else to the pack's highest-level living member. */
    private void passOnLoot() {
        Feud f = data.feud;
        for (UUID id : new ArrayList<>(data.stolen.keySet())) {
            Brute b = f.brute(id);
            if (b != null && (b.alive || !b.finalDeath)) continue;
            List<class_1799> items = data.stolen.remove(id);
            Pack pack = b == null ? null : f.pack(b.pack);
            Brute heir = pack == null ? null : f.brute(pack.boss);
            if (heir == null || !heir.alive || heir == b) {
                heir = null;
                if (pack != null) for (Brute m : f.members(pack)) {
                    if (m.alive && m != b
                        && (heir == null || m.level > heir.level)) heir = m;
                }
            }
            if (heir != null && items != null) {
                data.stolen.computeIfAbsent(heir.id, k -> new ArrayList<>()).addAll(items);
            }
        }
    }

    /** A place name flavored by the biome there, where it is known. */
    private String placeName(Random r, String dimension, int x, int z) {
        class_3218 level = level(dimension);
        String biome = "";
        if (level != null) {
            if (Earth.is(level)) {
                if (Earth.knowsHeight(level, x, z)) {
                    int y = level.method_8624(class_2902.class_2903.field_13203, x, z) - 1;
                    if (Earth.isLoaded(level, new class_2338(x, y, z))) {
                        biome = level.method_16359(x >> 2, y >> 2, z >> 2)
                            .method_40230().map(k -> k.method_29177().toString()).orElse("");
                    }
                }
            } else {
                biome = level.method_23753(new class_2338(x, level.method_8615(), z))
                    .method_40230().map(k -> k.method_29177().toString()).orElse("");
            }
        }
        return PlaceNames.name(r, biome, false);
    }

    private void announce(List<News> news) {
        if (!BloodFeud.config().announceNews) return;
        for (News n : news) {
            if (n.dimension().isEmpty() || n.kind() == News.Kind.TRADE) continue;
            for (class_3222 p : server.method_3760().method_14571()) {
                if (!dim(p.method_37908()).equals(n.dimension())) continue;
                if (Math.hypot(p.method_23317() - n.x(), p.method_23321() - n.z()) > 2000) continue;
                if (!cares(p, n)) continue;
                p.method_43496(class_2561.method_43470("☠ ").method_27692(class_124.field_1079)
                    .method_10852(class_2561.method_43470(n.text(Langs.of(p))).method_27692(class_124.field_1080)));
            }
        }
    }

    /** Whether news is worth interrupting this player for: close by, or
     * touching a brute they have met. */
    private boolean cares(class_3222 p, News n) {
        if (Math.hypot(p.method_23317() - n.x(), p.method_23321() - n.z()) <= 600) return true;
        for (UUID id : n.brutes()) {
            Brute b = data.feud.brute(id);
            if (b != null && b.relations.containsKey(p.method_5667())
                    && b.relation(p.method_5667()).met) return true;
        }
        return false;
    }

    // ---- Rising ----

    /** Raises mobs marked to rise into brutes, once they may. */
    private void rises(long gt) {
        scuffles.tick(gt);
        rises.tick(gt, (id, m) -> {
            class_3218 level = server.method_3847(m.dimension());
            if (level == null) return Rises.Outcome.NEVER;
            class_1297 e = level.method_14190(id);
            if (!(e instanceof class_1308 mob))
                return Rises.Outcome.NOT_YET; // not loaded; try again later
            if (!Rises.canRise(mob, bruteOfEntity)) return Rises.Outcome.NEVER;
            Family family = Families.of(mob.method_5864());
            if (family == null) return Rises.Outcome.NEVER;
            if (active.size() >= BloodFeud.config().maxActiveBrutes)
                return Rises.Outcome.NOT_YET;
            UUID pack = grunts.remove(mob.method_5667());
            gruntLevel.remove(mob.method_5667());
            mob.method_5738(TAG_GRUNT);
            promoteMember(mob);
            Brute b = data.feud.rise(class_1299.method_5890(mob.method_5864()).toString(),
                family, dim(level), mob.method_31477(), mob.method_31479(),
                m.player(), Memory.Kind.STOOD_GROUND, null,
                pack != null ? pack : m.pack(), now());
            becomeBrute(mob, b);
            lastRise.put(m.player(), gt);
            class_3222 player =
                server.method_3760().method_14602(m.player());
            if (player != null && player.method_37908() == level
                    && player.method_5739(mob) < 96.0F) {
                introduce(player, mob, b, false);
            }
            // A freshly risen brute walks off rather than fighting on.
            sendAway(mob, b, m.awayX(), m.awayZ());
            data.feud.drainNews();
            data.changed();
            return Rises.Outcome.ROSE;
        });
    }

    // ---- Keeping track of active brutes ----

    private void watch(Active a, long gt) {
        Brute b = data.feud.brute(a.brute);
        class_3218 level = server.method_3847(a.dimension);
        if (b == null || !b.alive || level == null) {
            removeActive(a.brute, true);
            return;
        }
        class_1297 e = level.method_14190(a.entity);
        if (!(e instanceof class_1308 mob) || !mob.method_5805()) {
            // Not loaded or dead: give it ten seconds before letting go.
            if (a.missingSince < 0) a.missingSince = gt;
            else if (gt - a.missingSince > 200) removeActive(a.brute, false);
            return;
        }
        a.missingSince = -1;

        double nearest = Double.MAX_VALUE;
        for (class_3222 p : level.method_18456()) {
            if (p.method_7325()) continue;
            double d = p.method_5739(mob);
            nearest = Math.min(nearest, d);
            boolean show = d <= BAR_RANGE;
            if (show && !a.bar.method_14092().contains(p)) a.bar.method_14088(p);
            else if (!show && a.bar.method_14092().contains(p)) a.bar.method_14089(p);
        }
        a.bar.method_5408(Math.max(0f, Math.min(1f,
            mob.method_6032() / mob.method_6063())));
        if (a.leaveUntil >= 0) return; // walking off

        bark(a, b, mob, level);

        // Brutes other than the pack's boss are recorded where they stand.
        Pack pk = b.pack == null ? null : data.feud.pack(b.pack);
        if (pk == null || !b.id.equals(pk.boss)) {
            b.x = mob.method_31477();
            b.z = mob.method_31479();
        }

        // A brute with no player near for twenty seconds withdraws; a built
        // settlement widens the range.
        int withdrawRange = pk != null && pk.builtTier > 0 && pk.siteSet
            ? Math.max(WITHDRAW_RANGE, packEncounterRange(pk) + 24) : WITHDRAW_RANGE;
        if (nearest > withdrawRange) {
            if (a.farSince < 0) a.farSince = gt;
            else if (gt - a.farSince > 400) { withdraw(a, b, mob, gt); return; }
        } else a.farSince = -1;

        // Brutes not out on patrol stay near their settlement.
        if (!a.patrol) enforceSettlementLeash(mob, pk);
        Effects.tick(this, a, b, mob, level);
    }

    /** A brute taking a beating complains, and one winning a fight gloats. */
    private void bark(Active a, Brute b, class_1308 mob, class_3218 level) {
        if (!a.barkedHurt && mob.method_6032() < mob.method_6063() * 0.35f
                && level.method_18460(mob, 24.0) instanceof class_3222 p && !p.method_7325()) {
            a.barkedHurt = true;
            say(p, b, Lines.hurt(this, p, b));
        }
        if (!a.barkedWinning && mob.method_5968() instanceof class_3222 p
                && p.method_6032() <= 6.0F && p.method_5739(mob) < 16.0F) {
            a.barkedWinning = true;
            say(p, b, Lines.winning(this, p, b));
        }
    }

    /** Drives off every player who fought him recently and sends him home. */
    private void withdraw(Active a, Brute b, class_1308 mob, long gt) {
        for (Map.Entry<UUID, Long> f : a.fought.entrySet()) {
            if (gt - f.getValue() > 1200) continue;
            class_3222 p =
                server.method_3760().method_14602(f.getKey());
            if (p != null && p.method_5805()) {
                data.feud.playerFled(b.id, p.method_5667(), now());
                say(p, b, Lines.driveOff(this, p, b));
            }
        }
        removeActive(a.brute, true);
        // A patrol's brute is back at the camp.
        Pack pk = data.feud.packOf(b);
        if (a.patrol && pk != null) { b.x = pk.campX(); b.z = pk.campZ(); }
        rested.put(b.id, gt + 1200); // rests for a minute
        if (b.pack != null) rested.put(b.pack, gt + 1200);
        data.changed();
    }

    // ---- Walking off ----

    /** Sends a freshly risen brute walking off: toward his camp, or else away
     * from {@code rx}/{@code rz}. */
    private void sendAway(class_1308 mob, Brute b, double rx, double rz) {
        Active a = active.get(b.id);
        if (a == null) return;
        long gt = gameTime();
        a.leftAt = gt;
        a.leaveUntil = gt + BloodFeud.config().risenLeaveSeconds * 20L;
        a.roseX = mob.method_23317();
        a.roseZ = mob.method_23321();
        a.awayX = rx;
        a.awayZ = rz;
        b.restUntil(a.leaveUntil + restTicks());
        a.held = Departure.hold(mob);
        // Players nearby are told he walks off.
        for (class_3222 p : ((class_3218) mob.method_37908()).method_18456()) {
            if (p.method_7325() || p.method_5739(mob) > 64.0F) continue;
            p.method_43496(class_2561.method_43470(Langs.of(p).t("game.walks_off",
                Langs.of(p).name(b))).method_27695(new class_124[] {class_124.field_1080, class_124.field_1056}));
        }
        BloodFeud.LOG.debug("Blood Feud: {} rose at {} and walks off",
            b.fullName(), mob.method_24515().method_23854());
        data.changed();
    }

    private static long restTicks() {
        return BloodFeud.config().risenRestSeconds * 20L;
    }

    /** A leaving brute walks on for at least three seconds, then vanishes
     * once no player sees him or his time is up. */
    private void leaving(Active a, long gt) {
        Brute b = data.feud.brute(a.brute);
        class_3218 level = server.method_3847(a.dimension);
        if (b == null || !b.alive || level == null) return; // watch handles it
        if (!(level.method_14190(a.entity) instanceof class_1308 mob)
                || !mob.method_5805()) return; // gone: watch's missingSince ends him
        Departure.suppress(mob, a.held);

        long walked = gt - a.leftAt;
        if (walked >= 60 && (gt >= a.leaveUntil || unseen(level, mob))) vanish(a, b, mob, level, gt);
        else if (walked % 10 == 0 // or whenever his path ran out
                || mob.method_5942().method_6357()) steerAway(a, b, mob, level);
    }

    /** Whether no player is within 24 blocks, or within 96 with a line of
     * sight to him. */
    private static boolean unseen(class_3218 level, class_1308 mob) {
        for (class_3222 p : level.method_18456()) {
            if (p.method_7325()) continue;
            double d = p.method_5739(mob);
            if (d < 24.0 || d < 96.0 && p.method_6057(mob)) return false;
        }
        return true;
    }

    /** Points a leaving brute toward his camp, or away from where he was sent
     * from, trying a few reaches and turns for a spot he can stand on. */
    private void steerAway(Active a, Brute b, class_1308 mob, class_3218 level) {
        Pack pk = data.feud.packOf(b);
        double dx, dz;
        if (pk != null && pk.dimension.equals(dim(level))) {
            dx = pk.campX() + 0.5 - mob.method_23317();
            dz = pk.campZ() + 0.5 - mob.method_23321();
        } else {
            dx = mob.method_23317() - a.awayX;
            dz = mob.method_23321() - a.awayZ;
        }
        double len = Math.hypot(dx, dz);
        if (len < 1) { // no direction to go: just head out somewhere
            double angle = random.nextDouble() * Math.PI * 2;
            dx = Math.cos(angle);
            dz = Math.sin(angle);
        } else {
            dx /= len;
            dz /= len;
        }

        for (int reach : new int[] {16, 10, 6}) {
            for (double turn : new double[] {0, .6, -.6, 1.2, -1.2}) {
                double cx = dx * Math.cos(turn) - dz * Math.sin(turn);
                double cz = dx * Math.sin(turn) + dz * Math.cos(turn);
                int x = (int) Math.floor(mob.method_23317() + cx * reach);
                int z = (int) Math.floor(mob.method_23321() + cz * reach);
                class_2338 spot = standableNear(level, x, mob.method_31478(), z);
                if (spot == null) continue;
                mob.method_5942().method_6337(
                    spot.method_10263() + 0.5, spot.method_10264(), spot.method_10260() + 0.5, 1.2);
                mob.method_18868().method_18878(class_4140.field_18445,
                    new class_4142(spot, 1.2F, 1));
                return;
            }
        }
    }

    /** A spot he can stand on in this column, within six blocks up or down. */
    private static class_2338 standableNear(class_3218 level, int x, int y, int z) {
        // Never load a chunk for this.
        if (!level.method_8393(x >> 4, z >> 4)) return null;
        for (int dy = 0; dy <= 6; dy++) {
            for (int sign : dy == 0 ? new int[] {1} : new int[] {1, -1}) {
                class_2338 p = new class_2338(x, y + dy * sign, z);
                if (!Earth.isLoaded(level, p.method_10074()) || !Earth.isLoaded(level, p.method_10084())) continue;
                if (Spots.standable(level, p, false)) return p;
                if (dy == 0) break;
            }
        }
        return null;
    }

    private void vanish(Active a, Brute b, class_1308 mob, class_3218 level, long gt) {
        if (level.method_18460(mob, 96.0) != null) {
            level.method_14199(class_2398.field_11203,
                mob.method_23317(), mob.method_23318() + 0.8, mob.method_23321(), 12, 0.3, 0.6, 0.3, 0.02);
        }
        Pack pk = data.feud.packOf(b);
        // Logged so a vanished brute is not mistaken for a bug.
        BloodFeud.LOG.info("Blood Feud: {} rose and left: gone {} blocks from where it rose"
            + " after {} s, {}", b.fullName(),
            Math.round(Math.hypot(mob.method_23317() - a.roseX, mob.method_23321() - a.roseZ)),
            (gt - a.leftAt) / 20,
            pk != null ? "back to " + pk.title() : "off on its own");
        removeActive(b.id, true);
        data.changed();
    }

    /** Where a departed brute now waits: at his pack's camp, or where he
     * rose if he has no pack. */
    static void recordGone(Brute b, Pack pk, double roseX, double roseZ) {
        if (pk != null) {
            b.x = pk.campX();
            b.z = pk.campZ();
        } else {
            b.x = (int) Math.floor(roseX);
            b.z = (int) Math.floor(roseZ);
        }
    }

    // ---- Patrols ----

    /** Sends a patrol of the pack at a player: a leader spawned between the
     * player and the camp, with grunts along. */
    private boolean spawnPatrol(class_3218 level, Pack pk, class_3222 p,
            long gt, Brute leader) {
        Feud f = data.feud;
        if (active.size() >= BloodFeud.config().maxActiveBrutes) return false;
        if (leader == null) {
            leader = f.patrolLeader(pk, p.method_5667(), b -> !isActive(b) && !resting(b.id, gt));
        }
        if (leader == null) return false;

        double dx = pk.campX() - p.method_23317();
        double dz = pk.campZ() - p.method_23321();
        double d = Math.hypot(dx, dz);
        if (d < 1) { dx = 1; d = 1; }
        Outings.Outing outing = outings.start(pk.id, true);

        class_2338 at = null;
        for (int reach : new int[] {30, 22}) {
            class_2338 base = class_2338.method_49637(p.method_23317() + dx / d * reach, p.method_23318(),
                p.method_23321() + dz / d * reach);
            at = PatrolSpots.find(level, base, 0, 6, level.method_8409(), pk);
            if (at != null) break;
        }
        if (at == null) at = PatrolSpots.find(level, p.method_24515(), 20, 30,
            level.method_8409(), pk);
        class_1308 mob =
            at == null ? null : spawnBruteAt(level, leader, at, outing);
        if (mob == null) {
            outings.end(outing); // nothing to walk
            return false;
        }
        mob.method_5980(p);

        Brute boss = f.brute(pk.boss);
        String type = boss != null ? boss.entityType : leader.entityType;
        boolean siege = BloodFeud.config().sieges;
        int tier = siegeTier(pk);
        int grunts = Math.min(pk.grunts, 2 + random.nextInt(2)
            + (siege ? 2 * (tier - 1) : 0));
        int out = 0;
        // Strongholds and up bring a creeper along, where mobs may grief.
        if (siege && tier >= SettlementTier.STRONGHOLD.level
                && level.method_8450().method_8355(class_1928.field_19388)) {
            class_1308 sapper = spawnMember(level, pk, "minecraft:creeper",
                mob.method_24515(), false, outing, pk.id);
            if (sapper != null) {
                sapper.method_5980(p);
                BloodFeud.LOG.debug("Blood Feud: a creeper came with the patrol of"
                    + " {} for {}'s walls", pk.title(), p.method_5477().getString());
            }
        }
        for (int i = 0; i < grunts; i++) {
            class_1308 g = spawnMember(level, pk, type, mob.method_24515(),
                false, outing, pk.id);
            if (g != null) { g.method_5980(p); out++; }
        }
        pk.met.add(p.method_5667());
        introduce(p, mob, leader, p.method_5667().equals(leader.hunting));
        Lang lp = Langs.of(p);
        p.method_43496(class_2561.method_43470(lp.t(out == 0 ? "game.patrol"
                : out == 1 ? "game.patrol.one" : "game.patrol.many", lp.clan(pk), out))
            .method_27692(class_124.field_1080));
        BloodFeud.LOG.info("Blood Feud: a patrol of {} ({} and {} grunts) found {}"
            + " {} blocks from its home", pk.title(), leader.fullName(), out,
            p.method_5477().getString(), Math.round(d));
        data.changed();
        return true;
    }

    private void promoteMember(class_1308 mob) {
        outings.leave(mob.method_5667());
        Outings.promote(mob);
    }

    private void removeActive(UUID bruteId, boolean discard) {
        Active a = active.remove(bruteId);
        if (a == null) return;
        bruteOfEntity.remove(a.entity);
        a.bar.method_14094();
        class_3218 level = server.method_3847(a.dimension);
        class_1297 e = level == null ? null : level.method_14190(a.entity);
        Brute b = data.feud.brute(bruteId);
        if (a.leaveUntil >= 0 && b != null && b.alive) {
            recordGone(b, data.feud.packOf(b), a.roseX, a.roseZ);
            b.restUntil(gameTime() + restTicks());
            data.changed();
        }
        if (e instanceof class_1308 m) Departure.release(m, a.held);
        if (discard && e != null && !e.method_31481()) e.method_31472();
    }

    /** Ends outings that are over, removing their members, and keeps the
     *  members of the rest near their settlement. */
    private void gruntCheck() {
        long gt = gameTime();
        for (Outings.Outing o : outings.all()) {
            boolean leaderOut = false;
            for (UUID l : o.leaders) leaderOut |= active.containsKey(l);
            // Without leaders, track how long the members have been away from players.
            long farFor = 0;
            if (o.leaders.isEmpty()) {
                boolean near = false;
                for (UUID m : o.members) {
                    class_1297 e = memberEntity(m);
                    if (e != null && e.method_37908()
                        .method_18460(e, WITHDRAW_RANGE) != null) near = true;
                }
                if (near) o.farSince = -1;
                else if (o.farSince < 0) o.farSince = gt;
                farFor = o.farSince < 0 ? 0 : gt - o.farSince;
            }
            if (!Outings.over(!o.leaders.isEmpty(), leaderOut,
                    o.members.size(), farFor)) {
                Pack pk = o.pack == null ? null : data.feud.pack(o.pack);
                if (!o.patrol && pk != null && pk.builtTier > 0 && pk.siteSet) {
                    for (UUID m : o.members) {
                        if (memberEntity(m) instanceof class_1308 mob
                                && mob.method_5805()) enforceSettlementLeash(mob, pk);
                    }
                }
                continue;
            }
            for (UUID m : outings.end(o)) {
                class_1297 e = memberEntity(m);
                grunts.remove(m);
                gruntLevel.remove(m);
                if (e == null || e.method_31481()) continue;
                if (e.method_37908() instanceof class_3218 level
                        && level.method_18460(e, WITHDRAW_RANGE) != null) {
                    level.method_14199(class_2398.field_11203,
                        e.method_23317(), e.method_23318() + 0.8, e.method_23321(), 8, 0.3, 0.6, 0.3, 0.02);
                }
                e.method_31472();
            }
            long rest = Outings.restAfter(o, gt);
            if (o.pack != null && rest > 0) rested.merge(o.pack, rest, Math::max);
        }
    }

    /** Hands every active brute that is neither leaving nor fleeing, and every
     *  outing member, to {@code each} with its pack's siege tier. */
    void eachSieger(ObjIntConsumer<class_1308> each) {
        for (Active a : new ArrayList<>(active.values())) {
            if (a.leaveUntil >= 0 || a.fleeUntil > gameTime()) continue;
            class_3218 level = server.method_3847(a.dimension);
            Brute b = data.feud.brute(a.brute);
            if (level == null || b == null) continue;
            if (level.method_14190(a.entity) instanceof class_1308 m
                    && m.method_5805()) each.accept(m, siegeTier(data.feud.packOf(b)));
        }
        for (Outings.Outing o : outings.all()) {
            int tier = siegeTier(o.pack == null ? null : data.feud.pack(o.pack));
            for (UUID m : new ArrayList<>(o.members)) {
                if (memberEntity(m) instanceof class_1308 e && e.method_5805())
                    each.accept(e, tier);
            }
        }
    }

    /** The larger of the built and the planned tier, never less than 1. */
    static int siegeTier(Pack pk) {
        if (pk == null) return 1;
        return Math.max(1, Math.max(pk.builtTier, pk.tier == null ? 1 : pk.tier.level));
    }

    /** The loaded entity of a grunt, looked up in the dimension it was spawned in. */
    private class_1297 memberEntity(UUID id) {
        class_3218 level = server.method_3847(
            gruntLevel.getOrDefault(id, class_1937.field_25179));
        return level == null ? null : level.method_14190(id);
    }

    /** Pulls a mob back to its settlement when it strays too far, or strays
     *  a little without a target nearby. */
    private static void enforceSettlementLeash(class_1308 mob, Pack pk) {
        if (pk == null || pk.builtTier <= 0 || !pk.siteSet) return;
        SettlementTier built = SettlementTier.byLevel(pk.builtTier);
        double dist = Math.hypot(mob.method_23317() - (pk.siteX + 0.5), mob.method_23321() - (pk.siteZ + 0.5));
        class_1309 target = mob.method_5968();
        boolean hasNearTarget = target != null && target.method_5805()
            && mob.method_5739(target) <= 24.0;

        double softLeash = built.radius + 32.0;
        double hardLeash = built.radius + 52.0;
        if (dist > hardLeash || (dist > softLeash && !hasNearTarget)) {
            mob.method_5980(null);
            mob.method_5942().method_6337(pk.siteX + 0.5, pk.siteY + 1, pk.siteZ + 0.5, 1.0);
        }
    }

    // ---- Encounters ----

    private void encounters(class_3222 p, long gt) {
        if (p.method_7325() || p.method_7337() || !p.method_5805()) return;
        Config cfg = BloodFeud.config();
        if (nextEncounter.getOrDefault(p.method_5667(), 0L) > gt) return;
        if (active.size() >= cfg.maxActiveBrutes) return;
        class_3218 level = p.method_51469();
        if (level.method_8407() == class_1267.field_5801) return;
        // No encounters close to the spawn point (or the Earth arrival point).
        boolean earth = Earth.is(level);
        class_2338 spawn = earth ? Earth.arrival(level) : level.method_43126();
        if ((earth || level.method_27983() == class_1937.field_25179)
                && spawn != null
                && Math.hypot(p.method_23317() - spawn.method_10263(), p.method_23321() - spawn.method_10260())
                    < cfg.spawnSafeRadius) return;

        String dim = dim(level);
        Feud f = data.feud;

        // A brute hunting this player comes first, with his pack's patrol if
        // he has one.
        for (Brute b : f.brutes.values()) {
            if (!b.alive || !p.method_5667().equals(b.hunting)
                    || !b.dimension.equals(dim) || isActive(b) || resting(b.id, gt)) continue;
            Pack own = f.patrolFor(b, dim, p.method_23317(), p.method_23321());
            if (own != null) {
                if (resting(own.id, gt) || packOut(own)) continue;
                if (spawnPatrol(level, own, p, gt, b)) {
                    nextEncounter.put(p.method_5667(), gt + cfg.encounterCooldownSeconds * 20L);
                    return;
                }
                continue;
            }
            if (Math.hypot(b.x - p.method_23317(), b.z - p.method_23321()) > HUNTER_ENCOUNTER_RANGE) continue;
            Pack pack = f.packOf(b);
            // Pack bosses and packs still settling stay home.
            if ((pack != null && b.id.equals(pack.boss)) || (pack != null && pack.settling)) continue;
            boolean followed = Math.hypot(b.x - p.method_23317(), b.z - p.method_23321()) > 300;
            class_1308 mob = spawnBrute(level, b, p.method_24515(), 20, 32, false, null, pack);
            if (mob == null) continue;
            mob.method_5980(p);
            introduce(p, mob, b, followed);
            nextEncounter.put(p.method_5667(), gt + cfg.encounterCooldownSeconds * 20L);
            return;
        }

        // Near a pack's camp: the pack turns out. On Earth, a built site
        // must be loaded first.
        Pack near = null;
        double best = Double.MAX_VALUE;
        for (Pack pk : f.packs.values()) {
            if (pk.settling) continue;
            int range = packEncounterRange(pk);
            double d = pk.distanceTo(dim, p.method_23317(), p.method_23321());
            if (d <= range && d < best && !resting(pk.id, gt) && !packOut(pk)
                    && (!earth || pk.builtTier <= 0 || !pk.siteSet
                        || Earth.isLoaded(level, new class_2338(pk.siteX, pk.siteY, pk.siteZ)))) {
                near = pk;
                best = d;
            }
        }
        if (near != null) {
            spawnPack(level, near, p);
            nextEncounter.put(p.method_5667(), gt + cfg.encounterCooldownSeconds * 20L);
            return;
        }

        // On a pack's ground but away from its camp: maybe a patrol.
        Pack ground = null;
        double groundBest = Double.MAX_VALUE;
        for (Pack pk : f.packs.values()) {
            if (pk.settling || resting(pk.id, gt) || packOut(pk)) continue;
            double d = pk.distanceTo(dim, p.method_23317(), p.method_23321());
            // Near a camp is the camp branch's encounter, not a patrol.
            if (d <= packEncounterRange(pk)) continue;
            if (f.inTerritory(pk, dim, p.method_23317(), p.method_23321()) && d < groundBest) {
                ground = pk;
                groundBest = d;
            }
        }
        if (ground != null && random.nextInt(100) < cfg.patrolChancePercent
                && spawnPatrol(level, ground, p, gt, null)) {
            nextEncounter.put(p.method_5667(), gt + cfg.encounterCooldownSeconds * 20L);
            return;
        }

        if (random.nextInt(100) >= cfg.encounterChancePercent) return;

        // Otherwise a lone brute nearby.
        for (Brute b : f.alive(dim, p.method_23317(), p.method_23321(), LONE_ENCOUNTER_RANGE)) {
            if (b.pack == null && !isActive(b) && !resting(b.id, gt)) {
                class_1308 mob = spawnBrute(level, b, p.method_24515(), 18, 30, false, null, null);
                if (mob == null) continue;
                mob.method_5980(p);
                introduce(p, mob, b, false);
                nextEncounter.put(p.method_5667(), gt + cfg.encounterCooldownSeconds * 20L);
                return;
            }
        }
    }

    private boolean resting(UUID id, long gt) {
        if (rested.getOrDefault(id, 0L) > gt) return true;
        Brute b = data.feud.brute(id);
        return b != null && b.resting(gt);
    }

    /** Whether the pack already has an outing or an active brute out. */
    private boolean packOut(Pack p) {
        if (outings.packOut(p.id)) return true;
        for (Active a : active.values()) {
            Brute b = data.feud.brute(a.brute);
            if (b != null && p.id.equals(b.pack)) return true;
        }
        return false;
    }

    /** How close a player must come to a camp to draw an encounter; bigger
     *  settlements reach farther. */
    private static int packEncounterRange(Pack pk) {
        SettlementTier t = pk.builtTier > 0 ? SettlementTier.byLevel(pk.builtTier)
            : pk.displayTier(BloodFeud.config().buildCamps);
        return switch (t) {
            case OUTPOST -> 92;
            case STRONGHOLD -> 108;
            case TOWN -> 128;
            default -> PACK_ENCOUNTER_RANGE;
        };
    }

    /**
     * Turns a pack out: at its built settlement, or else between the player
     * and its camp.
     */
    public void spawnPack(class_3218 level, Pack pack, class_3222 player) {
        Feud f = data.feud;
        if (player != null) pack.met.add(player.method_5667());

        // -- Tier-based caps --
        int maxBrutes, gruntCount;
        boolean hasSettlement = pack.builtTier > 0 && pack.siteSet;
        SettlementTier tier = hasSettlement
            ? SettlementTier.byLevel(pack.builtTier)
            : pack.displayTier(BloodFeud.config().buildCamps);
        switch (tier) {
            case TOWN -> { maxBrutes = 5; gruntCount = 8 + random.nextInt(5); }
            case STRONGHOLD -> { maxBrutes = 4; gruntCount = 6 + random.nextInt(4); }
            case OUTPOST -> { maxBrutes = 3; gruntCount = 4 + random.nextInt(3); }
            default -> { maxBrutes = 3; gruntCount = 2 + random.nextInt(3); }
        }
        int g = Math.min(pack.grunts, gruntCount);
        // -- Place anchor: built settlement origin, or the camp/player spot --
        class_2338 origin = hasSettlement
            ? new class_2338(pack.siteX, pack.siteY, pack.siteZ) : null;
        // Built settlements spawn members on their planned spots.
        CampBlueprint.Anchors anchors = hasSettlement
            ? CampBlueprint.spawnAnchors(pack.siteFacing, tier) : null;
        int tetherRadius = hasSettlement ? tier.radius + 16 : 0;

        class_2338 center;
        if (hasSettlement) {
            center = origin;
        } else {
            if (player != null) {
                class_243 at = player.method_19538();
                double dx = pack.campX() - at.field_1352, dz = pack.campZ() - at.field_1350;
                double d = Math.hypot(dx, dz);
                center = d <= 36
                    ? class_2338.method_49637(pack.campX(), player.method_23318(), pack.campZ())
                    : class_2338.method_49637(at.field_1352 + dx / d * 28, player.method_23318(), at.field_1350 + dz / d * 28);
            } else {
                center = new class_2338(pack.campX(), level.method_8615(), pack.campZ());
            }
        }
        // -- Spawn members --
        List<Brute> members = f.members(pack);
        Outings.Outing outing = outings.start(pack.id, false);
        class_1308 bossMob = null;
        Brute boss = null;
        int out = 0;

        int guardIdx = 0;
        for (Brute b : members) {
            if (out >= maxBrutes) break;
            if (isActive(b)) continue;
            if (active.size() >= BloodFeud.config().maxActiveBrutes) break;

            // Pick anchor + jitter based on role
            class_2338 anchor = center;
            int minR = 0, maxR = 8;
            if (hasSettlement && anchors != null) {
                if (b.id.equals(pack.boss)) {
                    CampBlueprint.Spot s = anchors.bossSpot();
                    anchor = origin.method_10069(s.rx(), s.ry(), s.rz());
                    minR = 0; maxR = 3;
                } else if (!anchors.guardSpots().isEmpty()) {
                    CampBlueprint.Spot s = anchors.guardSpots().get(
                        guardIdx++ % anchors.guardSpots().size());
                    anchor = origin.method_10069(s.rx(), s.ry(), s.rz());
                    minR = 0; maxR = 4;
                }
            }

            class_1308 mob = spawnBrute(level, b, anchor, minR, maxR, hasSettlement, outing, pack);
            if (mob == null && hasSettlement) {
                // Fallback: anywhere near the settlement's origin.
                mob = spawnBrute(level, b, origin, 1, Math.min(12, tier.radius), false, outing, pack);
            }
            if (mob == null) continue;
            if (hasSettlement) mob.method_18408(origin, tetherRadius);
            if (player != null) b.relation(player.method_5667()).met = true;
            out++;
            if (b.id.equals(pack.boss)) { bossMob = mob; boss = b; }
        }

        // Grunts are of the boss's kind.
        Brute leader = boss != null ? boss
            : members.isEmpty() ? null : members.get(0);
        String gruntType = leader == null ? pack.family.defaultType : leader.entityType;
        for (int i = 0; i < g; i++) {
            class_2338 gAnchor = center;
            if (hasSettlement && anchors != null) {
                List<CampBlueprint.Spot> pool = i % 2 == 0 && !anchors.guardSpots().isEmpty()
                    ? anchors.guardSpots() : anchors.patrolSpots();
                if (!pool.isEmpty()) {
                    CampBlueprint.Spot s = pool.get(i % pool.size());
                    gAnchor = origin.method_10069(s.rx(), s.ry(), s.rz());
                }
            }
            class_1308 grunt = spawnMember(level, pack, gruntType, gAnchor, hasSettlement, outing, pack.id);
            if (grunt != null && hasSettlement) {
                grunt.method_18408(origin, tetherRadius);
            }
        }

        if (out == 0) {
            long window = 0;
            for (Brute b : members) {
                window = Math.max(window, b.restUntil);
                window = Math.max(window,
                    rested.getOrDefault(b.id, 0L));
            }
            outing.restWindow = window;
        }
        if (player != null) {
            if (bossMob != null) introduce(player, bossMob, boss, false);
            else if (out > 0) {
                Brute first = members.get(0);
                Active a = active.get(first.id);
                class_1297 e = a == null ? null : level.method_14190(a.entity);
                if (e instanceof class_1308 m) introduce(player, m, first, false);
            }
            if (out > 1 || g > 0) {
                // One line listing who came along.
                Lang lw = Langs.of(player);
                StringBuilder with = new StringBuilder();
                for (Brute b : members) {
                    if (b == boss || !isActive(b)) continue;
                    if (!with.isEmpty()) with.append(", ");
                    with.append(lw.t("game.with_it.member", b.name, b.level));
                }
                if (g > 0) {
                    with.append(with.isEmpty() ? "" : " " + lw.t("game.and") + " ")
                        .append(lw.t(g == 1 ? "game.grunts.one" : "game.grunts.many", g));
                }
                player.method_43496(class_2561.method_43470(lw.t("game.with_it", with.toString()))
                    .method_27692(class_124.field_1080));
            }
        }
        data.changed();
    }

    // ---- Spawning ----

    public class_1308 spawnBrute(class_3218 level, Brute b, class_2338 near, int min, int max) {
        class_2338 pos = findSpot(level, near, min, max);
        if (pos == null) return null;
        return spawnBruteAt(level, b, pos, null);
    }

    private class_1308 spawnBrute(class_3218 level, Brute b, class_2338 near, int min, int max, boolean preferAnchor, Outings.Outing outing, Pack pack) {
        if (b.resting(gameTime())) return null;
        class_2338 pos = preferAnchor
            ? anchorSpot(level, near, min, max, pack)
            : PatrolSpots.find(level, near, min, max, level.method_8409(), pack);
        if (pos == null) return null;
        return spawnBruteAt(level, b, pos, outing);
    }

    private class_1308 spawnBruteAt(class_3218 level, Brute b, class_2338 pos, Outings.Outing outing) {
        if (b.resting(gameTime())) return null;
        class_1299<?> type = class_1299.method_5898(b.entityType).orElse(null);
        if (type == null) {
            type = class_1299.method_5898(b.family.defaultType).orElse(class_1299.field_6051);
        }
        if (!(type.method_5883(level) instanceof class_1308 mob)) return null;

        mob.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5,
            random.nextFloat() * 360, 0);
        mob.method_5943(level, level.method_8404(pos), class_3730.field_16467, null);
        b.dimension = dim(level);
        if (b.pack == null) {
            b.x = pos.method_10263();
            b.z = pos.method_10260();
        }
        becomeBrute(mob, b);
        level.method_8649(mob);
        // Every active brute leads an outing: the one given, or a new one.
        Outings.Outing o = outing != null ? outing : outings.start(b.pack, false);
        outings.addLeader(o, b.id);
        Active a = active.get(b.id);
        if (a != null) a.patrol = o.patrol;
        // A packcaller brings three grunts along.
        if (b.traits.contains(Trait.PACKCALLER)) {
            Pack p = data.feud.packOf(b);
            for (int i = 0; i < 3; i++) {
                spawnMember(level, p, b.entityType, pos, false, o, p != null ? p.id : b.id);
            }
        }
        return mob;
    }

    /** Spawns one grunt as a member of an outing. */
    private class_1308 spawnMember(class_3218 level, Pack pack,
                                   String entityType, class_2338 near,
                                   boolean preferAnchor, Outings.Outing outing, UUID owner) {
        class_2338 gp = preferAnchor
            ? anchorSpot(level, near, 1, 8, pack)
            : PatrolSpots.find(level, near, 1, 8, level.method_8409(), pack);
        if (gp == null) return null;
        class_1308 grunt = spawnGruntAt(level, pack, entityType, gp, owner);
        if (grunt == null) return null;
        Outings.outfit(grunt);
        outings.addMember(outing, grunt.method_5667());
        return grunt;
    }

    /** Spawns a grunt near a point, outside of any outing. */
    private class_1308 spawnGrunt(class_3218 level, Pack pack,
                                  String entityType, class_2338 near, UUID owner,
                                  boolean preferAnchor) {
        class_2338 gp = findSpot(level, near, 1, 8);
        if (gp == null) return null;
        return spawnGruntAt(level, pack, entityType, gp, owner);
    }

    private class_1308 spawnGruntAt(class_3218 level, Pack pack,
                                    String entityType, class_2338 gp, UUID owner) {
        class_1299<?> type = class_1299.method_5898(entityType).orElse(class_1299.field_6051);
        if (!(type.method_5883(level) instanceof class_1308 grunt)) return null;
        grunt.method_5808(gp.method_10263() + 0.5, gp.method_10264(), gp.method_10260() + 0.5,
            random.nextFloat() * 360, 0);
        grunt.method_5943(level, level.method_8404(gp), class_3730.field_16467, null);
        grunt.method_5780(TAG_GRUNT);
        grunt.method_5971();
        if (grunt instanceof class_5418 pig) pig.method_30240(true);
        // Grunts that wear gear get a cap in the pack's color.
        if (pack != null && wearsGear(grunt)) {
            grunt.method_5673(class_1304.field_6169, cap(pack.color));
            grunt.method_5946(class_1304.field_6169, 0);
        }
        grunts.put(grunt.method_5667(), owner);
        gruntLevel.put(grunt.method_5667(), level.method_27983());
        level.method_8649(grunt);
        return grunt;
    }

    /** A spot on or right next to a planned anchor, or else a random spot
     * around it. */
    private class_2338 anchorSpot(class_3218 level, class_2338 anchor, int minR, int maxR, Pack pack) {
        for (int[] off : new int[][] {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1},
                {1, 1}, {-1, 1}, {1, -1}, {-1, -1}}) {
            int x = anchor.method_10263() + off[0], z = anchor.method_10260() + off[1];
            // Never load a chunk for a planned spot.
            if (!level.method_8393(x >> 4, z >> 4)) continue;
            for (int dy : new int[] {0, 1, -1, 2}) {
                class_2338 candidate = new class_2338(x, anchor.method_10264() + dy, z);
                if (PatrolSpots.allowed(level, candidate, pack)) return candidate;
            }
        }
        return PatrolSpots.find(level, anchor, minR, maxR, level.method_8409(), pack);
    }

    private class_2338 findSpot(class_3218 level, class_2338 near, int min, int max) {
        return Spots.near(level, near, min, max, level.method_8409());
    }

    void becomeBrute(class_1308 mob, Brute b) {
        // Drop any earlier body of this brute, and leave any build crew.
        removeActive(b.id, true);
        campBuilder.leaveCrew(mob);
        // One identity per entity: drop any old brute tags.
        for (String t : new ArrayList<>(mob.method_5752())) {
            if (t.startsWith(TAG_ID) || t.startsWith(TAG_SAW)) mob.method_5738(t);
        }
        mob.method_5738(TAG_GRUNT); // it may have been a grunt
        mob.method_5780(TAG_BRUTE);
        mob.method_5780(TAG_ID + b.id);
        mob.method_5971();
        if (mob instanceof class_5418 pig) pig.method_30240(true);

        Pack pack = data.feud.packOf(b);
        dress(mob, b, pack, true);
        Rank rank = data.feud.rank(b);
        class_3213 bar = new class_3213(barName(b, rank),
            rank == Rank.KING ? class_1259.class_1260.field_5783
                : rank == Rank.BOSS ? class_1259.class_1260.field_5784 : class_1259.class_1260.field_5782,
            class_1259.class_1261.field_5791);
        Active a = new Active(b.id, mob.method_5667(),
            mob.method_37908().method_27983(), bar);
        active.put(b.id, a);
        bruteOfEntity.put(mob.method_5667(), b.id);
    }

    /** Sends each player who can receive it the scars of the active brutes
     *  within 96 blocks of them. */
    private void sendScars() {
        List<class_3222> players = new ArrayList<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            if (Net.canSend(p, Screens.SCARS)) players.add(p);
        }
        if (players.isEmpty()) return;
        for (class_3222 p : players) {
            class_2499 list = new class_2499();
            for (Active a : active.values()) {
                Brute b = data.feud.brute(a.brute);
                if (b == null || b.scars.isEmpty()) continue;
                if (a.dimension != p.method_37908().method_27983()) continue;
                if (!(p.method_51469().method_14190(a.entity) instanceof class_1308 mob))
                    continue;
                if (mob.method_5858(p) > 96 * 96.0) continue;
                class_2487 t = new class_2487();
                t.method_10569("id", mob.method_5628());
                class_2499 keys = new class_2499();
                for (Scar s : b.scars) keys.add(class_2519.method_23256(s.key()));
                t.method_10566("scars", keys);
                t.method_10556("flip", (b.look & 1) == 1);
                list.add(t);
            }
            class_2487 msg = new class_2487();
            msg.method_10566("brutes", list);
            Net.send(p, Screens.SCARS, msg);
        }
    }

    /** Gives a brute a scar, and updates his body if he is out. */
    void scar(Brute b, Scar scar) {
        if (!b.scars.contains(scar)) b.scars.add(scar);
        Active a = active.get(b.id);
        if (a != null) refresh(a, b);
        data.changed();
    }

    private void refresh(Active a, Brute b) {
        Rank rank = data.feud.rank(b);
        a.bar.method_5413(barName(b, rank));
        a.bar.method_5416(rank == Rank.KING ? class_1259.class_1260.field_5783
            : rank == Rank.BOSS ? class_1259.class_1260.field_5784 : class_1259.class_1260.field_5782);
        class_3218 level = server.method_3847(a.dimension);
        if (level != null
                && level.method_14190(a.entity) instanceof class_1308 mob) {
            dress(mob, b, data.feud.packOf(b), false);
        }
    }

    private class_2561 barName(Brute b, Rank rank) {
        Lang l = Langs.shared(server);
        return class_2561.method_43470(l.name(b)).method_27692(rankColor(rank))
            .method_10852(class_2561.method_43470("  " + l.t("game.bar", l.rank(rank), b.level))
                .method_27692(class_124.field_1080));
    }

    static class_124 rankColor(Rank rank) {
        return switch (rank) {
            case KING -> class_124.field_1076;
            case BOSS -> class_124.field_1061;
            case BRUTE -> class_124.field_1065;
        };
    }

    private void dress(class_1308 mob, Brute b, Pack pack, boolean fresh) {
        Rank rank = data.feud.rank(b);
        mob.method_5665(class_2561.method_43470(Langs.shared(server).name(b)).method_27692(rankColor(rank)));
        mob.method_5880(true);

        // A mob that wears no gear gets armor points instead.
        if (!wearsGear(mob)) {
            class_1324 armor = mob.method_5996(class_5134.field_23724);
            if (armor != null) {
                armor.method_6200(HIDE_MOD);
                armor.method_26837(new class_1322(HIDE_MOD,
                    Math.min(12, 2 + b.level * 0.5)
                        + (rank == Rank.KING ? 4 : rank == Rank.BOSS ? 2 : 0),
                    class_1322.class_1323.field_6328));
            }
            stats(mob, b, rank, fresh);
            return;
        }

        class_1799 head;
        if (pack != null && rank != Rank.BRUTE) {
            head = new class_1799(class_2215.method_9398(class_1767.method_7791(pack.color)));
        } else if (pack != null) {
            head = cap(pack.color);
        } else {
            head = new class_1799(b.level >= 8
                ? class_1802.field_8743 : class_1802.field_8283);
        }

        mob.method_5673(class_1304.field_6169, head);
        mob.method_5946(class_1304.field_6169, 0f);

        if (b.level >= 6) {
            mob.method_5673(class_1304.field_6174,
                new class_1799(b.level >= 16 ? class_1802.field_8058
                    : class_1802.field_8523));
        } else if (b.level >= 3 && pack != null) {
            mob.method_5673(class_1304.field_6174, dyed(class_1802.field_8577, pack.color));
        }
        if (b.level >= 12) {
            mob.method_5673(class_1304.field_6172, new class_1799(class_1802.field_8396));
            mob.method_5673(class_1304.field_6166, new class_1799(class_1802.field_8660));
        }
        // Trims on every armor piece, by the brute's look and the pack's color.
        for (class_1304 s : new class_1304[] {class_1304.field_6169,
                class_1304.field_6174, class_1304.field_6172, class_1304.field_6166}) {
            trim(mob, mob.method_6118(s), b, pack);
        }
        for (class_1304 s : new class_1304[] {class_1304.field_6174,
                class_1304.field_6172, class_1304.field_6166}) {
            mob.method_5946(s, 0f);
        }

        // A weapon named for the brute; a ranged one he holds is kept.
        if (fresh || mob.method_6047().method_7960()) {
            class_1799 hand = mob.method_6047();
            boolean ranged = hand.method_31574(class_1802.field_8102) || hand.method_31574(class_1802.field_8399)
                || hand.method_31574(class_1802.field_8547);
            if (!ranged) hand = new class_1799(weapon(b.level));
            else hand = hand.method_7972();
            hand.method_57379(class_9334.field_49631,
                Langs.shared(server).portuguese()
                    ? class_2561.method_43471(hand.method_7922()).method_27693(" de " + b.name)
                    .method_27692(class_124.field_1065)
                    : class_2561.method_43470(b.name + "'s " + hand.method_7964().getString())
                    .method_27692(class_124.field_1065));
            mob.method_5673(class_1304.field_6173, hand);
        }
        mob.method_5946(class_1304.field_6173, 0f);
        wearTaken(mob, b);
        stats(mob, b, rank, fresh);
    }

    /** Whether this kind of mob wears armor at all. */
    static boolean wearsGear(class_1308 mob) {
        return mob instanceof class_1642
            || mob instanceof class_1547
            || mob instanceof class_1543
            || mob instanceof class_5418;
    }

    private void stats(class_1308 mob, Brute b, Rank rank, boolean fresh) {
        double boost = rank == Rank.KING ? 1.0 : rank == Rank.BOSS ? 0.5 : 0.0;
        modify(mob, class_5134.field_23716, 0.22 * b.level + 0.5 + boost);
        modify(mob, class_5134.field_23721, 0.06 * b.level + boost * 0.3);
        modify(mob, class_5134.field_23719, Math.min(0.25, 0.012 * b.level));
        modify(mob, class_5134.field_23717, 0.5);
        modify(mob, class_5134.field_23718, 0.0);
        class_1324 kb = mob.method_5996(class_5134.field_23718);
        if (kb != null) {
            kb.method_6200(LEVEL_MOD);
            kb.method_26837(new class_1322(LEVEL_MOD,
                b.traits.contains(Trait.UNSHAKABLE) ? 1.0 : 0.4,
                class_1322.class_1323.field_6328));
        }
        if (b.traits.contains(Trait.REGENERATING)) {
            mob.method_6092(new class_1293(class_1294.field_5924, -1, 0, false, false));
        }
        if (b.traits.contains(Trait.FIREPROOF)) {
            mob.method_6092(new class_1293(class_1294.field_5918, -1, 0, false, false));
        }
        // Kings and bosses are bigger.
        double size = Math.min(1.35, b.size
            * (rank == Rank.KING ? 1.18 : rank == Rank.BOSS ? 1.08 : 1.0));
        setModifier(mob, class_5134.field_47760, SIZE_MOD, size - 1.0,
            class_1322.class_1323.field_6330);
        setModifier(mob, class_5134.field_23719, SCAR_MOD,
            b.scars.contains(Scar.BROKEN) ? -0.12 : 0, class_1322.class_1323.field_6330);
        setModifier(mob, class_5134.field_23718, SCAR_MOD,
            b.scars.contains(Scar.BROKEN) || b.scars.contains(Scar.BLASTED) ? 0.3 : 0,
            class_1322.class_1323.field_6328);
        if (b.scars.contains(Scar.DROWNED)) {
            mob.method_6092(new class_1293(class_1294.field_5923, -1, 0, false, false));
        }
        if (fresh) mob.method_6033(mob.method_6063());
    }

    /** Replaces a modifier by id; an amount of zero just removes it. */
    private static void setModifier(class_1308 mob,
            class_6880<class_1320> attribute,
            class_2960 id, double amount,
            class_1322.class_1323 op) {
        class_1324 inst = mob.method_5996(attribute);
        if (inst == null) return;
        inst.method_6200(id);
        if (amount != 0) inst.method_26837(
            new class_1322(id, amount, op));
    }

    /** An item dyed in the given color. */
    private static class_1799 dyed(class_1792 item, int color) {
        class_1799 s = new class_1799(item);
        s.method_57379(class_9334.field_49644, new class_9282(
            class_1767.method_7791(color).method_7787() & 0xffffff, false));
        return s;
    }

    /** An armor trim with a pattern picked by the brute's look and a material
     * matching the pack's color. */
    private static void trim(class_1308 mob, class_1799 armor, Brute b, Pack pack) {
        if (!(armor.method_7909() instanceof class_1738)) return;
        class_5455 reg = mob.method_37908().method_30349();
        class_2378<class_8056> patterns = reg.method_30530(class_7924.field_42082);
        List<class_5321<class_8056>> keys = new ArrayList<>(patterns.method_42021());
        if (keys.isEmpty()) return;
        keys.sort(Comparator.comparing(k -> k.method_29177().toString()));
        class_6880.class_6883<class_8056> pattern =
            patterns.method_40264(keys.get(Math.floorMod(b.look, keys.size()))).orElse(null);
        // Pack armor in the tagged set gets a material that stands out against
        // the pack's color; the rest matches it.
        class_5321<class_8054> materialKey = armor.method_31573(class_3489.field_48803)
            && pack != null
            ? contrast(pack.color)
            : trimMaterial(pack == null ? -1 : pack.color);
        class_6880.class_6883<class_8054> material =
            reg.method_30530(class_7924.field_42083)
                .method_40264(materialKey).orElse(null);
        if (pattern == null || material == null) return;
        armor.method_57379(class_9334.field_49607,
            new class_8053(material, pattern, false));
    }

    /** A trim material that stands out against the pack's color. */
    private static class_5321<class_8054> contrast(int color) {
        return switch (class_1767.method_7791(color)) {
            case field_7952, field_7947, field_7961, field_7951, field_7954,
                 field_7967, field_7946, field_7955, field_7958 -> class_8055.field_42006;
            default -> class_8055.field_42009;
        };
    }

    private static class_5321<class_8054> trimMaterial(int color) {
        if (color < 0) return class_8055.field_42005;
        return switch (class_1767.method_7791(color)) {
            case field_7952 -> class_8055.field_42004;
            case field_7947 -> class_8055.field_42009;
            case field_7961, field_7942 -> class_8055.field_42010;
            case field_7951, field_7955 -> class_8055.field_42011;
            case field_7954, field_7958, field_7945 -> class_8055.field_42013;
            case field_7946 -> class_8055.field_42008;
            case field_7964 -> class_8055.field_42007;
            case field_7966 -> class_8055.field_42012;
            case field_7963, field_7957 -> class_8055.field_42006;
            default -> class_8055.field_42005;
        };
    }

    private static void modify(class_1308 mob,
                               class_6880<class_1320> attribute, double amount) {
        class_1324 inst = mob.method_5996(attribute);
        if (inst == null) return;
        inst.method_6200(LEVEL_MOD);
        if (amount != 0) {
            inst.method_26837(new class_1322(LEVEL_MOD,
                amount, class_1322.class_1323.field_6330));
        }
    }

    private static class_1792 weapon(int level) {
        if (level >= 17) return class_1802.field_22025;
        if (level >= 12) return class_1802.field_8802;
        if (level >= 6) return class_1802.field_8475;
        return class_1802.field_8371;
    }

    /** A cap dyed in the pack's color. */
    static class_1799 cap(int color) {
        class_1799 cap = new class_1799(class_1802.field_8267);
        cap.method_57379(class_9334.field_49644,
            new class_9282(class_1767.method_7791(color).method_7787() & 0xffffff, false));
        return cap;
    }

    // ---- Talk ----

    void introduce(class_3222 p, class_1308 mob, Brute b, boolean hunted) {
        String key = p.method_5667() + "/" + b.id;
        long gt = gameTime();
        Relation rel = b.relation(p.method_5667());
        Rank rank = data.feud.rank(b);
        class_2561 line = Lines.greet(this, p, b, rel.memories.isEmpty() ? null : rel, rank, hunted);
        Lang lang = Langs.of(p);
        rel.met = true;
        Pack pack = data.feud.packOf(b);
        if (pack != null) pack.met.add(p.method_5667());
        // Introduced to this player within the last 6000 ticks: just the greeting.
        if (introduced.getOrDefault(key, Long.MIN_VALUE) > gt - 6000) {
            say(p, b, line);
            return;
        }
        introduced.put(key, gt);
        Ledger.firstMeeting(this, p);

        class_5250 sub = class_2561.method_43470(lang.t("game.level_rank", b.level, lang.rank(rank)))
            .method_27692(class_124.field_1080);
        if (rel.nemesis) {
            sub = class_2561.method_43470(lang.t("game.nemesis") + " • ").method_27692(class_124.field_1079)
                .method_10852(sub);
        }
        title(p, class_2561.method_43470(lang.name(b))
            .method_27695(new class_124[] {rankColor(rank), class_124.field_1067}),
            sub, 10, 70, 20);
        if (pack != null) {
            p.method_43496(class_2561.method_43470(lang.name(b) + ", "
                + data.feud.standing(b, lang) + ".").method_27692(rankColor(rank)));
        }
        say(p, b, line);
        p.method_43496(knownLine(b, rel, lang));
        data.changed();
    }

    /** The traits this player knows of a brute, how many are still secret,
     * and his scars. */
    static class_2561 knownLine(Brute b, Relation rel) { return knownLine(b, rel, Lang.english()); }

    static class_2561 knownLine(Brute b, Relation rel, Lang lang) {
        List<String> known = new ArrayList<>();
        int unknown = 0;
        for (Trait t : b.traits) {
            if (rel != null && rel.known.contains(t)) known.add(lang.trait(t));
            else unknown++;
        }
        StringBuilder s = new StringBuilder();
        if (known.isEmpty()) {
            s.append(lang.t(unknown > 0 ? "game.known.none.secrets" : "game.known.none", unknown));
        } else {
            s.append(lang.t(unknown > 0 ? "game.known.more" : "game.known",
                String.join(", ", known), unknown));
        }
        if (!b.scars.isEmpty()) {
            StringBuilder scars = new StringBuilder();
            for (int i = 0; i < b.scars.size(); i++)
                scars.append(i == 0 ? "" : ", ").append(lang.t("scar.name." + b.scars.get(i).key()));
            s.append(' ').append(lang.t("game.known.scars", scars.toString()));
        }
        return class_2561.method_43470(s.toString()).method_27692(class_124.field_1063);
    }

    /** Big text center-stage, or a plain chat line when titles are disabled. */
    private static void title(class_3222 p, class_2561 title, class_2561 subtitle,
                              int fadeIn, int stay, int fadeOut) {
        if (BloodFeud.config().showTitles) {
            Titles.show(p, title, subtitle, fadeIn, stay, fadeOut);
        } else {
            p.method_43496(titleLine(title, subtitle));
        }
    }

    static class_2561 titleLine(class_2561 title, class_2561 subtitle) {
        // One line, so the same reveal is readable as chat.
        return class_2561.method_43473().method_10852(title)
            .method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080)).method_10852(subtitle);
    }

    void say(class_3222 p, Brute b, class_2561 line) {
        Rank rank = data.feud.rank(b);
        p.method_43496(class_2561.method_43470("<" + b.name + "> ").method_27692(rankColor(rank))
            .method_10852(line.method_27661().method_27692(class_124.field_1068)));
    }

    // ---- Discovery and taking gear ----

    void discover(class_3222 p, Brute b, Trait t) {
        Relation r = b.relation(p.method_5667());
        if (!r.known.add(t)) return;
        Lang ld = Langs.of(p);
        Titles.actionBar(p,
            class_2561.method_43470(b.name + ": " + ld.trait(t))
                .method_27692(t.kind == Trait.Kind.WEAKNESS || t.kind == Trait.Kind.FEAR
                    ? class_124.field_1060 : class_124.field_1061));
        p.method_43496(class_2561.method_43470(ld.t("game.learned", b.name,
            ld.trait(t), ld.traitText(t))).method_27692(class_124.field_1080));
        data.changed();
    }

    /** Takes the best weapon off a player he killed, and one armor piece per
     * slot if he wears gear. */
    private void takeGear(class_1308 mob, Brute b, class_3222 p) {
        if (!BloodFeud.config().takeGear) return;
        if (p.method_7337() || p.method_7325()) return;
        if (p.method_51469().method_8450().method_8355(class_1928.field_19389)) return;

        List<Slot> loose = new ArrayList<>(), worn = new ArrayList<>();
        class_1661 inv = p.method_31548();
        for (int i = 0; i < inv.field_7547.size(); i++) {
            final int k = i;
            if (!inv.field_7547.get(i).method_7960())
                loose.add(new Slot(inv.field_7547.get(i), () -> inv.field_7547.set(k, class_1799.field_8037)));
        }
        for (int i = 0; i < 3; i++) {
            final int k = i;
            if (!inv.field_7548.get(i).method_7960())
                worn.add(new Slot(inv.field_7548.get(i), () -> inv.field_7548.set(k, class_1799.field_8037)));
        }
        // Nothing left on the player: look at what was just dropped.
        if (loose.isEmpty() && worn.isEmpty()) {
            for (class_1542 e : p.method_37908().method_8390(
                    class_1542.class, p.method_5829().method_1014(4),
                    item -> true)) {
                if (e.field_6012 > 2) continue; // only freshly dropped items
                class_1799 st = e.method_6983();
                Slot slot = new Slot(st, e::method_31472);
                if (st.method_7909() instanceof class_1738 a
                        && a.method_7685() != class_1304.field_6169) worn.add(slot);
                else loose.add(slot);
            }
        }

        List<class_1799> taken = new ArrayList<>();
        boolean archer = mob instanceof class_1547;
        Slot best = null;
        double bestScore = 0;
        for (Slot sl : loose) {
            double score = weaponScore(sl.stack(), archer);
            if (score > bestScore) { bestScore = score; best = sl; }
        }
        if (best != null) {
            taken.add(best.stack().method_7972());
            best.take().run();
        }
        // Only a mob that wears gear takes armor.
        if (wearsGear(mob)) {
            Set<class_1304> filled = new HashSet<>();
            for (Slot sl : worn) {
                if (sl.stack().method_7909() instanceof class_1738 a
                        && filled.add(a.method_7685())) {
                    taken.add(sl.stack().method_7972());
                    sl.take().run();
                }
            }
        }
        if (taken.isEmpty()) return;

        List<String> names = new ArrayList<>();
        for (class_1799 it : taken) {
            data.stolen.computeIfAbsent(b.id, k -> new ArrayList<>()).add(it);
            String name = it.method_7964().getString();
            names.add(name);
            data.feud.stole(b.id, p.method_5667(), name.toLowerCase(Locale.ROOT), now());
        }
        class_5250 list = class_2561.method_43473();
        for (int i = 0; i < taken.size(); i++) {
            if (i > 0) list.method_27693(", ");
            list.method_10852(taken.get(i).method_7964());
        }
        p.method_43496(Langs.with(Langs.of(p).t("game.took_gear", b.name, Langs.MARK), list)
            .method_27692(class_124.field_1061));
        data.changed();
    }

    /** What a weapon is worth to a brute, or zero if it is not one: melee
     * weapons by their attack damage plus a little per enchantment; bows and
     * crossbows only to archers. */
    private static double weaponScore(class_1799 s, boolean archer) {
        if (s.method_7960()) return 0;
        class_1792 it = s.method_7909();
        if (it instanceof class_1753 || it instanceof class_1764) {
            return archer ? 100 + s.method_58657().method_57541() : 0;
        }
        if (s.method_31573(class_3489.field_42611)
                || s.method_31573(class_3489.field_42612)
                || s.method_31574(class_1802.field_8547)
                || s.method_31574(class_1802.field_49814)) {
            double dmg = 0;
            class_9285 mods = s.method_57825(class_9334.field_49636, class_9285.field_49326);
            for (class_9285.class_9287 e : mods.comp_2393())
                if (e.comp_2395().method_55838(class_5134.field_23721)
                        && e.comp_2396().comp_2450() == class_1322.class_1323.field_6328)
                    dmg += e.comp_2396().comp_2449();
            if (dmg <= 0) return 0;
            return dmg + s.method_58657().method_57541() * 0.5;
        }
        return 0;
    }

    private record Slot(class_1799 stack, Runnable take) {}

    /** Dresses him in what he has stolen: the armor, and the best weapon. */
    private void wearTaken(class_1308 mob, Brute b) {
        List<class_1799> items = data.stolen.get(b.id);
        if (items == null || items.isEmpty()) return;
        boolean archer = mob instanceof class_1547;
        class_1799 weapon = null;
        double best = 0;
        for (class_1799 it : items) {
            if (it.method_7909() instanceof class_1738 a) {
                class_1304 slot = a.method_7685();
                // His own head keeps his look.
                if (slot == class_1304.field_6169) continue;
                mob.method_5673(slot, it.method_7972());
                mob.method_5946(slot, 0f);
            } else {
                double score = weaponScore(it, archer);
                if (score > best) { best = score; weapon = it; }
            }
        }
        if (weapon != null) {
            mob.method_5673(class_1304.field_6173, weapon.method_7972());
            mob.method_5946(class_1304.field_6173, 0f);
        }
    }

    void stolen(Brute b, class_3222 p, class_1799 item) {
        data.stolen.computeIfAbsent(b.id, k -> new ArrayList<>()).add(item);
        String name = item.method_7964().getString().toLowerCase(Locale.ROOT);
        data.feud.stole(b.id, p.method_5667(), name, now());
        say(p, b, Lines.stole(this, p, b, item));
        data.changed();
    }

    // ---- Summoning and camps ----

    /** Creates a fresh brute at a player's position and spawns him near them. */
    public Brute makeBrute(class_3222 p, Family family) {
        Brute b = data.feud.rise(family.defaultType, family, dim(p.method_37908()),
            p.method_31477(), p.method_31479(), p.method_5667(),
            Memory.Kind.STOOD_GROUND, null, null, now());
        data.feud.drainNews();
        class_1308 mob = spawnBrute(p.method_51469(), b, p.method_24515(), 6, 12);
        if (mob != null) introduce(p, mob, b, false);
        data.changed();
        return b;
    }

    /** Founds a pack with a settlement of the given tier near the player,
     * built (or ruined) over time; its members turn out when that is done. */
    public Pack spawnCommandCamp(class_3222 player, Family family, SettlementTier tier, boolean ruined, Consumer<Pack> onDone) {
        class_3218 level = player.method_51469();
        SettlementTier target = tier != null && tier != SettlementTier.NONE ? tier : SettlementTier.CAMP;
        SiteFinder.Site site = SiteFinder.findCommandSite(level, player, target);
        if (site == null) return null; // the caller words the failure
        class_2338 origin = site.origin();
        UUID playerId = player.method_5667();

        Feud f = data.feud;
        Brute boss = f.rise(family.defaultType, family, dim(level),
            origin.method_10263(), origin.method_10260(),
            playerId, Memory.Kind.STOOD_GROUND, null, null, now());
        // A ruin starts with no grunts.
        int grunts = ruined ? 0 : target.minGrunts;
        Pack pack = f.form(boss, this::placeName, now(), grunts);

        pack.siteSet = true;
        pack.siteX = origin.method_10263(); pack.siteY = origin.method_10264(); pack.siteZ = origin.method_10260();
        pack.siteFacing = site.facing();
        pack.met.add(playerId);
        if (ruined) f.ruinSettlement(pack, target, now());
        else f.upgradeSettlement(pack, target, now());
        f.drainNews();
        data.changed();

        // Raise the works and only then turn out the pack.
        Runnable done = () -> { rested.remove(pack.id);
            class_3222 online =
                server.method_3760().method_14602(playerId);
            spawnPack(level, pack, online != null
                && online.method_37908() == level ? online : null);
            if (onDone != null) onDone.accept(pack);
        };
        if (ruined) campBuilder.queueRuin(level, f, pack, target.level, false, gameTime(), done);
        else campBuilder.queueBuild(level, f, pack, 0, target.level, false, gameTime(), done);
        return pack;
    }

    public record UpgradeResult(
        boolean ok,
        String error,
        Pack pack,
        SettlementTier target,
        List<String> skippedZones,
        int skippedRingColumns
    ) {}

    /** Upgrades the settlement of the nearest pack within 256 blocks to the
     *  next tier, or repairs a ruined one, building it out over time. */
    public UpgradeResult upgradeNearestCamp(class_3222 player,
            Consumer<Pack> onDone) {
        class_3218 level = player.method_51469();
        String dim = dim(level);
        Feud f = data.feud;
        Pack nearest = nearestPack(f, dim, player.method_23317(), player.method_23321(), 256);
        if (nearest == null) {
            return new UpgradeResult(false, "No pack within 256 blocks to upgrade.", null, null, List.of(), 0);
        }
        if (campBuilder.isBuilding(nearest.id)) {
            return new UpgradeResult(false, "That pack's settlement is already under construction.", nearest, null, List.of(), 0);
        }

        int currentBuilt = nearest.builtTier;
        boolean wasRuined = nearest.ruined || nearest.builtRuined;
        if (currentBuilt >= SettlementTier.TOWN.level && !wasRuined) {
            return new UpgradeResult(false, Feud.cap(nearest.title()) + " already runs a full Town.", nearest, SettlementTier.TOWN, List.of(), 0);
        }

        SettlementTier target;
        if (wasRuined) {
            target = currentBuilt > 0 ? SettlementTier.byLevel(currentBuilt) : (nearest.tier != null && nearest.tier != SettlementTier.NONE ? nearest.tier : SettlementTier.CAMP);
        } else {
            target = SettlementTier.byLevel(Math.min(SettlementTier.TOWN.level, currentBuilt + 1));
        }

        // A pack without a site gets one now; it is dropped again if the
        // build cannot be queued.
        boolean assignedSite = false;
        if (!nearest.siteSet) {
            SiteFinder.Site site = SiteFinder.findAutoSite(level, nearest, target);
            if (site == null) site = SiteFinder.findCommandSite(level, player, target);
            if (site == null) return new UpgradeResult(false, "No dry, solid ground nearby to build " + Feud.cap(nearest.title()) + ".", nearest, target, List.of(), 0);
            nearest.siteSet = true;
            nearest.siteX = site.origin().method_10263();
            nearest.siteY = site.origin().method_10264();
            nearest.siteZ = site.origin().method_10260();
            nearest.siteFacing = site.facing();
            assignedSite = true;
        }

        UUID playerId = player.method_5667();
        Pack pack = nearest;
        Runnable done = () -> {
            rested.remove(pack.id);
            class_3222 online = server.method_3760().method_14602(playerId);
            spawnPack(level, pack, online != null && online.method_37908() == level ? online : null);
            if (onDone != null) onDone.accept(pack);
        };
        CampBuilder.QueueResult qr = (wasRuined && currentBuilt > 0)
            ? campBuilder.queueRepair(level, f, pack, target.level, false, gameTime(), done)
            : campBuilder.queueBuild(level, f, pack, currentBuilt, target.level, false, gameTime(), done);

        if (!qr.queued()) {
            boolean loading = isGroundLoading(level, pack, target);
            if (assignedSite) {
                nearest.siteSet = false;
                nearest.buildStarted = false;
                nearest.skippedZones.clear();
                nearest.skippedColumns.clear();
            }
            if (loading) {
                return new UpgradeResult(false, GROUND_LOADING,
                    pack, target, List.of(), 0);
            }
            return new UpgradeResult(false, "Cannot upgrade " + Feud.cap(pack.title()) + ": expansion area is blocked by player builds or terrain.", pack, target, qr.skippedZones(), qr.skippedRingColumns());
        }

        pack.met.add(playerId);
        f.upgradeSettlement(pack, target, now());
        f.drainNews();
        data.changed();
        return new UpgradeResult(true, "", pack, target, qr.skippedZones(), qr.skippedRingColumns());
    }

    /** Ruins the settlement of the nearest pack within 256 blocks, over time. */
    public UpgradeResult ruinNearestCamp(class_3222 player,
            Consumer<Pack> onDone) {
        class_3218 level = player.method_51469();
        String dim = dim(level);
        Feud f = data.feud;
        Pack nearest = nearestPack(f, dim, player.method_23317(), player.method_23321(), 256);
        if (nearest == null) {
            return new UpgradeResult(false, "No pack within 256 blocks to ruin.", null, null, List.of(), 0);
        }
        if (campBuilder.isBuilding(nearest.id)) {
            return new UpgradeResult(false, "That pack's settlement is already under construction.", nearest, null, List.of(), 0);
        }
        if (nearest.ruined && nearest.builtRuined && nearest.builtTier > 0) {
            SettlementTier t = SettlementTier.byLevel(nearest.builtTier);
            return new UpgradeResult(false, Feud.cap(nearest.title()) + "'s " + t.key + " is already in ruins.", nearest, t, List.of(), 0);
        }

        SettlementTier target = nearest.builtTier > 0 ? SettlementTier.byLevel(nearest.builtTier)
            : (nearest.tier != null && nearest.tier != SettlementTier.NONE ? nearest.tier : SettlementTier.CAMP);

        // A pack without a site gets one (same as upgrade).
        boolean assignedSite = false;
        if (!nearest.siteSet) {
            SiteFinder.Site site = SiteFinder.findAutoSite(level, nearest, target);
            if (site == null) site = SiteFinder.findCommandSite(level, player, target);
            if (site == null) return new UpgradeResult(false, "No dry, solid ground nearby to ruin " + Feud.cap(nearest.title()) + ".", nearest, target, List.of(), 0);
            nearest.siteSet = true;
            nearest.siteX = site.origin().method_10263();
            nearest.siteY = site.origin().method_10264();
            nearest.siteZ = site.origin().method_10260();
            nearest.siteFacing = site.facing();
            assignedSite = true;
        }

        UUID playerId = player.method_5667();
        Pack pack = nearest;
        CampBuilder.QueueResult qr = campBuilder.queueRuin(
            level, f, pack, target.level, List.of(), false, gameTime(), () -> {
                flushDirtyBanners(false);
                if (onDone != null) onDone.accept(pack);
            }
        );

        if (!qr.queued()) {
            boolean loading = isGroundLoading(level, pack, target);
            if (assignedSite) {
                nearest.siteSet = false;
                nearest.buildStarted = false;
                nearest.skippedZones.clear();
                nearest.skippedColumns.clear();
            }
            if (loading) {
                return new UpgradeResult(false, GROUND_LOADING,
                    pack, target, List.of(), 0);
            }
            return new UpgradeResult(false, "Cannot ruin " + Feud.cap(pack.title()) + ": area is blocked or nothing to ruin.", pack, target, qr.skippedZones(), qr.skippedRingColumns());
        }

        pack.met.add(playerId);
        f.ruinSettlement(pack, target, now());
        f.drainNews();
        flushDirtyBanners(false);
        data.changed();
        return new UpgradeResult(true, "", pack, target, qr.skippedZones(), qr.skippedRingColumns());
    }

    /** Whether the ground of the pack's site, out to the radius of the larger
     *  of the built and target tiers, has not loaded yet. */
    private static boolean isGroundLoading(class_3218 level, Pack pack,
            SettlementTier target) {
        int radius = SettlementTier.byLevel(
            Math.max(pack.builtTier, target.level)).radius;
        return SiteFinder.isWaitingForGround(level,
            new class_2338(pack.siteX, pack.siteY, pack.siteZ), radius);
    }

    private static Pack nearestPack(Feud f, String dim, double x, double z,
            double maxDist) {
        Pack nearest = null;
        double best = maxDist;
        for (Pack pk : f.packs.values()) {
            double d = pk.distanceTo(dim, x, z);
            if (d <= best) {
                best = d;
                nearest = pk;
            }
        }
        return nearest;
    }

    public void forgetAll() {
        for (UUID id : new ArrayList<>(active.keySet())) removeActive(id, true);
        campBuilder.clearAll(server);
        // Drop every stored brute and pack, and every index pointing at them.
        data.feud.brutes.clear();
        data.feud.packs.clear();
        data.feud.abandonedSites.clear();
        data.stolen.clear();
        settler.clear();
        outings.clear();
        rises.clear();
        scuffles.clear();
        data.changed();
    }
}
