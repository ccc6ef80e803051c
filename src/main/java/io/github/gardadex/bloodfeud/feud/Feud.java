package io.github.gardadex.bloodfeud.feud;

import io.github.gardadex.bloodfeud.feud.strategy.Plan;
import io.github.gardadex.bloodfeud.feud.strategy.Profile;
import io.github.gardadex.bloodfeud.feud.strategy.Resource;
import io.github.gardadex.bloodfeud.feud.strategy.Strategist;
import io.github.gardadex.bloodfeud.feud.strategy.Terrain;
import io.github.gardadex.bloodfeud.feud.strategy.Tie;
import io.github.gardadex.bloodfeud.feud.strategy.Tuning;
import io.github.gardadex.bloodfeud.feud.territory.Territory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The feud itself: every brute and pack, what they remember of the players, and the nights
 * that move them. No Minecraft here; the game side tells it what happened and reads it back.
 */
public final class Feud {

    /** A player's block position, or a watcher standing in for one. */
    public record PlayerSpot(UUID id, String dimension, int x, int z) {}

    /** Names a new pack's place from the ground at its spot. */
    @FunctionalInterface
    public interface PlaceNamer {
        String name(Random r, String dimension, int x, int z);
    }

    /** A built settlement left behind by a pack that is gone, waiting to be taken down. */
    public record AbandonedSite(UUID packId, Family family, int color, String dimension,
                                int siteX, int siteY, int siteZ, int siteFacing, int builtTier,
                                List<Integer> vassalColors, Set<String> skippedZones,
                                Set<Long> skippedColumns, Map<Long, String> placed) {
        public AbandonedSite {
            // Callers may hand in the live sets of a running job, so the record keeps copies.
            vassalColors = List.copyOf(vassalColors);
            skippedZones = Set.copyOf(skippedZones);
            skippedColumns = Set.copyOf(skippedColumns);
            placed = Map.copyOf(placed);
        }
    }

    /**
     * One night's strategy, to be decided later. It holds only copies, so it may be decided
     * off the server thread, and again on it, with the same answer.
     */
    public record PendingStrategy(long night, Strategist.Snapshot snapshot, long seed) {
        public List<Strategist.Decision> decide(Strategist s) {
            return s.decide(snapshot, new Random(seed));
        }
    }

    /** Ticks in a day; a night's number is the time of day divided by this. */
    public static final long DAY = 24000L;
    /** Most grunts a pack keeps. */
    static final int MAX_GRUNTS = 24;
    /** Grunts a pack gathered by a lone brute starts with. */
    static final int FOUNDING_GRUNTS = 2;
    /** A fallen brute that is not gone for good is back at the first night this long after. */
    static final long RETURN_AFTER = DAY / 2;
    /** Chance that a brute fallen to anything but a clean final blow comes back. */
    static final double COME_BACK = 0.75;
    /** Blocks within which a player wakes a pack; a pack with none this near is far away. */
    static final int AWAKE_RANGE = 2000;
    /** Least suit a cell needs before a pack works it. */
    static final double MIN_SUIT = 0.5;

    /** Every brute ever risen, the fallen included, by id. */
    public final Map<UUID, Brute> brutes = new LinkedHashMap<>();
    /** The living packs, by id. */
    public final Map<UUID, Pack> packs = new LinkedHashMap<>();
    public final List<AbandonedSite> abandonedSites = new ArrayList<>();
    /** The time of day of the last night run. */
    public long lastNight;
    /** The next free worksite id. */
    public long nextWorksite = 1;
    public int maxPacks = 64;
    public boolean campsEnabled = true;
    /** The band of distances a pack withdraws from where it formed. */
    public int retreatMin = 150, retreatMax = 400;
    /** How far a pack's ground reaches without territory. */
    public int patrolRange = 500;
    /** Decides the packs' nights; null keeps the strategic layer off. */
    public Strategist strategist;
    public Tuning tuning = Tuning.defaults();
    /** Leave the night's decisions to be worked out later (see {@link #pendingStrategy}). */
    public boolean deferStrategy;
    public boolean territoryOn;
    public Terrain terrain = Terrain.UNIFORM;
    public Territory.Ground ground;
    public final Territory territory = new Territory();
    /** The decisions applied last. */
    public List<Strategist.Decision> lastDecisions = List.of();
    /** Decisions applied since the start, by action. */
    public final Map<Strategist.Action, Integer> strategyStats = new EnumMap<>(Strategist.Action.class);
    /** Decisions dropped because their night had passed or their pack or target was gone. */
    public int staleDecisions;
    /** The packs born of a split, in order. */
    public final List<UUID> splits = new ArrayList<>();

    private final Random random;
    private final List<News> news = new ArrayList<>();
    private PendingStrategy pending;

    public Feud(Random random) {
        this.random = random;
    }

    // ------------------------------------------------------------------
    // Small statics
    // ------------------------------------------------------------------

    /** The text with its first letter upper-cased: "the Mossy Bog Pack" gives "The Mossy Bog Pack". */
    public static String cap(String s) {
        return s == null || s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** The territory cell a block coordinate lies in. */
    public static int homeCell(int block) {
        return Math.floorDiv(block, 16);
    }

    /** All of a resource the pack holds: stored, exposed for digging, and carried by its miners. */
    public static double held(Pack p, Resource r) {
        double v = p.stores[r.ordinal()] + p.face[r.ordinal()];
        for (double[] load : p.loads.values()) v += load[r.ordinal()];
        return v;
    }

    // ------------------------------------------------------------------
    // Who is who
    // ------------------------------------------------------------------

    /** The brute with that id; null for none or a null id. */
    public Brute brute(UUID id) {
        return id == null ? null : brutes.get(id);
    }

    /** The living pack with that id; null for none or a null id. */
    public Pack pack(UUID id) {
        return id == null ? null : packs.get(id);
    }

    /** The brute's pack, or null when it has none (or it is gone). */
    public Pack packOf(Brute b) {
        return pack(b.pack);
    }

    /** The brute of that name, any case, a living one before a fallen one; null if none. */
    public Brute byName(String name) {
        Brute found = null;
        for (Brute b : brutes.values()) {
            if (b.name.equalsIgnoreCase(name.trim()) && (found == null || b.alive && !found.alive)) found = b;
        }
        return found;
    }

    /** The pack's living brutes, a fresh list: the boss first, then by level, highest first. */
    public List<Brute> members(Pack p) {
        List<Brute> out = new ArrayList<>();
        for (Brute b : brutes.values()) if (b.alive && p.id.equals(b.pack)) out.add(b);
        out.sort(Comparator.comparing((Brute b) -> !b.id.equals(p.boss)).thenComparingInt(b -> -b.level));
        return out;
    }

    /** The packs kneeling to this one, oldest first. */
    public List<Pack> vassals(Pack p) {
        List<Pack> out = new ArrayList<>();
        for (Pack v : packs.values()) if (p.id.equals(v.liege)) out.add(v);
        out.sort(Comparator.comparingLong((Pack v) -> v.formedAt).thenComparing(v -> v.id));
        return out;
    }

    /** The pack at the head of this one's realm: itself when it kneels to none. */
    public Pack top(Pack p) {
        Pack at = p;
        for (int i = 0; i < packs.size() && at.liege != null; i++) {
            Pack up = packs.get(at.liege);
            if (up == null || up == p) break;
            at = up;
        }
        return at;
    }

    /** King when the brute leads a pack with vassals, Boss when it leads one, else Brute. */
    public Rank rank(Brute b) {
        Pack p = packOf(b);
        if (p == null || !b.id.equals(p.boss)) return Rank.BRUTE;
        return vassals(p).isEmpty() ? Rank.BOSS : Rank.KING;
    }

    /** The brute's rank and pack in words, e.g. "Boss of the Grim Crag Nest". */
    public String standing(Brute b, Lang lang) {
        Pack p = packOf(b);
        return p == null ? lang.t("standing.lone") : lang.t("standing", lang.rank(rank(b)), lang.clan(p));
    }

    /** Fighting weight: its living brutes' power and half a point per grunt. */
    public double strength(Pack p) {
        double s = 0.5 * p.grunts;
        for (Brute b : members(p)) s += b.power();
        return s;
    }

    /** How far the pack's hold reaches over the land, in cell-cost units; a wide hold thins it. */
    public double power(Pack p) {
        Tuning t = tuning;
        double reach = t.terrBase + t.terrPerGrunt * p.grunts + t.terrPerBrute * members(p).size()
                + t.terrPerTier * (p.tier == null ? 0 : p.tier.level) + t.terrFame * p.fame;
        double size = Math.pow(t.terrCellsRef / Math.max(1, p.cells.size()), t.terrSizePow);
        return reach * Math.max(t.terrSizeMin, Math.min(t.terrSizeMax, size));
    }

    /** The pack's disposition, seeded on first asking and eased toward each new boss. */
    public Profile profile(Pack p) {
        if (p.profile == null || !Objects.equals(p.profileBoss, p.boss)) {
            Profile seeded = Profile.seed(p.family, brute(p.boss), p.playerKills,
                    p.id.getMostSignificantBits() ^ p.id.getLeastSignificantBits());
            if (p.profile == null) p.profile = seeded;
            else p.profile.blend(seeded, tuning.bossBlend);
            p.profileBoss = p.boss;
        }
        return p.profile;
    }

    /** Whether packs hold ground as cells (territory on, with the strategic layer). */
    public boolean territorial() {
        return territoryOn && strategist != null;
    }

    /** Whether packs raise and work farms, pens, fisheries and lumber camps. */
    public boolean working() {
        return territorial() && campsEnabled;
    }

    /** The pack holding the cell at that spot, or null. */
    public Pack holder(String dim, double x, double z) {
        long k = Territory.key(homeCell((int) Math.floor(x)), homeCell((int) Math.floor(z)));
        for (Pack p : packs.values()) if (p.dimension.equals(dim) && p.cells.contains(k)) return p;
        return null;
    }

    /** Whether the spot is the pack's ground: its cells, or its patrol range without them. */
    public boolean inTerritory(Pack p, String dim, double x, double z) {
        if (!p.dimension.equals(dim)) return false;
        if (territorial() && !p.cells.isEmpty())
            return p.cells.contains(Territory.key(homeCell((int) Math.floor(x)), homeCell((int) Math.floor(z))));
        return p.distanceTo(dim, x, z) <= patrolRange;
    }

    /** The living brutes within range of a spot, nearest first. */
    public List<Brute> alive(String dim, double x, double z, double range) {
        List<Brute> out = new ArrayList<>();
        for (Brute b : brutes.values())
            if (b.alive && b.dimension.equals(dim) && Math.hypot(b.x - x, b.z - z) <= range) out.add(b);
        out.sort(Comparator.comparingDouble(b -> Math.hypot(b.x - x, b.z - z)));
        return out;
    }

    /**
     * Who leads a patrol at a player: a free member hunting them, else their nemesis, else the
     * highest level; the boss only when no one else is free.
     */
    public Brute patrolLeader(Pack p, UUID player, Predicate<Brute> free) {
        return members(p).stream().filter(free).min(Comparator
                .comparing((Brute b) -> b.id.equals(p.boss))
                .thenComparing(b -> !player.equals(b.hunting))
                .thenComparing(b -> !b.isNemesisOf(player))
                .thenComparingInt(b -> -b.level)).orElse(null);
    }

    /** The pack whose patrol comes along with a hunting brute: its own, when on its ground and not moving. */
    public Pack patrolFor(Brute b, String dim, double x, double z) {
        Pack p = packOf(b);
        return p != null && !p.settling && inTerritory(p, dim, x, z) ? p : null;
    }

    // ------------------------------------------------------------------
    // Rising, packs and homes
    // ------------------------------------------------------------------

    /**
     * A new brute rises. With a player it remembers how; with a pack (the one whose grunt it
     * was) it joins it, and the pack has a grunt fewer.
     */
    public Brute rise(String entityType, Family family, String dim, int x, int z, UUID player,
                      Memory.Kind how, DeathCause cause, UUID pack, long now) {
        Set<String> names = new HashSet<>();
        for (Brute o : brutes.values()) names.add(o.name);
        Brute b = new Brute(new UUID(random.nextLong(), random.nextLong()), entityType, family, dim,
                Names.given(random, names), now);
        b.epithet = Names.epithet(random, family.key(), cause, epithets());
        b.look = random.nextInt(0x10000);
        b.size = 0.86f + random.nextFloat() * 0.3f;
        Trait[] all = Trait.values();
        for (int i = 0; i < 2; i++) b.addTrait(all[random.nextInt(all.length)]);
        b.x = x;
        b.z = z;
        brutes.put(b.id, b);
        if (player != null) {
            Relation r = b.relation(player);
            r.met = true;
            if (how == Memory.Kind.ROSE) r.killedPlayer++;
            r.remember(new Memory(how, now, cause == null ? "" : cause.key()));
        }
        tell(News.Kind.ROSE, Msg.of("news.rose", Msg.BruteName.of(b)), b);
        Pack p = pack(pack);
        if (p != null) {
            p.grunts = Math.max(0, p.grunts - 1);
            join(b, p, now);
        }
        return b;
    }

    /** A new pack led by {@code boss}, named after the ground where it stands. */
    public Pack form(Brute boss, PlaceNamer names, long now, int grunts) {
        Pack p = found(boss, names, now, grunts);
        tell(News.Kind.FORMED, Msg.of("news.formed", Msg.BruteName.of(boss), Msg.Clan.of(p)), now, p);
        return p;
    }

    private Pack found(Brute boss, PlaceNamer names, long now, int grunts) {
        List<Integer> free = new ArrayList<>();
        for (int c = 0; c < 16; c++) free.add(c);
        for (Pack o : packs.values()) free.remove((Integer) o.color);
        int color = free.isEmpty() ? random.nextInt(16) : free.get(random.nextInt(free.size()));
        Pack p = new Pack(new UUID(random.nextLong(), random.nextLong()), boss.family, boss.dimension,
                names.name(random, boss.dimension, boss.x, boss.z), color, boss.x, boss.z, now);
        boss.pack = p.id;
        p.boss = p.founder = boss.id;
        p.grunts = grunts;
        packs.put(p.id, p);
        return p;
    }

    private void join(Brute b, Pack p, long now) {
        b.pack = p.id;
        tell(News.Kind.JOINED, Msg.of("news.joined", Msg.BruteName.of(b), Msg.Clan.of(p)), now, p);
    }

    /**
     * Packs that never had a home start withdrawing from where they formed once no player is
     * that near. Returns whether any did.
     */
    public boolean settleIn(List<PlayerSpot> spots) {
        boolean changed = false;
        for (Pack p : packs.values()) {
            if (p.settling || p.retreatHome || p.siteSet || p.builtTier > 0 || p.works != null) continue;
            if (near(spots, p.dimension, p.homeX, p.homeZ, retreatMin)) continue;
            p.settling = true;
            p.settleFromX = p.homeX;
            p.settleFromZ = p.homeZ;
            changed = true;
        }
        return changed;
    }

    /** Up to {@code n} new homes {x, z} between the retreat distances, spread round, nearest first. */
    public List<int[]> homeCandidates(Pack p, int n) {
        List<int[]> out = new ArrayList<>();
        double start = random.nextDouble() * 2 * Math.PI;
        for (int i = 0; i < n; i++) {
            // The golden angle keeps each next direction away from the ones before.
            double a = start + i * 2.399963;
            double d = retreatMin + (retreatMax - retreatMin) * (i + 0.5) / n;
            out.add(new int[] {p.settleFromX + (int) Math.round(Math.cos(a) * d),
                    p.settleFromZ + (int) Math.round(Math.sin(a) * d)});
        }
        return out;
    }

    /** The pack makes its home here. */
    public void settle(Pack p, int x, int z) {
        p.homeX = x;
        p.homeZ = z;
        p.settling = false;
        p.retreatHome = true;
        tell(News.Kind.SETTLED, Msg.of("news.settled", Msg.Clan.of(p), new Msg.Place(p.place)), lastNight, p);
    }

    /** The pack's settlement is raised (or repaired) to {@code t}. */
    public void upgradeSettlement(Pack p, SettlementTier t, long now) {
        p.tier = t;
        p.ruined = false;
        tell(News.Kind.GREW, Msg.of("news.grew", Msg.Clan.of(p), new Msg.Term("tier." + t.key)), now, p);
    }

    /** The pack's settlement of tier {@code t} lies in ruins. */
    public void ruinSettlement(Pack p, SettlementTier t, long now) {
        p.tier = t;
        p.ruined = true;
        chronicle(p, now, Msg.of("chronicle.ruined", Msg.Clan.of(p), new Msg.Term("tier." + t.key)));
    }

    /** The news since last asked; the queue is emptied. */
    public List<News> drainNews() {
        List<News> out = new ArrayList<>(news);
        news.clear();
        return out;
    }

    /** Records a site to take down, in place of any earlier one of the same pack. */
    public void recordAbandonedSite(AbandonedSite s) {
        abandonedSites.removeIf(o -> o.packId().equals(s.packId()));
        abandonedSites.add(s);
    }

    // ------------------------------------------------------------------
    // Fights and players
    // ------------------------------------------------------------------

    /** A brute killed a player: it counts it, and its pack grows bolder. */
    public void killedPlayer(UUID brute, UUID player, DeathCause cause, long now) {
        Brute b = brute(brute);
        if (b == null) return;
        Relation r = b.relation(player);
        r.met = true;
        r.killedPlayer++;
        r.remember(new Memory(Memory.Kind.KILLED_PLAYER, now, cause == null ? "" : cause.key()));
        b.levelUp(1);
        // Revenge taken: the hunt is over.
        if (player.equals(b.hunting)) b.hunting = null;
        Pack p = packOf(b);
        if (p != null) {
            p.playerKills++;
            tie(p.playerTies, player, now).apply(Tie.Event.KILLED_THEM);
        }
    }

    /**
     * A brute fell, to a player or to nothing in particular. Returns whether it is gone for
     * good: a clean final blow ends it (unless it is deathless), otherwise it may come back.
     */
    public boolean killedByPlayer(UUID brute, UUID player, DeathCause cause, boolean finalBlow, long now) {
        Brute b = brute(brute);
        if (b == null) return true;
        b.alive = false;
        b.diedAt = now;
        b.lastCause = cause;
        b.killedBy = player;
        boolean clean = finalBlow && !b.traits.contains(Trait.DEATHLESS);
        b.finalDeath = random.nextDouble() >= COME_BACK || clean;
        Pack p = packOf(b);
        if (player != null) {
            Relation r = b.relation(player);
            r.killedByPlayer++;
            r.remember(new Memory(Memory.Kind.WAS_KILLED, now, cause == null ? "" : cause.key()));
            if (p != null) {
                tie(p.playerTies, player, now).apply(b.id.equals(p.boss) ? Tie.Event.BOSS_KILLED : Tie.Event.MEMBER_KILLED);
                for (Brute m : members(p)) m.relation(player).remember(new Memory(Memory.Kind.SAW_KILLS, now, ""));
            }
        }
        return b.finalDeath;
    }

    /** A brute drove a player off. */
    public void playerFled(UUID brute, UUID player, long now) {
        Brute b = brute(brute);
        if (b == null) return;
        b.relation(player).remember(new Memory(Memory.Kind.PLAYER_FLED, now, ""));
        Pack p = packOf(b);
        if (p != null) tie(p.playerTies, player, now).apply(Tie.Event.THEY_FLED);
    }

    /** A brute took something off a player. */
    public void stole(UUID brute, UUID player, String item, long now) {
        Brute b = brute(brute);
        if (b != null) b.relation(player).remember(new Memory(Memory.Kind.STOLE, now, item));
    }

    /** One of the pack's grunts was killed. */
    public void gruntKilled(Pack p, long now) {
        p.grunts = Math.max(0, p.grunts - 1);
    }

    /** A player killed the pack's builders and stalled its works ({@code what} is the tier key). */
    public void wreckedBuild(Pack p, UUID player, String playerName, String what, long now) {
        for (Brute m : members(p)) m.relation(player).remember(new Memory(Memory.Kind.WRECKED_CAMP, now, what));
        tie(p.playerTies, player, now).apply(Tie.Event.WRECKED_CAMP);
        chronicle(p, now, Msg.of("chronicle.wrecked_camp", playerName, new Msg.Term("tier." + what)));
    }

    // ------------------------------------------------------------------
    // Worksites
    // ------------------------------------------------------------------

    /** {pack, worksite} for the site with that id, or null. */
    public Object[] worksite(long id) {
        for (Pack p : packs.values()) for (Worksite w : p.worksites) if (w.id == id) return new Object[] {p, w};
        return null;
    }

    /** The site found its spot in the world. */
    public void sited(Worksite w, long pos, int facing, String variant) {
        w.pos = pos;
        w.facing = facing & 3;
        w.variant = variant == null ? "" : variant;
        if (w.kind == Worksite.Kind.PEN) w.herd = Math.max(w.herd, Worksite.HERD_START);
    }

    /** No spot for the site in its cell: that cell is off the list for its kind, and the site goes. */
    public void noRoom(Pack p, Worksite w) {
        p.noRoom.computeIfAbsent(w.kind.ordinal(), k -> new HashSet<>()).add(w.cell);
        p.worksites.remove(w);
    }

    /** How much of the site stands built; never lowered. */
    public void building(Worksite w, double built) {
        w.built = Math.max(w.built, clamp01(built));
    }

    /** How whole the site stands again; never lowered. */
    public void mended(Worksite w, double condition) {
        w.condition = Math.max(w.condition, clamp01(condition));
    }

    /** The site was damaged down to {@code standing}; by a player, when {@code by} is set. */
    public void wrecked(Pack p, Worksite w, UUID by, String byName, double standing, long now) {
        w.condition = Math.min(w.condition, clamp01(standing));
        if (by == null) return;
        for (Brute m : members(p)) m.relation(by).remember(new Memory(Memory.Kind.WRECKED_WORKS, now, w.kind.key()));
        tie(p.playerTies, by, now).apply(Tie.Event.WRECKED_WORKS);
        chronicle(p, now, Msg.of("chronicle.wrecked_works", byName, new Msg.Term("site." + w.kind.key())));
    }

    /**
     * A player took from the site's stock. Returns how much, or -1 when it is not this pack's
     * site or nothing was asked for.
     */
    public double robbed(Pack p, Worksite w, UUID by, String byName, Resource r, double amount, long now) {
        if (!p.worksites.contains(w) || !(amount > 0)) return -1;
        double took = Math.min(amount, w.stock[r.ordinal()]);
        w.stock[r.ordinal()] -= took;
        for (Brute m : members(p)) m.relation(by).remember(new Memory(Memory.Kind.ROBBED_WORKS, now, w.kind.key()));
        tie(p.playerTies, by, now).apply(Tie.Event.ROBBED);
        chronicle(p, now, Msg.of("chronicle.robbed_works", byName, new Msg.Term("site." + w.kind.key())));
        return took;
    }

    /** Why a site of that kind is not up yet: what the night's share of its building lacks. */
    public String workWhy(Pack p, Worksite.Kind kind, Lang lang) {
        Tuning t = tuning;
        if (p.stores[Resource.WOOD.ordinal()] < t.siteWood * t.buildPerNight)
            return lang.t("work.why.lacks", lang.resource(Resource.WOOD));
        if (p.stores[Resource.STONE.ordinal()] < t.siteStone * t.buildPerNight)
            return lang.t("work.why.lacks", lang.resource(Resource.STONE));
        return lang.t("work.why.building", Math.round(100 * t.buildPerNight));
    }

    // ------------------------------------------------------------------
    // Mining: the face is what lies open to dig, loads are what miners carry
    // ------------------------------------------------------------------

    /** What the miners should dig: the open stone or ore the pack lacks most, or null. */
    public Resource digFor(Pack p) {
        Resource best = null;
        double most = 0;
        for (Resource r : new Resource[] {Resource.STONE, Resource.ORE, Resource.RARE_ORE}) {
            double want = tuning.want(r.ordinal());
            double lack = want <= 0 ? 0 : (want - p.stores[r.ordinal()]) / want;
            if (p.face[r.ordinal()] > 1e-9 && lack > most) {
                best = r;
                most = lack;
            }
        }
        return best;
    }

    /** Why the miners dig that: what the pack holds of it against what it wants. */
    public String digWhy(Pack p, Resource r, Lang lang) {
        return lang.t("dig.why", lang.resource(r), Math.round(p.stores[r.ordinal()]),
                Math.round(tuning.want(r.ordinal())));
    }

    /** Moves up to {@code amount} from the face onto the miner's belt (full at 1); returns what moved. */
    public double dig(Pack p, UUID miner, Resource r, double amount) {
        double[] load = p.loads.computeIfAbsent(miner, k -> new double[Resource.COUNT]);
        double carried = 0;
        for (double v : load) carried += v;
        double moved = Math.max(0, Math.min(amount, Math.min(p.face[r.ordinal()], 1 - carried)));
        p.face[r.ordinal()] -= moved;
        load[r.ordinal()] += moved;
        return moved;
    }

    /** What the miner carries (a fresh empty load when nothing). */
    public double[] load(Pack p, UUID miner) {
        double[] load = p.loads.get(miner);
        return load == null ? new double[Resource.COUNT] : load;
    }

    /** The load goes back onto the face. */
    public void loadBack(Pack p, UUID miner) {
        double[] load = p.loads.remove(miner);
        if (load != null) for (int r = 0; r < load.length; r++) p.face[r] += load[r];
    }

    /** The load goes into the stores; returns how much. */
    public double delivered(Pack p, UUID miner) {
        double[] load = p.loads.remove(miner);
        double total = 0;
        if (load != null) for (int r = 0; r < load.length; r++) {
            p.stores[r] += load[r];
            total += load[r];
        }
        return total;
    }

    /** The load is lost to the pack; returns it. */
    public double[] loadLost(Pack p, UUID miner) {
        double[] load = p.loads.remove(miner);
        return load == null ? new double[Resource.COUNT] : load;
    }

    // ------------------------------------------------------------------
    // The night
    // ------------------------------------------------------------------

    /** The job the last night left to decide, or null. */
    public PendingStrategy pendingStrategy() {
        return pending;
    }

    /**
     * One night of the feud: the fallen return, lone brutes find packs, bosses are challenged
     * and succeeded, packs live off their ground and grow or dwindle, territory moves, packs
     * past the cap fade, and the strategist weighs the next moves.
     */
    public void night(long now, List<PlayerSpot> spots, PlaceNamer names) {
        lastNight = now;
        long night = Math.floorDiv(now, DAY);
        returns(now);
        for (Brute b : new ArrayList<>(brutes.values())) if (b.alive && b.pack == null) gather(b, names, now);
        for (Pack p : new ArrayList<>(packs.values())) lead(p, names, now);
        for (Pack p : packs.values()) {
            if (near(spots, p.dimension, p.campX(), p.campZ(), AWAKE_RANGE)) p.lastAwake = now;
            p.fame *= 1 - tuning.fameDecay;
            decay(p.ties);
            decay(p.playerTies);
            if (p.liege != null && (p.liege.equals(p.id) || !packs.containsKey(p.liege))) {
                p.liege = null;
                p.bannersDirty = true;
            }
            if (strategist != null) economy(p);
            else if (p.grunts < MAX_GRUNTS) p.grunts++;
            tier(p, now);
        }
        if (territorial()) claim(now);
        while (packs.size() > maxPacks) {
            Pack oldest = null;
            for (Pack p : packs.values())
                if (p.met.isEmpty() && !near(spots, p.dimension, p.campX(), p.campZ(), AWAKE_RANGE)
                        && (oldest == null || p.formedAt < oldest.formedAt)) oldest = p;
            if (oldest == null) break;
            fade(oldest, now);
        }
        if (strategist != null) {
            pending = new PendingStrategy(night, snapshot(night), random.nextLong());
            if (!deferStrategy) applyStrategy(pending, pending.decide(strategist), now);
        }
    }

    /** The fallen who may come back do, scarred by what felled them, and hunt who did it. */
    private void returns(long now) {
        for (Brute b : brutes.values()) {
            if (b.alive || b.finalDeath || now - b.diedAt < RETURN_AFTER) continue;
            b.alive = true;
            b.timesReturned++;
            b.levelUp(1);
            if (b.lastCause != null && !b.scars.contains(b.lastCause.scar())) {
                Scar s = b.lastCause.scar();
                b.scars.add(s);
                if (s.hardened != null) b.addTrait(s.hardened);
                if (s.haunted != null) b.addTrait(s.haunted);
                String e = Names.scarEpithet(random, s, epithets());
                if (e != null) b.epithet = e;
            }
            Pack p = packOf(b);
            if (p == null) b.pack = null;
            else {
                b.x = p.campX();
                b.z = p.campZ();
            }
            tell(News.Kind.RETURNED, Msg.of("news.returned", Msg.BruteName.of(b)), b);
            if (b.killedBy == null) continue;
            Relation r = b.relation(b.killedBy);
            r.nemesis = true;
            r.remember(new Memory(Memory.Kind.RETURNED, now, ""));
            if (b.hunting == null) {
                b.hunting = b.killedBy;
                tell(News.Kind.HUNTING, Msg.of("news.hunting", Msg.BruteName.of(b)), b);
            }
        }
    }

    /** A lone brute joins the nearest pack of its kind within patrol range, or gathers its own. */
    private void gather(Brute b, PlaceNamer names, long now) {
        Pack best = null;
        for (Pack p : packs.values()) {
            if (p.family != b.family || p.distanceTo(b.dimension, b.x, b.z) > patrolRange) continue;
            if (best == null || p.distanceTo(b.dimension, b.x, b.z) < best.distanceTo(b.dimension, b.x, b.z)) best = p;
        }
        if (best != null) join(b, best, now);
        else form(b, names, now, FOUNDING_GRUNTS);
    }

    /**
     * Leadership: a pack left with no one who can come back dies out; a boss gone for good is
     * succeeded by the highest level; a member two levels up and stronger takes the lead; a
     * rival stronger than the boss may split off with its own pack.
     */
    private void lead(Pack p, PlaceNamer names, long now) {
        List<Brute> living = members(p);
        if (living.isEmpty()) {
            for (Brute b : brutes.values()) if (p.id.equals(b.pack) && !b.finalDeath) return;
            fade(p, now);
            return;
        }
        Brute boss = brute(p.boss);
        if (boss == null || boss.finalDeath || !p.id.equals(boss.pack)) {
            p.boss = living.get(0).id;
            return;
        }
        if (!boss.alive) return;
        Brute rival = null;
        for (Brute b : living) if (b != boss && (rival == null || b.power() > rival.power())) rival = b;
        if (rival == null) return;
        if (rival.level >= boss.level + 2 && rival.power() > boss.power()) {
            p.boss = rival.id;
            tell(News.Kind.CHALLENGE, Msg.of("news.challenge", Msg.BruteName.of(rival), Msg.BruteName.of(boss),
                    Msg.Clan.of(p)), now, p);
        } else if (living.size() >= 3 && rival.power() >= boss.power() * tuning.splitThreshold
                && random.nextDouble() < tuning.splitChance) {
            Pack q = found(rival, names, now, p.grunts / 2);
            p.grunts -= q.grunts;
            tie(p.ties, q.id, now).apply(Tie.Event.SPLIT_FROM);
            tie(q.ties, p.id, now).apply(Tie.Event.SPLIT_FROM);
            splits.add(q.id);
            tell(News.Kind.SPLIT, Msg.of("news.split", Msg.BruteName.of(rival), Msg.Clan.of(q), Msg.Clan.of(p)), now, q, p);
        }
    }

    /**
     * A night's living off the ground: what the open face held is taken in and the ground
     * yields anew, the pack eats, breeds grunts, levels a brute with rare ore, and works its sites.
     */
    private void economy(Pack p) {
        Tuning t = tuning;
        double[] y = terrain == null ? null : terrain.yields(p.dimension, p.campX(), p.campZ());
        if (y != null) {
            p.yields = y;
            p.yieldsX = p.campX();
            p.yieldsZ = p.campZ();
        }
        // Ground not read yet counts as average.
        y = p.yields == null ? Terrain.AVERAGE : p.yields;
        int crowd = 0;
        for (Pack o : packs.values())
            if (o != p && o.distanceTo(p) <= t.crowdRange) crowd++;
        double share = 1 / (1 + t.crowd * crowd);
        double[] income = {t.baseIncome, t.waterIncome, t.stoneIncome, t.oreIncome, t.rareIncome, t.woodIncome};
        for (int r = 0; r < Resource.COUNT; r++) {
            double got = income[r] * y[r] * share;
            if (r == Resource.STONE.ordinal() || r == Resource.ORE.ordinal() || r == Resource.RARE_ORE.ordinal()) {
                // What no miner carried off by day is dug out of sight; the new night's lies open.
                p.stores[r] += p.face[r];
                p.face[r] = got;
            } else {
                p.stores[r] += got;
            }
        }
        List<Brute> living = members(p);
        int food = Resource.FOOD.ordinal(), water = Resource.WATER.ordinal(), ore = Resource.ORE.ordinal();
        int rare = Resource.RARE_ORE.ordinal();
        p.stores[food] -= t.upkeepPerGrunt * p.grunts + t.upkeepPerBrute * living.size();
        p.stores[water] -= t.waterPerGrunt * p.grunts + t.waterPerBrute * living.size();
        // Hunger or thirst costs a grunt.
        if (p.stores[food] < 0 || p.stores[water] < 0) p.grunts = Math.max(0, p.grunts - 1);
        if (p.grunts < MAX_GRUNTS && p.stores[food] >= t.broodCost && p.stores[ore] >= t.broodOre) {
            p.grunts++;
            p.stores[food] -= t.broodCost;
            p.stores[ore] -= t.broodOre;
        }
        if (p.stores[rare] >= t.rareForLevel && !living.isEmpty()) {
            Brute low = living.get(living.size() - 1);
            if (low.level < t.rareMaxLevel) {
                low.levelUp(1);
                p.stores[rare] -= t.rareForLevel;
            }
        }
        if (working()) works(p);
        double cap = t.provisionsCap + t.storeCapPerTier * (p.tier == null ? 0 : p.tier.level);
        for (int r = 0; r < Resource.COUNT; r++) p.stores[r] = Math.max(0, Math.min(cap, p.stores[r]));
    }

    /**
     * The pack's sites: whole ones hand in their stock and fill it anew, unfinished ones go up
     * by a night's share when wood and stone allow, damaged ones are mended with wood; with
     * none going up, a pack short of food or wood opens the best cell for one.
     */
    private void works(Pack p) {
        Tuning t = tuning;
        int wood = Resource.WOOD.ordinal(), stone = Resource.STONE.ordinal();
        boolean going = false;
        for (Worksite w : p.worksites) {
            if (w.whole()) {
                for (int r = 0; r < Resource.COUNT; r++) {
                    p.stores[r] += w.stock[r];
                    w.stock[r] = 0;
                }
                if (w.kind == Worksite.Kind.PEN) w.herd = Math.min(Worksite.HERD, w.herd + 1);
                double made = switch (w.kind) {
                    case FARM -> t.farmYield;
                    case PEN -> t.penYield * w.herd / Worksite.HERD;
                    case FISHERY -> t.fishYield;
                    case LUMBER -> t.lumberYield;
                };
                w.stock[w.kind.gives.ordinal()] += made * w.condition;
                if (w.kind == Worksite.Kind.FISHERY) w.stock[Resource.WATER.ordinal()] += t.fishWater * w.condition;
                double mend = Math.min(t.repairPerNight, 1 - w.condition);
                if (mend > 0 && p.stores[wood] >= t.repairWood * mend) {
                    p.stores[wood] -= t.repairWood * mend;
                    w.condition += mend;
                }
                continue;
            }
            going = true;
            double share = Math.min(t.buildPerNight, 1 - w.built);
            if (p.stores[wood] >= t.siteWood * share && p.stores[stone] >= t.siteStone * share) {
                p.stores[wood] -= t.siteWood * share;
                p.stores[stone] -= t.siteStone * share;
                w.built = Math.min(1, w.built + share);
            }
        }
        if (going || p.stores[wood] < t.siteWood || p.stores[stone] < t.siteStone) return;
        List<Worksite.Kind> kinds = p.provisions() < t.wantFood
                ? List.of(Worksite.Kind.FARM, Worksite.Kind.PEN, Worksite.Kind.FISHERY)
                : p.stores[wood] < t.wantWood ? List.of(Worksite.Kind.LUMBER) : List.of();
        Set<Long> used = new HashSet<>();
        for (Worksite w : p.worksites) used.add(w.cell);
        List<Long> cells = new ArrayList<>(p.cells);
        cells.sort(Long::compare);
        Worksite.Kind kind = null;
        long at = 0;
        double best = MIN_SUIT;
        for (long cell : cells) {
            Territory.CellInfo info = used.contains(cell) ? null : territory.info(ground, p.dimension, cell);
            if (info == null) continue;
            for (Worksite.Kind k : kinds) {
                if (p.noRoom.getOrDefault(k.ordinal(), Set.of()).contains(cell) || info.suits(k.ordinal()) <= best) continue;
                kind = k;
                at = cell;
                best = info.suits(k.ordinal());
            }
        }
        if (kind != null) p.worksites.add(new Worksite(nextWorksite++, kind, at));
    }

    /**
     * The settlement tier follows the pack: it rises to what the pack earns, steps down to what
     * it can still hold, and falls to ruin when it holds nothing; a ruin is taken up again once
     * its tier is held.
     */
    private void tier(Pack p, long now) {
        int living = members(p).size();
        // A pack whose brutes are all down for now keeps its tier until they are back.
        if (living == 0) return;
        double strength = strength(p);
        boolean king = !vassals(p).isEmpty();
        SettlementTier held = p.tier == null ? SettlementTier.CAMP : p.tier;
        if (p.ruined) {
            if (held.sustains(living, p.grunts, strength, king)
                    && SettlementTier.forPack(living, p.grunts, strength, king) != SettlementTier.NONE) p.ruined = false;
            return;
        }
        SettlementTier earned = SettlementTier.forPack(living, p.grunts, strength, king);
        if (earned.level > held.level) {
            p.fame += tuning.fameTier;
            upgradeSettlement(p, earned, now);
            return;
        }
        SettlementTier down = held;
        while (down != SettlementTier.NONE && !down.sustains(living, p.grunts, strength, king))
            down = SettlementTier.byLevel(down.level - 1);
        if (down == held) return;
        if (down == SettlementTier.NONE) ruinSettlement(p, held, now);
        else p.tier = down;
    }

    /** Territory's night for every pack; a pack that loses cells to another bears it a grudge. */
    private void claim(long now) {
        List<Territory.Claimant> all = new ArrayList<>();
        for (Pack p : packs.values()) all.add(claimant(p, now));
        Set<List<UUID>> grudges = new HashSet<>();
        for (Territory.Change c : territory.night(ground, all)) {
            Pack loser = pack(c.loser());
            if (loser != null && c.winner() != null && grudges.add(List.of(loser.id, c.winner())))
                tie(loser.ties, c.winner(), now).apply(Tie.Event.LOST_GROUND);
        }
        for (Pack p : packs.values()) {
            double[] gives = new double[Resource.COUNT];
            int n = 0;
            for (long k : p.cells) {
                Territory.CellInfo info = territory.info(ground, p.dimension, k);
                if (info == null || info.gives() == null) continue;
                n++;
                for (int r = 0; r < Math.min(gives.length, info.gives().length); r++) gives[r] += info.gives()[r];
            }
            for (int r = 0; r < gives.length; r++) gives[r] /= Math.max(1, n);
            p.groundGives = n == 0 ? null : gives;
        }
    }

    private Territory.Claimant claimant(Pack p, long now) {
        double[] lack = new double[Resource.COUNT];
        for (int r = 0; r < lack.length; r++) {
            double want = tuning.want(r);
            lack[r] = want <= 0 ? 0 : Math.max(0, Math.min(1, (want - p.stores[r]) / want));
        }
        return new Territory.Claimant(p.id, p.dimension, homeCell(p.campX()), homeCell(p.campZ()),
                power(p), lack, p.lastAwake == now, p.cells);
    }

    /** The pack is no more; with it go the brutes no one ever met. */
    private void fade(Pack p, long now) {
        tell(News.Kind.FADED, Msg.of("news.faded", Msg.Clan.of(p)), now, p);
        brutes.values().removeIf(b -> p.id.equals(b.pack) && b.relations.values().stream().noneMatch(r -> r.met));
        remove(p);
    }

    /** Takes a pack out of the feud, leaving its built site to be taken down. */
    private void remove(Pack p) {
        if (p.siteSet && p.builtTier > 0) {
            List<Integer> colors = new ArrayList<>();
            for (Pack v : vassals(p)) colors.add(v.color);
            recordAbandonedSite(new AbandonedSite(p.id, p.family, top(p).color, p.dimension, p.siteX, p.siteY,
                    p.siteZ, p.siteFacing, p.builtTier, colors, p.skippedZones, p.skippedColumns, p.placed));
        }
        for (Pack v : vassals(p)) {
            v.liege = null;
            v.bannersDirty = true;
        }
        Pack liege = pack(p.liege);
        if (liege != null) liege.bannersDirty = true;
        packs.remove(p.id);
        for (Pack o : packs.values()) o.ties.remove(p.id);
    }

    // ------------------------------------------------------------------
    // Strategy
    // ------------------------------------------------------------------

    private Strategist.Snapshot snapshot(long night) {
        Map<String, Map<Long, UUID>> held = new HashMap<>();
        for (Pack p : packs.values())
            for (long k : p.cells) held.computeIfAbsent(p.dimension, d -> new HashMap<>()).putIfAbsent(k, p.id);
        List<Strategist.PackView> views = new ArrayList<>();
        for (Pack p : packs.values()) {
            Map<UUID, Tie> ties = new HashMap<>();
            p.ties.forEach((id, tie) -> ties.put(id, tie.copy()));
            Set<UUID> borders = new HashSet<>();
            Map<Long, UUID> here = held.getOrDefault(p.dimension, Map.of());
            for (long k : p.cells) {
                int x = Territory.cx(k), z = Territory.cz(k);
                for (long n : new long[] {Territory.key(x + 1, z), Territory.key(x - 1, z),
                        Territory.key(x, z + 1), Territory.key(x, z - 1)}) {
                    UUID o = here.get(n);
                    if (o != null && !o.equals(p.id)) borders.add(o);
                }
            }
            int crowd = 0;
            for (Pack o : packs.values()) if (o != p && o.distanceTo(p) <= tuning.crowdRange) crowd++;
            Brute boss = brute(p.boss);
            views.add(new Strategist.PackView(p.id, p.family, p.dimension, p.campX(), p.campZ(), strength(p),
                    p.grunts, members(p).size(), p.provisions(), top(p).id, profile(p).copy(), ties, p.plan,
                    crowd, p.boss, p.alarmNight >= night - 1, p.stores, p.yields, p.fame,
                    boss != null && boss.alive, p.groundGives, borders));
        }
        return new Strategist.Snapshot(night, views, tuning.copy(), MAX_GRUNTS);
    }

    /**
     * Carries out a night's decisions. A job other than the pending one has been overtaken and
     * all its decisions count as stale, as does any whose pack or target is gone.
     */
    public void applyStrategy(PendingStrategy job, List<Strategist.Decision> decisions, long now) {
        if (job != pending) {
            staleDecisions += decisions.size();
            return;
        }
        pending = null;
        long night = job.night();
        List<Strategist.Decision> applied = new ArrayList<>();
        for (Strategist.Decision d : decisions) {
            Pack a = pack(d.pack());
            Pack b = pack(d.target());
            boolean trade = d.action() == Strategist.Action.TRADE;
            if (a == null || d.action() != Strategist.Action.IDLE && (b == null || b == a)
                    || trade && (d.give() < 0 || d.take() < 0)) {
                staleDecisions++;
                continue;
            }
            applied.add(d);
            strategyStats.merge(d.action(), 1, Integer::sum);
            a.lastWhy = d.why() == null ? "" : d.why();
            if (b == null) continue;
            a.plan = new Plan(d.action(), b.id, night, night + tuning.inertiaNights);
            switch (d.action()) {
                case RAID -> raid(a, b, night, now);
                case PACT -> {
                    for (Tie t : new Tie[] {tie(a.ties, b.id, now), tie(b.ties, a.id, now)}) {
                        t.apply(Tie.Event.PACT_SWORN);
                        t.pactUntil = night + tuning.pactNights;
                    }
                    tell(News.Kind.PACT, Msg.of("news.pact", Msg.Clan.of(a), Msg.Clan.of(b)), now, a, b);
                }
                case SUBMIT -> submit(a, top(b), now);
                case TRADE -> {
                    double lot = Math.min(tuning.tradeLot, Math.min(a.stores[d.give()], b.stores[d.take()]));
                    a.stores[d.give()] -= lot;
                    b.stores[d.give()] += lot;
                    b.stores[d.take()] -= lot;
                    a.stores[d.take()] += lot;
                    tie(a.ties, b.id, now).apply(Tie.Event.TRADED);
                    tie(b.ties, a.id, now).apply(Tie.Event.TRADED);
                    tell(News.Kind.TRADE, Msg.of("news.trade", Msg.Clan.of(a), Msg.Clan.of(b)), now, a, b);
                }
                default -> { }
            }
        }
        lastDecisions = List.copyOf(applied);
    }

    /**
     * A raid, won with the odds of the raiders' strength against both sides'. The loser loses
     * grunts; the winner takes a share of the stores and border cells, and swallows a pack of its
     * own kind. A raid on a sworn partner breaks the pact as a betrayal.
     */
    private void raid(Pack a, Pack b, long night, long now) {
        Tie ab = tie(a.ties, b.id, now), ba = tie(b.ties, a.id, now);
        if (ab.pact(night)) {
            ba.apply(Tie.Event.BETRAYED);
            ba.betrayedNight = night;
            ab.pactUntil = ba.pactUntil = Long.MIN_VALUE;
        }
        b.alarmNight = night;
        double sa = strength(a), sb = strength(b);
        boolean won = random.nextDouble() * (sa + sb) < sa;
        Pack loser = won ? b : a;
        loser.grunts = Math.max(0, loser.grunts - Math.max(1, loser.grunts / 4));
        if (!won) {
            ab.apply(Tie.Event.REPELLED_BY);
            ba.apply(Tie.Event.REPELLED);
            tell(News.Kind.RAID, Msg.of("news.raid.repelled", Msg.Clan.of(a), Msg.Clan.of(b)), now, b, a);
            return;
        }
        ab.apply(Tie.Event.BEAT);
        ba.apply(Tie.Event.BEATEN_BY);
        for (int r = 0; r < Resource.COUNT; r++) {
            double loot = b.stores[r] * tuning.lootShare;
            b.stores[r] -= loot;
            a.stores[r] += loot;
        }
        a.fame += tuning.fameRaidWin;
        if (territorial()) territory.conquer(claimant(a, now), claimant(b, now), (int) Math.round(tuning.terrRaidCells));
        if (a.family != b.family) {
            tell(News.Kind.RAID, Msg.of("news.raid", Msg.Clan.of(a), Msg.Clan.of(b)), now, b, a);
            return;
        }
        for (Brute m : brutes.values()) if (b.id.equals(m.pack)) m.pack = a.id;
        a.grunts = Math.min(MAX_GRUNTS, a.grunts + b.grunts);
        a.fame += tuning.fameSwallow;
        tell(News.Kind.SWALLOWED, Msg.of("news.swallowed", Msg.Clan.of(a), Msg.Clan.of(b)), now, a);
        remove(b);
    }

    /** The pack kneels, with its own vassals, to {@code lord}; a lord's first vassal crowns it. */
    private void submit(Pack a, Pack lord, long now) {
        if (lord == a) return;
        boolean first = vassals(lord).isEmpty();
        for (Pack v : vassals(a)) {
            v.liege = lord.id;
            v.bannersDirty = true;
        }
        a.liege = lord.id;
        a.bannersDirty = true;
        lord.bannersDirty = true;
        if (first) tell(News.Kind.CROWNED, Msg.of("news.crowned", Msg.Clan.of(lord), Msg.Clan.of(a)), now, lord, a);
        else chronicle(lord, now, Msg.of("chronicle.knelt", Msg.Clan.of(a), Msg.Clan.of(lord)));
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    /** News of a brute, where it stands. */
    private void tell(News.Kind kind, Msg msg, Brute b) {
        news.add(new News(kind, msg.english(), b.dimension, b.x, b.z, List.of(b.id), msg));
    }

    /** News at the first pack's camp, kept in each pack's chronicle; it concerns their bosses. */
    private void tell(News.Kind kind, Msg msg, long now, Pack... about) {
        List<UUID> bosses = new ArrayList<>();
        for (Pack p : about) {
            p.remember(now, msg);
            if (p.boss != null) bosses.add(p.boss);
        }
        news.add(new News(kind, msg.english(), about[0].dimension, about[0].campX(), about[0].campZ(), bosses, msg));
    }

    /** A chronicle line, unless it only repeats the last one. */
    private static void chronicle(Pack p, long now, Msg msg) {
        String line = msg.encode();
        Pack.Event last = p.chronicle.peekLast();
        if (last == null || !last.stored().equals(line)) p.remember(now, line);
    }

    private static Tie tie(Map<UUID, Tie> ties, UUID with, long now) {
        Tie t = ties.computeIfAbsent(with, k -> new Tie());
        t.lastNight = Math.floorDiv(now, DAY);
        return t;
    }

    private void decay(Map<UUID, Tie> ties) {
        ties.values().removeIf(t -> {
            t.decay(tuning.tieDecay);
            return t.faded() && t.pactUntil == Long.MIN_VALUE;
        });
    }

    private Set<String> epithets() {
        Set<String> taken = new HashSet<>();
        for (Brute b : brutes.values()) if (b.epithet != null) taken.add(b.epithet);
        return taken;
    }

    private static boolean near(List<PlayerSpot> spots, String dim, int x, int z, double range) {
        for (PlayerSpot s : spots) if (s.dimension().equals(dim) && Math.hypot(s.x() - x, s.z() - z) <= range) return true;
        return false;
    }

    private static double clamp01(double v) {
        return Double.isNaN(v) ? 0 : Math.max(0, Math.min(1, v));
    }
}
