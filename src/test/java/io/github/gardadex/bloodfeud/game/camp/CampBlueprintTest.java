/*
 * These tests call the camp blueprint's pure functions with a fixed id, family, level and vassal
 * list, so every plan is reproducible. A plan is an ordered list of placements, each with a
 * relative spot, a material, a zone, a facing and a meta value, together with a map of zones for a
 * range of tiers; a ruin plan is the decayed form of the same layout. The index helper maps spots
 * to placements and fails if two placements share a spot. The support helper works out the
 * neighbour that a placement leans on from its material and facing. Tests cover tier layering,
 * build order, decay, skipping, vassal banners, anchors, and the chunk, standoff and ticket
 * arithmetic.
 */
package io.github.gardadex.bloodfeud.game.camp;

import static io.github.gardadex.bloodfeud.game.camp.CampBlueprint.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import io.github.gardadex.bloodfeud.feud.Family;
import io.github.gardadex.bloodfeud.feud.SettlementTier;
import io.github.gardadex.bloodfeud.game.camp.CampBlueprint.Anchors;
import io.github.gardadex.bloodfeud.game.camp.CampBlueprint.Material;
import io.github.gardadex.bloodfeud.game.camp.CampBlueprint.Placement;
import io.github.gardadex.bloodfeud.game.camp.CampBlueprint.Plan;
import io.github.gardadex.bloodfeud.game.camp.CampBlueprint.Spot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

class CampBlueprintTest {

    /**
     * The same fixed UUID in every call keeps the generated layout identical between calls.
     */
    private static final UUID ID = new UUID(7, 11);
    /**
     * Three vassal values. Their order is the order expected in the banner slots and in each
     * banner's meta.
     */
    private static final List<Integer> VASSALS = List.of(3, 14, 5);

    /**
     * From the tests below, the range covers tiers after from up to and including to: plan(2, 0,
     * 1) holds tier 1, while from equal to or greater than to gives no placements.
     */
    private static Plan plan(int facing, int from, int to) {
        return CampBlueprint.plan(ID, Family.BONES, 4, VASSALS, facing, from, to);
    }

    private static Plan ruin(int facing, int tier) {
        return CampBlueprint.ruinPlan(ID, Family.BONES, 4, VASSALS, facing, tier);
    }

    private static Spot at(Placement p) {
        return new Spot(p.rx(), p.ry(), p.rz());
    }

    private static Map<Spot, Placement> index(Plan plan) {
        Map<Spot, Placement> out = new HashMap<>();
        // put returns the previous placement at that spot, so a second placement on the same spot
        // fails the test.
        for (Placement p : plan.placements()) assertNull(out.put(at(p), p), "one step a spot: " + p);
        return out;
    }

    @Test
    void sameArgumentsGiveTheSamePlan() {
        for (int tier = 1; tier <= 4; tier++) {
            assertEquals(plan(1, 0, tier), plan(1, 0, tier));
            assertEquals(ruin(1, tier), ruin(1, tier));
        }
    }

    @Test
    void eachTierAddsItsOwnZonesWithinItsRadius() {
        for (int tier = 1; tier <= 4; tier++) {
            // Worked example for tier 2: below covers tier 1, added covers tier 2, and together
            // they must give the same set of placements as whole. For tier 1, below is plan(2, 0,
            // 0), which is empty.
            Plan below = plan(2, 0, tier - 1), added = plan(2, tier - 1, tier), whole = plan(2, 0, tier);
            List<Placement> joined = new ArrayList<>(below.placements());
            joined.addAll(added.placements());
            // Sets are compared, so only membership counts here, not order.
            assertEquals(Set.copyOf(whole.placements()), Set.copyOf(joined));
            assertTrue(Collections.disjoint(below.zones().keySet(), added.zones().keySet()));
            // The zone counts must add up, so no zone name is shared between tiers.
            assertEquals(whole.zones().keySet().size(), below.zones().size() + added.zones().size());
            int r = SettlementTier.byLevel(tier).radius;
            index(whole);
            for (Placement p : whole.placements()) {
                assertTrue(Math.abs(p.rx()) <= r && Math.abs(p.rz()) <= r, p.toString());
                // A foundation fills up to 13 more below it; the builder holds 20 below to 24 above.
                assertTrue(p.ry() - 13 >= -20 && p.ry() <= 24, p.toString());
            }
        }
        assertTrue(plan(0, 0, 1).zones().containsKey("camp_core"));
        assertTrue(plan(0, 3, 4).zones().containsKey("town_kings_hall"));
        // Equal bounds select no tier, and reversed bounds select none either.
        assertTrue(plan(0, 2, 2).placements().isEmpty());
        assertTrue(plan(0, 3, 1).placements().isEmpty());
    }

    /** The block a step leans on, or null when it stands by itself. */
    private static Spot support(Placement op) {
        // Materials that rest on the ground lean on the block below, and hanging ones on the block
        // above. Wall-mounted ones lean on the block behind their facing, so a NORTH-facing torch
        // leans on z + 1. Anything else stands alone and gets null.
        int x = op.rx(), y = op.ry(), z = op.rz();
        return switch (op.material()) {
            case TORCH, LANTERN, FAMILY_LIGHT, BANNER_STANDING, VASSAL_BANNER, CARPET, FAMILY_CANOPY, RUIN_OVERGROWTH ->
                new Spot(x, y - 1, z);
            case CHAIN, HANGING_LANTERN -> new Spot(x, y + 1, z);
            case WALL_TORCH, BANNER_WALL, LADDER -> switch (op.facing()) {
                case NORTH -> new Spot(x, y, z + 1);
                case EAST -> new Spot(x - 1, y, z);
                case SOUTH -> new Spot(x, y, z - 1);
                case WEST -> new Spot(x + 1, y, z);
            };
            default -> null;
        };
    }

    @Test
    void supportsComeBeforeWhatStandsOnThem() {
        for (Plan plan : List.of(plan(1, 0, 4), plan(3, 2, 4), ruin(1, 4))) {
            Map<Spot, Integer> placed = new HashMap<>();
            Map<String, Integer> zoneOf = new HashMap<>();
            List<Placement> ops = plan.placements();
            for (int i = 0; i < ops.size(); i++) {
                Placement op = ops.get(i);
                Spot s = support(op);
                if (s != null) {
                    assertTrue(placed.containsKey(s), "nothing to stand on: " + op);
                    assertEquals(op.zone(), ops.get(placed.get(s)).zone(), "leans across zones: " + op);
                }
                // AIR clears a spot rather than filling it, so it is not recorded as something
                // that can hold a later placement up.
                if (op.material() != AIR) placed.put(at(op), i);
                // Zones come one after another.
                Integer first = zoneOf.putIfAbsent(op.zone(), i);
                assertTrue(first == null || ops.get(i - 1).zone().equals(op.zone()), "zone split: " + op);
            }
        }
    }

    @Test
    void aRuinChangesOnlyWhatDecays() {
        // Materials that a ruin must never change.
        Set<Material> kept = EnumSet.of(FOUNDATION_COLUMN, BARREL, CHEST_CAMP, CHEST_OUTPOST, CHEST_STRONGHOLD,
            CHEST_TOWN, THRONE, FAMILY_PROP_A, FAMILY_PROP_B, WORK_PROP_A, WORK_PROP_B);
        // Materials that a changed spot may turn into.
        Set<Material> decayed = EnumSet.of(AIR, RUIN_FLOOR, RUIN_WALL, RUIN_WALL_ALT, RUIN_SLAB, CAMPFIRE_UNLIT,
            RUIN_OVERGROWTH, RUIN_WEB);
        for (int tier = 1; tier <= 4; tier++) {
            Map<Spot, Placement> intact = index(plan(0, 0, tier));
            Plan ruin = ruin(0, tier);
            // A ruin covers exactly the same spots as the intact plan; it only changes the
            // material at some of them.
            assertEquals(intact.keySet(), index(ruin).keySet());
            List<Placement> changed = new ArrayList<>();
            for (Placement r : ruin.placements()) {
                Placement was = intact.get(at(r));
                assertEquals(was.zone(), r.zone());
                if (r.material() != was.material()) {
                    changed.add(r);
                    assertFalse(kept.contains(was.material()), r.toString());
                    assertTrue(decayed.contains(r.material()), r.toString());
                }
            }
            Plan diff = CampBlueprint.ruinDiffPlan(ID, Family.BONES, 4, VASSALS, 0, tier);
            assertFalse(diff.placements().isEmpty());
            // The diff plan must be exactly the changed placements, in any order, and must not be
            // empty.
            assertEquals(Set.copyOf(changed), Set.copyOf(diff.placements()));
            // Whatever the ruin leaves counts as the settlement's own, intact or not.
            Map<Spot, Set<Material>> owned = CampBlueprint.ownedRuinedMaterials(ID, Family.BONES, 4, VASSALS, 0, tier,
                Set.of(), Set.of());
            for (Placement p : ruin.placements()) {
                if (p.material() != AIR) assertTrue(owned.get(at(p)).contains(p.material()), p.toString());
                // Ownership covers both the ruined material and the intact material at each spot.
                if (intact.get(at(p)).material() != AIR) assertTrue(owned.get(at(p)).contains(intact.get(at(p)).material()));
            }
        }
    }

    @Test
    void skippingDropsTheNamedZonesAndRingColumns() {
        Plan whole = plan(3, 0, 2);
        // The first ring placement chooses the column that gets skipped.
        Placement post = whole.placements().stream().filter(p -> p.zone().equals("camp_ring")).findFirst().orElseThrow();
        long col = CampBlueprint.colKey(post.rx(), post.rz());
        // Because && binds tighter than ||, this reads as: the whole outpost_hut_west zone, or any
        // zone ending in _ring at that column.
        Predicate<Placement> gone = p -> p.zone().equals("outpost_hut_west")
            || p.zone().endsWith("_ring") && p.rx() == post.rx() && p.rz() == post.rz();
        Plan kept = CampBlueprint.withoutSkipped(whole, Set.of("outpost_hut_west"), Set.of(col));
        // The list comparison also checks that skipping keeps the order of what remains.
        assertEquals(whole.placements().stream().filter(gone.negate()).toList(), kept.placements());
        assertFalse(kept.zones().containsKey("outpost_hut_west"));
        assertTrue(kept.zones().containsKey("camp_ring"));
        // A column skip spares the zones that aren't rings.
        assertFalse(CampBlueprint.isSkipped("camp_core", 0, 0, Set.of(), Set.of(CampBlueprint.colKey(0, 0))));

        Map<Spot, Set<Material>> owned = CampBlueprint.ownedMaterials(ID, Family.BONES, 4, VASSALS, 3, 2,
            Set.of("outpost_hut_west"), Set.of(col));
        Set<Spot> containers = CampBlueprint.containerPositions(ID, Family.BONES, 4, VASSALS, 3, 2,
            Set.of("outpost_hut_west"), Set.of(col));
        Set<Material> holders = EnumSet.of(BARREL, CHEST_CAMP, CHEST_OUTPOST, FAMILY_PROP_A, FAMILY_PROP_B);
        for (Placement p : whole.placements()) {
            if (p.material() == AIR) continue;
            assertEquals(!gone.test(p), owned.containsKey(at(p)), p.toString());
            // A spot counts as a container only when it is kept and its material is one of the
            // holders.
            assertEquals(!gone.test(p) && holders.contains(p.material()), containers.contains(at(p)), p.toString());
            if (p.material() == FOUNDATION_COLUMN && !gone.test(p)) {
                // A foundation column owns the 13 blocks below it but not the 14th.
                assertTrue(owned.containsKey(new Spot(p.rx(), p.ry() - 13, p.rz())));
                assertFalse(owned.containsKey(new Spot(p.rx(), p.ry() - 14, p.rz())));
            }
        }
    }

    @Test
    void vassalSlotsHoldTheirBannersInOrder() {
        List<Spot> slots = CampBlueprint.vassalBannerSpots(1);
        Map<Spot, Placement> town = index(plan(1, 0, 4));
        List<Placement> banners = CampBlueprint.bannerPlacements(ID, Family.BONES, 4, VASSALS, 1, SettlementTier.TOWN);
        // One vassal banner for each of the three vassal values.
        assertEquals(3, banners.stream().filter(b -> b.material() == VASSAL_BANNER).count());
        for (int i = 0; i < slots.size(); i++) {
            Spot s = slots.get(i);
            Placement banner = town.get(s);
            // Slots past the third have no vassal, so they must hold nothing or AIR.
            if (i >= VASSALS.size()) {
                assertTrue(banner == null || banner.material() == AIR, "an empty slot stays empty");
                continue;
            }
            assertEquals(VASSAL_BANNER, banner.material());
            assertEquals(VASSALS.get(i), banner.meta());
            assertEquals("town_kings_hall", banner.zone());
            assertTrue(banners.contains(banner));
            // Each vassal banner stands on a fence, and the fence stands on a pillar.
            assertEquals(FENCE, town.get(new Spot(s.rx(), s.ry() - 1, s.rz())).material());
            assertEquals(PILLAR, town.get(new Spot(s.rx(), s.ry() - 2, s.rz())).material());
        }
        // The camp tier already yields banners, while NONE yields none.
        assertFalse(CampBlueprint.bannerPlacements(ID, Family.BONES, 4, VASSALS, 1, SettlementTier.CAMP).isEmpty());
        assertTrue(CampBlueprint.bannerPlacements(ID, Family.BONES, 4, VASSALS, 1, SettlementTier.NONE).isEmpty());
    }

    @Test
    void anchorsStandClearInsideTheSettlement() {
        for (int tier = 1; tier <= 4; tier++) {
            SettlementTier t = SettlementTier.byLevel(tier);
            Map<Spot, Placement> ops = index(plan(2, 0, tier));
            Anchors a = CampBlueprint.spawnAnchors(2, t);
            assertFalse(a.guardSpots().isEmpty());
            assertFalse(a.patrolSpots().isEmpty());
            List<Spot> all = new ArrayList<>(a.guardSpots());
            all.addAll(a.patrolSpots());
            all.add(a.bossSpot());
            for (Spot s : all) {
                // Anchors lie strictly inside the radius, a step tighter than the placement bound,
                // and at height 0.
                assertTrue(Math.abs(s.rx()) < t.radius && Math.abs(s.rz()) < t.radius && s.ry() == 0, s.toString());
                Placement here = ops.get(s);
                assertTrue(here == null || here.material() == AIR, "anchor inside a block: " + s);
            }
        }
    }

    @Test
    void chunkViewStandoffAndTicketArithmetic() {
        // Worked example: each expected value is its argument floor-divided by 16, so -1 gives -1,
        // -17 gives -2, 15 gives 0 and 16 gives 1.
        assertArrayEquals(new int[]{-1, -2, 0, 1}, CampBlueprint.chunkBounds(-1, -17, 15, 16));
        // A footprint of radius 7 around 0, 0 spans -7 to 7, which covers chunks -1 to 0 on both
        // axes.
        assertArrayEquals(new int[]{-1, -1, 0, 0}, CampBlueprint.footprintChunkBounds(0, 0, 7));
        assertTrue(CampBlueprint.isFootprintTrackedByChunkView(0, 0, 7, 10, -10, 9));
        assertFalse(CampBlueprint.isFootprintTrackedByChunkView(0, 0, 7, 11, 0, 9));
        assertFalse(CampBlueprint.isFootprintTrackedByChunkView(0, 0, 7, 0, -12, 9));

        int standoff = CampBlueprint.standoffDistance(10, 20);
        // The standoff is at least the second argument and grows when either argument grows.
        assertTrue(standoff >= 20 && CampBlueprint.standoffDistance(11, 20) > standoff
            && CampBlueprint.standoffDistance(10, 21) > standoff);
        // The distance from 0, 0 to 3, -4 is exactly 5, and that does not count as outside. At
        // -4.01 the distance is just over 5, so it does.
        assertFalse(CampBlueprint.isOutsideStandoff(0, 0, 3, -4, 5));
        assertTrue(CampBlueprint.isOutsideStandoff(0, 0, 3, -4.01, 5));

        // The first two values match floor division by 16 of the coordinates, 8 to 0 and -8 to -1.
        // The next case shows a radius of 0 still expects 1 in the last slot.
        assertArrayEquals(new int[]{0, -1, 2}, CampBlueprint.ticketCoverage(8, -8, 20));
        assertArrayEquals(new int[]{-1, 0, 1}, CampBlueprint.ticketCoverage(-8, 8, 0));
        // Both expected values share a base of 36 and differ only in the part that depends on the
        // tier: 7 for NONE and 29 for TOWN.
        assertEquals(36 + 7, CampBlueprint.searchFootprintRadius(SettlementTier.NONE));
        assertEquals(36 + 29, CampBlueprint.searchFootprintRadius(SettlementTier.TOWN));
    }
}
