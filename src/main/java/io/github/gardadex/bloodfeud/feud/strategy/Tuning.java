package io.github.gardadex.bloodfeud.feud.strategy;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every number that shapes how raiders reason, named after what it means.
 *
 * <p>The fields are public so they can be read and set by name through {@link #values()}
 * and {@link #set(String, double)}.
 */
public final class Tuning {

    // -- policy: how a raider turns its options into a choice ------------------------
    /** Softmax temperature: 0 ⇒ always the best option, high ⇒ uniformly random. */
    public double temperature = 0.5;
    /** The score "doing nothing" (resting instead) is worth — a raid must beat it. */
    public double idle = 0.0;
    /** Extra score for continuing to follow its current plan (anti-flapping). */
    public double inertiaBonus = 0.4;
    public int inertiaNights = 3;

    // -- assessment ------------------------------------------------------------------
    /** Steepness of the "odds of winning" curve over a log strength ratio. */
    public double winSharpness = 4.0;

    // -- weights: intrinsic goals ----------------------------------------------------
    /** Greed: how much the expected loot spurs a raid. */
    public double wGain = 1.6;
    /** Grudge: how much old wrongs drive a raid. */
    public double wGrudge = 0.9;
    /** Family ambition: how much a pack of its own kind drives a raid on it. */
    public double wAmbition = 0.8;
    /** Caution: how much the risk of losing deters a raid. */
    public double wRisk = 1.8;
    /** How much distance chills the eagerness for any venture. */
    public double wDistance = 0.5;
    /** Hunger: how much low provisions spur a raid. */
    public double wHunger = 1.2;
    /** Fear: a neighbour it fears is hard to face. */
    public double wFear = 0.6;

    // -- weights: relationships ------------------------------------------------------
    public double wPeace = 1.4;
    /**
     * Weighs trust when a pack scores a pact. Trade offers and answers count trust at a fixed 0.5
     * instead.
     */
    public double wTrust = 0.8;
    /** How much kneeling to a stronger pack is worth. */
    public double wSubmit = 1.3;
    /** Fame: a famous name draws raiders to it. */
    public double wFame = 0.5;
    /**
     * Scales the want-weighted gain of a bargain, both when a pack offers it and when the target
     * decides whether to accept.
     */
    public double wTrade = 3.0;

    // -- costs -----------------------------------------------------------------------
    /** What breaking a sworn word costs. */
    public double betrayalCost = 2.5;
    /** A neighbour this much stronger is worth bowing to. */
    public double submitRatio = 1.8;

    // -- belief dynamics: how estimates become (or stay) true ------------------------
    /** Relative error at a neighbour's door… */
    public double sightNoiseNear = 0.08;
    /** …relative error at the edge of sight. */
    public double sightNoiseFar = 0.3;
    /** Extra error on a face never met. */
    public double sightNoiseStranger = 0.15;
    public double tieDecay = 0.03;
    public double eta = 0.05;

    // -- commitments -----------------------------------------------------------------
    public int pactNights = 6;
    /** A betrayed pack won't trade with the betrayer for this many nights. */
    public int betrayalNights = 12;
    public double bossBlend = 0.5;

    // -- games -----------------------------------------------------------------------
    public double fameDecay = 0.03;
    public double fameRaidWin = 0.08;
    public double fameSwallow = 0.2;
    public double fameTier = 0.05;

    // -- the land --------------------------------------------------------------------
    public double baseIncome = 6.0;
    public double crowd = 0.12;
    public int crowdRange = 600;
    public double waterIncome = 2.0;
    public double stoneIncome = 1.2;
    public double oreIncome = 0.5;
    public double rareIncome = 0.15;

    // -- the hall --------------------------------------------------------------------
    public double upkeepPerGrunt = 0.2;
    public double upkeepPerBrute = 0.4;
    public double waterPerGrunt = 0.04;
    public double waterPerBrute = 0.1;
    public double provisionsCap = 20.0;
    public double startProvisions = 6.0;
    public double storeCapPerTier = 12.0;
    public double costPerGrunt = 0.8;
    public double broodCost = 4.0;
    public double broodOre = 1.0;
    // -- leveling --------------------------------------------------------------------
    public double rareForLevel = 4.0;
    public int rareMaxLevel = 12;
    public double stoneWear = 0.25;
    public double oreWear = 0.08;
    public double stonePerTier = 4.0;
    public double orePerTier = 1.5;
    public double netFoodPerTier = 0.1;

    // -- raids and conquests ---------------------------------------------------------
    public double lootShare = 0.5;
    /** Flat cost weighed against every raid. */
    public double raidCost = 1.4;

    // -- diplomacy -------------------------------------------------------------------
    public double tributeShare = 0.15;

    // -- reckoning: what a pack wants to stock ---------------------------------------
    public double wantFood = 10.0;
    /**
     * The wants cap what a stock is worth in trade, since more than the want gains nothing. They
     * also set how strongly a lack makes border ground draw a raid. A want of 0 drops that
     * resource from richGround.
     */
    public double wantWater = 4.0;
    public double wantStone = 10.0;
    public double wantOre = 5.0;
    public double wantRare = 3.0;

    // -- bargains --------------------------------------------------------------------
    /** What a bargain moves at a time. */
    public double tradeLot = 3.0;

    // -- naming: what a pack needs to call itself its own ----------------------------
    public double splitThreshold = 1.1;
    public double splitChance = 0.08;
    // -- the world: ground shapes strength -------------------------------------------
    public double terrBase = 4.0;
    public double terrPerGrunt = 0.35;
    public double terrPerBrute = 1.0;
    public double terrPerTier = 2.0;
    public double terrFame = 3.0;
    /** How much rich ground at a border draws a raid. */
    public double wGround = 1.6;
    public double terrCellsRef = 400.0;
    public double terrSizePow = 1.0;
    public double terrSizeMin = 0.25;
    public double terrSizeMax = 1.2;
    public double terrRaidCells = 3.0;

    // -- the forest and its works -----------------------------------------------------
    public double woodIncome = 1.0;
    public double wantWood = 8.0;
    public double woodPerTier = 2.0;
    public double woodWear = 0.08;
    public double siteWood = 3.0;
    public double siteStone = 1.0;
    public double lumberFood = 2.0;
    public double buildPerNight = 0.5;
    public double farmYield = 0.8;
    public double penYield = 0.7;
    public double fishYield = 0.6;
    public double fishWater = 0.3;
    public double lumberYield = 2.0;

    /** How much of a resource a pack wants to keep in stock. */
    public double want(int resource) {
        // The index is a Resource ordinal; one outside 0..COUNT-1 throws. The switch has no
        // default, so a new Resource constant won't compile here until it gets its own want field.
        return switch (Resource.values()[resource]) {
            case FOOD -> wantFood;
            case WATER -> wantWater;
            case STONE -> wantStone;
            case ORE -> wantOre;
            case RARE_ORE -> wantRare;
            case WOOD -> wantWood;
        };
    }

    /**
     * Declared after want() but still a knob: values(), copy() and set() see every public instance
     * field wherever it sits.
     */
    public double repairPerNight = 0.25;
    public double repairWood = 2.0;

    /** The factory default: untouched numbers. */
    public static Tuning defaults() {
        // A new instance on each call, so callers may change it freely.
        return new Tuning();
    }

    /** A copy with every knob set to this one's value. */
    public Tuning copy() {
        // Starts from defaults, then overwrites each knob. A field holding NaN or an infinity,
        // which set() refuses, keeps its default in the copy. Ints survive the trip through double
        // exactly.
        Tuning t = new Tuning();
        for (Map.Entry<String, Double> e : values().entrySet()) {
            t.set(e.getKey(), e.getValue());
        }
        return t;
    }

    /** Every knob as a {@code name → value} map, in field order. */
    public Map<String, Double> values() {
        Map<String, Double> out = new LinkedHashMap<>();
        // getFields reaches public fields only, and statics are not knobs. Every public instance
        // field must be numeric, or the cast below throws ClassCastException.
        for (Field f : Tuning.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            try {
                out.put(f.getName(), ((Number) f.get(this)).doubleValue());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    /**
     * Set one knob by name, coercing to its own type. Returns false for an unknown name or
     * a non-finite value.
     */
    public boolean set(String name, double value) {
        // Checked first so NaN or an infinity never reaches a field.
        if (!Double.isFinite(value)) return false;
        try {
            // getField finds public fields only, so a private or misspelt name lands in the catch
            // and returns false.
            Field f = Tuning.class.getField(name);
            if (Modifier.isStatic(f.getModifiers())) return false;
            if (f.getType() == int.class) {
                // Math.round rounds half up: 2.5 becomes 3, -2.5 becomes -2.
                f.setInt(this, (int) Math.round(value));
            } else {
                f.setDouble(this, value);
            }
            return true;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return false;
        }
    }
}
