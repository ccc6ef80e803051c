package io.github.gardadex.bloodfeud.feud;

import io.github.gardadex.bloodfeud.feud.strategy.Plan;
import io.github.gardadex.bloodfeud.feud.strategy.Profile;
import io.github.gardadex.bloodfeud.feud.strategy.Resource;
import io.github.gardadex.bloodfeud.feud.strategy.Tie;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/** One pack: a boss and their followers - the unit of the feud. */
public final class Pack {
    public Profile profile;
    public UUID profileBoss;
    public final UUID id;
    /** Ties toward other packs, by pack id. */
    public final Map<UUID, Tie> ties = new HashMap<>();

    /** Ties toward players, by player id. */
    public final Map<UUID, Tie> playerTies = new HashMap<>();
    public final Family family;
    public final String dimension;
    public final String place;
    public final int color;

    /**
     * Both arrays are indexed by Resource ordinal, as provisions() does with FOOD.
     */
    public final double[] stores = new double[Resource.COUNT];
    public final double[] face = new double[Resource.COUNT];

    /** Claimed columns (packed longs). */
    public final Set<Long> cells = new HashSet<>();
    public double[] groundGives;
    public double[] groundYields;
    public final List<Worksite> worksites = new ArrayList<>();
    public final Map<Integer, Set<Long>> noRoom = new HashMap<>();
    /** Loads carried, by follower. */
    public final Map<UUID, double[]> loads = new LinkedHashMap<>();

    public double[] yields;
    public int yieldsX, yieldsZ;
    public final double[] inflow = new double[Resource.COUNT];
    public final double[] outflow = new double[Resource.COUNT];
    public double worksFood;
    public double netFood;
    public Plan plan;
    public double fame;
    public long alarmNight = Long.MIN_VALUE;
    public String lastWhy = "";

    public int grunts;
    public final long formedAt;
    public long lastAwake;

    public int playerKills;

    // Settlement: where the pack is headed, and what it has actually built.
    public SettlementTier tier;
    public int builtTier;
    public boolean ruined;
    public boolean builtRuined;
    public boolean siteSet;
    public int siteX, siteY, siteZ, siteFacing;
    public long siteRetryAt;
    public int siteSearchOffset;
    public boolean bannersDirty;
    public boolean settling, retreatHome;
    public int homeX, homeZ, settleFromX, settleFromZ;
    public boolean buildStarted;
    public final Set<String> skippedZones = new HashSet<>();
    public final Set<Long> skippedColumns = new HashSet<>();
    /** The build or repair in progress, or null. */
    public Works works;
    public final Map<Long, String> placed = new HashMap<>();

    public final Set<UUID> met = new HashSet<>();

    /** Food held in stores. */
    public double provisions() {
        return stores[Resource.FOOD.ordinal()];
    }

    /**
     * A build or repair run. It owns copies of the skip sets, so later changes to the pack's sets
     * don't reach a running job.
     */
    public static final class Works {
        public final boolean repair;
        public final int fromTier, toTier;
        public final int color;
        public final List<Integer> vassalColors;
        public final Set<String> skipZones;
        public final Set<Long> skipColumns;
        public int done, total, placedCount;
        public final TreeSet<Integer> deferred = new TreeSet<>();
        public long stalledUntil;
        public UUID wreckedBy;

        public Works(boolean repair, int fromTier, int toTier, int color,
                     List<Integer> vassalColors, Set<String> skipZones,
                     Set<Long> skipColumns) {
            this.repair = repair; this.fromTier = fromTier; this.toTier = toTier; this.color = color;
            // List.copyOf makes an unmodifiable copy and throws on null elements.
            this.vassalColors = vassalColors == null ? List.of()
                    : List.copyOf(vassalColors);
            this.skipZones = skipZones == null ? new HashSet<>() : new HashSet<>(skipZones);
            this.skipColumns = skipColumns == null ? new HashSet<>() : new HashSet<>(skipColumns);
        }
        /**
         * The long multiply avoids int overflow on large counts. For example, done 2 of total 5
         * gives 40. The result is capped at 100 and is 0 when total is 0 or less.
         */
        public int percent() { return total <= 0 ? 0 : Math.min(100, (int) (100L * done / total)); }
    }

    /** The settlement title with build, move or not-built state, e.g. "Stronghold, being built (40%)". */
    public String settlementLabel(boolean campsEnabled) {
        // Order matters: running works outrank a move, and a move outranks "not built yet".
        String title = displayTierTitle(campsEnabled);
        if (title.isEmpty() || !campsEnabled) return title;
        if (works != null) {
            String what = SettlementTier.byLevel(works.toTier).title(false);
            return what + (works.repair ? ", being rebuilt (" : ", being built (") + works.percent() + "%)";
        }
        if (settling && !siteSet) return title + " (on the move to a new home)";
        // A null tier is treated as CAMP, as in displayTier.
        if (!ruined && builtTier < (tier == null ? SettlementTier.CAMP : tier).level)
            return title + " (not built yet)";
        return title;
    }

    /** Same, in the given language. */
    public String settlementLabel(boolean campsEnabled, Lang lang) {
        String title = displayTierTitle(campsEnabled, lang);
        if (title.isEmpty() || !campsEnabled) return title;
        if (works != null) {
            String what = lang.tierTitle(SettlementTier.byLevel(works.toTier), false);
            return lang.t(works.repair ? "label.rebuilding" : "label.building", what, works.percent());
        }
        if (settling && !siteSet) return lang.t("label.moving", title);
        if (!ruined && builtTier < (tier == null ? SettlementTier.CAMP : tier).level)
            return lang.t("label.not_built", title);
        return title;
    }

    public String displayTierTitle(boolean campsEnabled, Lang lang) {
        SettlementTier t = displayTier(campsEnabled);
        if (t == SettlementTier.NONE) return "";
        // With camps off, the ruined look is shown only once something is built, and then for
        // either ruin flag.
        boolean showRuined = campsEnabled ? ruined : builtTier > 0 && (builtRuined || ruined);
        return lang.tierTitle(t, showRuined);
    }

    /** A chronicle line: the time and its stored message. */
    public record Event(long time, String stored) {
        /** The line rendered in English. */
        public String text() { return Msg.render(stored, Lang.english()); }
        /** The line in a viewer's language. */
        public String text(Lang lang) { return Msg.render(stored, lang); }
    }
    /** Appends a chronicle line, dropping the oldest beyond {@link #CHRONICLE}. */
    public void remember(long time, String text) {
        // The oldest lines are dropped first, so the deque never holds more than CHRONICLE
        // entries.
        chronicle.addLast(new Event(time, text));
        while (chronicle.size() > CHRONICLE) chronicle.removeFirst();
    }
    public void remember(long time, Msg msg) { remember(time, msg.encode()); }

    // Chronicle: newest appended last, capped at CHRONICLE entries.
    public UUID founder;
    public final Deque<Event> chronicle = new ArrayDeque<>();
    public static final int CHRONICLE = 16;

    public UUID boss;
    public UUID liege;

    public Pack(UUID id, Family family, String dimension, String place, int color,
                int homeX, int homeZ, long formedAt) {
        this.id = id;
        this.family = family;
        this.dimension = dimension;
        this.place = place;
        this.color = color;
        this.homeX = homeX;
        this.homeZ = homeZ;
        this.formedAt = formedAt;
        this.lastAwake = formedAt;
        // Every new pack starts with 6 food and nothing built.
        stores[Resource.FOOD.ordinal()] = 6.0;
        tier = SettlementTier.CAMP;
        builtTier = 0;
    }

    /** Where the pack lives now: the site once set, else home. */
    public int campX() { return siteSet ? siteX : homeX; }
    public int campZ() { return siteSet ? siteZ : homeZ; }
    /**
     * The settlement tier to show: the intended tier with camps enabled,
     * otherwise the built tier (NONE while nothing is built).
     */
    public SettlementTier displayTier(boolean campsEnabled) {
        // A null tier shows as CAMP.
        if (campsEnabled) return tier == null ? SettlementTier.CAMP : tier;
        return builtTier > 0 ? SettlementTier.byLevel(builtTier) : SettlementTier.NONE;
    }
    /** What the building needs next: ruining first, then repair, then building up to the tier. */
    public enum AutoBuildAction { NONE, BUILD, RUIN, REPAIR }
    public AutoBuildAction autoBuildAction() {
        SettlementTier target = tier == null ? SettlementTier.CAMP : tier;
        if (target == SettlementTier.NONE) return AutoBuildAction.NONE;
        boolean needsTierBuild = !ruined && builtTier < target.level;
        // Ruin is needed while the pack is ruined and either nothing is built or the built one
        // isn't shown ruined yet.
        boolean needsRuin = ruined && (builtTier == 0 || !builtRuined);
        boolean needsRepair = !ruined && builtRuined && builtTier > 0;
        // Ruin is checked before repair, and repair before build, so a ruined pack never starts a
        // tier build.
        if (needsRuin) return AutoBuildAction.RUIN;
        if (needsRepair) return AutoBuildAction.REPAIR;
        if (needsTierBuild) return AutoBuildAction.BUILD;
        return AutoBuildAction.NONE;
    }

    public String displayTierTitle(boolean campsEnabled) {
        SettlementTier t = displayTier(campsEnabled);
        if (t == SettlementTier.NONE) return "";
        boolean showRuined = campsEnabled ? ruined : builtTier > 0 && (builtRuined || ruined);
        return t.title(showRuined);
    }

    /** Formal pack name, e.g. "the Mossy Bog Pack" / "the Grim Crag Nest". */
    public String title() {
        String word;
        // Any family other than spiders or witches gets "Pack".
        switch (family) { case SPIDERS: word = "Nest"; break; case WITCHES: word = "Coven"; break; default: word = "Pack"; }
        return "the " + place + " " + word;
    }

    /** Distance from this pack's camp to a point, or +inf if in another dimension. */
    public double distanceTo(String dim, double x, double z) {
        // A null or different dimension gives infinity, so such packs always sort as farthest.
        if (!dimension.equals(dim)) return Double.POSITIVE_INFINITY;
        return Math.hypot(campX() - x, campZ() - z);
    }
    public double distanceTo(Pack o) {
        return distanceTo(o.dimension, o.campX(), o.campZ());
    }
}
