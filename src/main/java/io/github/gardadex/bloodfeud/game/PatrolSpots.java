package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.SettlementTier;
import io.github.gardadex.bloodfeud.game.camp.CampBlueprint;
import io.github.gardadex.bloodfeud.game.camp.SiteFinder;
import io.github.gardadex.lib.Spots;

import java.util.Set;

import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

/**
 * Where a standing patrol waits: a spot in a ring around a centre where a mob can stand, on
 * loaded ground, unlit and clear of player-placed blocks unless it is in the pack's own settlement.
 */
final class PatrolSpots {
    /** Half-width of the area around a spot that must be free of player blocks. */
    static final int CLEAR = 6;

    private PatrolSpots() {}

    /**
     * A spot somewhere in the ring around the given centre, or null.
     * Only ground that is already loaded is considered.
     */
    static class_2338 find(class_3218 level, class_2338 around, int min, int max, class_5819 rng) {
        // Without a pack, the own-settlement exceptions never apply.
        return find(level, around, min, max, rng, null);
    }

    static class_2338 find(class_3218 level, class_2338 around, int min, int max, class_5819 rng, Pack pack) {
        // Up to 24 random points, each checked at up to 21 heights.
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = rng.method_43058() * Math.PI * 2;
            // The span is at least 1, so min == max still gives distances in [min, min+1). For
            // example, min 8 and max 20 give [8, 20).
            double dist = min + rng.method_43058() * Math.max(1, max - min);
            int x = around.method_10263() + (int) Math.round(Math.cos(angle) * dist);
            int z = around.method_10260() + (int) Math.round(Math.sin(angle) * dist);
            class_2338 spot = inColumn(level, x, around.method_10264(), z, pack);
            if (spot != null) return spot;
        }
        return null;
    }

    /**
     * An allowed spot in the column, searching up and down from the start height, nearest first.
     */
    static class_2338 inColumn(class_3218 level, int x, int near, int z) {
        return inColumn(level, x, near, z, null);
    }

    static class_2338 inColumn(class_3218 level, int x, int near, int z, Pack pack) {
        if (!level.method_8393(x >> 4, z >> 4) || !Earth.knowsHeight(level, x, z)) return null;
        int top = level.method_8624(class_2902.class_2903.field_13203, x, z);
        // For example, with a top of 70, near 50 searches from 50, while near 65 searches from 70.
        int start = near < top - 8 ? near : top; // well below the surface: search from there, else from the surface
        // The heights are tried in the order start, +1, -1, +2, -2 and so on up to ±10. The break
        // at i == 0 keeps the start from being tested twice.
        for (int i = 0; i <= 10; i++)
            for (int dir : new int[]{1, -1}) {
                var spot = new class_2338(x, start + i * dir, z);
                if (allowed(level, spot, pack)) return spot;
                if (i == 0) break;
            }
        return null;
    }

    /** Somewhere patrols may stand: loaded, standable, and clear of what players built. */
    static boolean allowed(class_3218 level, class_2338 spot) {
        return allowed(level, spot, null);
    }

    static boolean allowed(class_3218 level, class_2338 spot, Pack pack) {
        if (!Earth.knowsHeight(level, spot.method_10263(), spot.method_10260())) return false;
        if (!Earth.isLoaded(level, spot.method_10074()) || !Earth.isLoaded(level, spot.method_10084())) return false;
        if (!Spots.standable(level, spot, false)) return false;
        // Outside the pack's own settlement, lit spots are ruled out.
        boolean ours = inOwnSettlement(pack, spot);
        // Any light of this kind above 0 rules out a spot outside the pack's own settlement.
        if (!ours && level.method_8314(class_1944.field_9282, spot) > 0) return false;
        // Inside the settlement, player blocks are judged against the settlement site. Outside,
        // they are judged against the spot itself.
        var ref = ours ? new class_2338(pack.siteX, pack.siteY, pack.siteZ) : spot;
        // In a settlement with nothing placed yet, the area only needs to be loaded.
        if (ours && pack.placed.isEmpty())
            return SiteFinder.areBoundsLoaded(level, spot.method_10263() - CLEAR, spot.method_10260() - CLEAR,
                    spot.method_10263() + CLEAR, spot.method_10260() + CLEAR);
        // The pack's own placed blocks are passed so they are not counted. Outside the settlement
        // the set is empty.
        Set<CampBlueprint.Spot> owned = ours ? new SiteFinder.Owned(pack.placed) : Set.<CampBlueprint.Spot>of();
        if (!SiteFinder.areBoundsLoaded(level, spot.method_10263() - CLEAR, spot.method_10260() - CLEAR,
                spot.method_10263() + CLEAR, spot.method_10260() + CLEAR))
            return false;
        var at = new class_2338.class_2339();
        // The scan runs from 3 below to 10 above the spot, clamped to inside the world's height
        // limits.
        int lo = Math.max(Earth.bottom(level) + 1, spot.method_10264() - 3), hi = Math.min(Earth.top(level) - 1, spot.method_10264() + 10);
        // That is 13×13 columns at up to 14 heights, about 2,366 block checks per spot.
        for (int ox = -CLEAR; ox <= CLEAR; ox++)
            for (int oz = -CLEAR; oz <= CLEAR; oz++)
                for (int y = lo; y <= hi; y++) {
                    at.method_10103(spot.method_10263() + ox, y, spot.method_10260() + oz);
                    // Blocks the pack placed itself don't count.
                    if (SiteFinder.isPlayerBlockAt(level, ref, at, owned, owned)) return false;
                }
        return true;
    }

    /** Whether this spot lies inside the pack's own built settlement. */
    static boolean inOwnSettlement(Pack pack, class_2338 spot) {
        // A pack with no site set or no built tier has no settlement.
        if (pack == null || !pack.siteSet || pack.builtTier <= 0) return false;
        // This is a square test on x and z only, with a two-block margin beyond the tier radius.
        // Height is ignored.
        int r = SettlementTier.byLevel(pack.builtTier).radius + 2;
        return Math.abs(spot.method_10263() - pack.siteX) <= r && Math.abs(spot.method_10260() - pack.siteZ) <= r;
    }
}
