package io.github.gardadex.bloodfeud.game.camp;

import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.game.Earth;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_3218;

/**
 * A camp-site search on a real earth. The surface of every spiral candidate is surveyed in a
 * single column batch; each step then walks the spiral from it and fully evaluates at most one
 * candidate per call.
 */
final class EarthSiteSearch {

    record Step(SiteFinder.Site site, boolean done) {}

    /** Not settled yet; call again later. */
    private static final Step WAIT = new Step(null, false);
    /** The search is over without a site. */
    private static final Step NOTHING = new Step(null, true);

    private final int radius;
    private final int facing;
    private final int start;
    private final int homeX;
    private final int homeZ;
    /** Footprint offsets relative to a candidate centre: centre, core samples, then outer samples. */
    private final List<int[]> samples;
    /** The spiral's whole surface in one read: per candidate, one entry per sample. */
    private final CompletableFuture<int[][]> heights;
    private int tried;

    EarthSiteSearch(class_3218 level, Pack pack, int radius) {
        this.radius = radius;
        // floorMod keeps the facing in 0..3 even when the id's hash code is negative. The facing
        // stays stable for a given pack id.
        this.facing = Math.floorMod(pack.id.hashCode(), 4);
        // The stored offset is wrapped into the spiral range, so a search resumes where the last
        // one stopped.
        this.start = Math.floorMod(pack.siteSearchOffset, SiteFinder.SPIRAL_OFFSETS.size());
        this.homeX = pack.homeX;
        this.homeZ = pack.homeZ;
        this.samples = new ArrayList<>();
        samples.add(new int[]{0, 0});
        // Core samples stop at radius 9. Outer samples are added only for larger radii.
        int coreR = Math.min(radius, SiteFinder.CORE_RADIUS);
        samples.addAll(List.of(SiteFinder.coreSamples(coreR)));
        if (radius > coreR) samples.addAll(List.of(SiteFinder.outerSamples(radius)));
        List<int[]> columns = new ArrayList<>();
        for (int[] off : SiteFinder.SPIRAL_OFFSETS) {
            for (int[] s : samples) {
                // Columns are grouped per candidate in spiral order, with samples in list order.
                // plausibleSpan indexes by index * samples.size() and relies on this layout.
                columns.add(new int[]{homeX + off[0] + s[0], homeZ + off[1] + s[1]});
            }
        }
        this.heights = Earth.survey(level, columns);
    }

    /** Judge the next spiral candidate, or wait. */
    Step step(class_3218 level, Pack pack) {
        return step(level, pack, null);
    }

    /** Same, but skips candidates claimed by another pack. */
    Step step(class_3218 level, Pack pack, Feud feud) {
        if (heights == null) return NOTHING;
        if (!heights.isDone()) return WAIT;
        if (heights.isCompletedExceptionally()) return NOTHING;
        // No site settles before the arrival is known.
        if (Earth.arrival(level) == null) return WAIT;
        int[][] ground = heights.join();
        int total = SiteFinder.SPIRAL_OFFSETS.size();
        // Implausible or claimed candidates are skipped within the same call. Only a full
        // evaluation or a wait ends the call early.
        while (tried < total) {
            int index = (start + tried) % total;
            int[] span = plausibleSpan(ground, index * samples.size());
            if (span != null) {
                int cx = homeX + SiteFinder.SPIRAL_OFFSETS.get(index)[0];
                int cz = homeZ + SiteFinder.SPIRAL_OFFSETS.get(index)[1];
                if (!SiteFinder.claimedByAnother(feud, pack, cx, cz, radius)) {
                    // tried is not advanced, so the same candidate is retried on the next call.
                    if (!SiteFinder.isFootprintLoaded(level, cx, cz, radius)) return WAIT;
                    // The terrain around the candidate, from below the lowest to above the highest
                    // ground, must be ready before it is evaluated.
                    int pad = radius + SiteFinder.SITE_SIDE_MARGIN;
                    // For example, ground from 60 to 70 requires y 40..95 to be ready.
                    if (!Earth.ready(level, cx - pad, span[0] - SiteFinder.SITE_DOWN, cz - pad,
                            cx + pad, span[1] + 1 + SiteFinder.SITE_UP, cz + pad)) return WAIT;
                    SiteFinder.Site site = SiteFinder.evaluateAutoCandidate(level, cx, cz, radius, facing);
                    if (site != null) {
                        pack.siteSearchOffset = 0;
                        return new Step(site, true);
                    }
                    tried++;
                    // The next search resumes after this failed candidate.
                    pack.siteSearchOffset = (index + 1) % total;
                    return WAIT;
                }
            }
            tried++;
        }
        // The whole spiral was tried without a site, so the next search starts from the beginning.
        pack.siteSearchOffset = 0;
        return NOTHING;
    }

    /**
     * Centre and core samples must lie within 8 blocks of each other; outer samples within 12 of
     * the centre. Returns {lowest, highest} ground of the candidate, or null to skip it outright.
     */
    private int[] plausibleSpan(int[][] ground, int first) {
        int centre = ground[first][0];
        int min = centre;
        int max = centre;
        int coreMin = centre;
        int coreMax = centre;
        // The first core entries are the centre plus the core samples, in the same order as the
        // sample list.
        int core = 1 + SiteFinder.coreSamples(0).length;
        for (int i = 0; i < samples.size(); i++) {
            int y = ground[first + i][0];
            // Reject the candidate when a sample's second height reaches its ground height.
            if (ground[first + i][1] >= y) return null;
            if (i < core) {
                coreMin = Math.min(coreMin, y);
                coreMax = Math.max(coreMax, y);
                // For example, a centre at 64 and a core sample at 73 give a spread of 9, so the
                // candidate is rejected.
                if (coreMax - coreMin > SiteFinder.MAX_CLIFF_SPREAD) return null;
            } else if (Math.abs(y - centre) > 12) {
                return null;
            }
            min = Math.min(min, y);
            max = Math.max(max, y);
        }
        return new int[]{min, max};
    }
}
