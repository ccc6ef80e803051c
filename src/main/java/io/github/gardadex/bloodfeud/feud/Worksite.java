package io.github.gardadex.bloodfeud.feud;

import io.github.gardadex.bloodfeud.feud.strategy.Resource;

import java.util.Locale;

/**
 * A built economy structure: its kind, the cell it stands in, how built it is, its
 * condition and its stock.
 */
public final class Worksite {
    public static final int HERD = 6;
    public static final int HERD_START = 2;
    /** Marks an unset position. */
    public static final long NOWHERE = Long.MIN_VALUE;

    public final long id;
    public final Kind kind;
    public final long cell;     // the cell it stands in

    public enum Kind {
        /**
         * Keys come from the constant names, so renaming a kind changes its key.
         */
        FARM(Resource.FOOD), PEN(Resource.FOOD), FISHERY(Resource.FOOD), LUMBER(Resource.WOOD);

        /** Number of kinds. */
        public static final int COUNT = values().length;

        public final Resource gives;

        Kind(Resource gives) {
            this.gives = gives;
        }

        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }

        public static Kind byKey(String key) {
            for (Kind k : values()) if (k.key().equals(key)) return k;
            return null;
        }
    }

    /** condition 1.0 = intact. */
    public double condition = 1.0;
    /** stock of every {@link Resource}, indexed by the resource's ordinal. */
    public final double[] stock = new double[Resource.COUNT];

    /** Total stock held across all resources. */
    public double stocked() {
        double total = 0;
        // This sums every resource, including ones the kind does not give.
        for (double s : stock) total += s;
        return total;
    }

    public int herd;

    /** The herd's place as a packed block position, or {@link #NOWHERE} until located. */
    public long pos = NOWHERE;
    public int facing;
    public String variant = "";

    /** How built it is: 0..1. */
    public double built;

    /** Whether it is fully built. */
    public boolean whole() {
        // The tolerance lets float sums that fall just short of 1 count as built. For example, ten
        // steps of 0.1 add up to 0.9999999999999999.
        return built >= 0.999999999;
    }

    public Worksite(long id, Kind kind, long cell) {
        this.id = id;
        this.kind = kind;
        this.cell = cell;
    }
}
