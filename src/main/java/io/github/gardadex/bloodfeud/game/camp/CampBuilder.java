/*
 * Drives the building, repairing and ruining of pack settlements, a budgeted number of block
 * placements per server tick. checkAutoBuilds chooses each pack's work: banner refreshes, crewed
 * BUILD and REPAIR works through startCrewedWork, other actions queued directly, and ruins of
 * abandoned sites. queueBuild, queueRuin and queueRepair filter a blueprint plan and register a
 * BuildJob in jobs. tick then serves the jobs in map order and hands crewed works to tickCrew,
 * which places through hired mobs when the site is seen and directly when it is not. Chunk tickets
 * in heldTickets, capped at MAX_CONCURRENT_AUTO, and Earth cube holds keep sites loaded, and they
 * are pruned at the start of each tick.
 */
package io.github.gardadex.bloodfeud.game.camp;

import io.github.gardadex.bloodfeud.BloodFeud;
import io.github.gardadex.bloodfeud.feud.Family;
import io.github.gardadex.bloodfeud.feud.Feud;
import io.github.gardadex.bloodfeud.feud.Pack;
import io.github.gardadex.bloodfeud.feud.SettlementTier;
import io.github.gardadex.bloodfeud.game.Earth;
import io.github.gardadex.bloodfeud.game.FeudData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.class_1263;
import net.minecraft.class_1267;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1547;
import net.minecraft.class_1576;
import net.minecraft.class_1590;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2498;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_3419;
import net.minecraft.class_3708;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4140;
import net.minecraft.class_4739;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8603;
import net.minecraft.class_9326;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class CampBuilder {
   /**
    * Per-tick cap on placements shared by all manual (non-automatic) jobs together. Manual jobs
    * also draw from stepBudget, so each one gets the smaller of what is left in the two.
    */
   private static final int OPS_PER_TICK = 250;
   /**
    * Per-tick placement budget for every job combined, loaded into stepBudget at the start of
    * tick. Crew steps, off-screen steps, deferred steps and skipped no-op steps all draw it down.
    */
   private static final int OFFSCREEN_OPS_PER_TICK = 400;
   /**
    * Most chunk tickets held at once across all packs. A pack without a ticket waits while
    * heldTickets is at this size, and holdSite records the wait so that rotateSlots can hand a
    * slot over.
    */
   private static final int MAX_CONCURRENT_AUTO = 2;
   /**
    * Lifetime of the offscreen chunk ticket in ticks. Held tickets are re-added every
    * TICKET_RENEW_INTERVAL_TICKS (80), well inside this 200, so a ticket that is still being
    * renewed does not lapse between renewals.
    */
   private static final int OFFSCREEN_TICKET_TTL_TICKS = 200;
   private static final long TICKET_RENEW_INTERVAL_TICKS = 80L;
   /**
    * Ticks a PREP or REBANNER ticket may stay held before maintainOffscreenTickets drops it,
    * counted from acquiredAtTick. It is also how long a crewed job may wait for its ground before
    * rotateSlots frees its slot. Earth dimensions get EARTH_PREP_TIMEOUT_TICKS instead.
    */
   private static final long PREP_TIMEOUT_TICKS = 400L;
   private static final long EARTH_PREP_TIMEOUT_TICKS = 1200L;
   /**
    * Cooldown written to siteRetryAt or holdRetryAt after a failed search, a timeout, a
    * player-built site or a failed crewed step. rotateSlots logs tick counts divided by 20 as
    * seconds, so 2400 ticks is two minutes.
    */
   private static final long RETRY_COOLDOWN_TICKS = 2400L;
   /**
    * An automatic non-crewed job that stays stalled this long without placing anything is dropped
    * from jobs, and its pack is put on cooldown.
    */
   private static final long STALL_TIMEOUT_TICKS = 600L;
   /**
    * Caps the non-Earth site search on one ticket in checkAutoBuilds: searchAttempts counts up,
    * and the pack backs off once searchAttempts + 1 reaches 5.
    */
   private static final int MAX_SEARCH_ATTEMPTS = 5;
   /**
    * Deepest a foundation column reaches below its placement. filterPlan also passes this depth
    * when deciding whether a zone sits over a ravine or fluid.
    */
   public static final int MAX_FOUNDATION_DEPTH = 14;
   /**
    * How long builderDied stalls a pack's works after a player kills its last builder. tickCrew
    * does no work until gameTime passes stalledUntil.
    */
   public static final long BUILDERS_RETURN_TICKS = 6000L;
   /**
    * Least gap between hire attempts for one crew, whether or not the attempt succeeds.
    */
   private static final long HIRE_INTERVAL_TICKS = 40L;
   /**
    * A crew starts hiring only this many ticks after its site's origin chunk became loaded
    * (crew.loadedSince).
    */
   private static final long SETTLE_TICKS = 40L;
   /**
    * Reach of a builder in blocks, measured from its eye to the block's centre or to a face point.
    * canReach compares squared distances against 25.
    */
   private static final double REACH = 5.0;
   /**
    * How long a builder may walk toward its vantage point before it is moved there directly and
    * the step is placed or left out.
    */
   private static final long PLACE_ANYWAY_TICKS = 100L;
   /**
    * A builder mob missing from the level for more than this many ticks is dropped from its crew
    * and from builderPack.
    */
   private static final long LOST_BUILDER_TICKS = 200L;
   private static final int FREE_SKIPS_PER_TICK = 512;
   /**
    * After this many failed hires in a row, the crew switches to unseen mode and places at the
    * full crew rate without mobs. A successful hire resets the count.
    */
   private static final int MAX_FAILED_HIRES = 5;
   /**
    * Once a crewed job has held its ticket this long, and another pack asked for a slot in the
    * last 40 ticks, rotateSlots makes the job give its slot up.
    */
   private static final long HOLD_TURN_TICKS = 1200L;
   // Chunk ticket that keeps a camp site loaded while nobody is near it.
   private static final class_3230<class_1923> OFFSCREEN_TICKET = class_3230.method_20628(
      "bloodfeud_camp", Comparator.comparingLong(class_1923::method_8324), OFFSCREEN_TICKET_TTL_TICKS
   );
   /**
    * Jobs by pack id. Insertion order is the order in which tick serves them, so earlier jobs get
    * first claim on stepBudget; rotateSlots re-inserts a job to move it to the back.
    */
   private final Map<UUID, CampBuilder.BuildJob> jobs = new LinkedHashMap<>();
   /**
    * Chunk tickets this class holds, one per pack id (or per abandoned site's pack id). Its size
    * is what MAX_CONCURRENT_AUTO limits.
    */
   private final Map<UUID, CampBuilder.HeldTicket> heldTickets = new LinkedHashMap<>();
   /**
    * Supplies builders for crews. While it is null, buildInView works in unseen mode and never
    * hires.
    */
   private CampBuilder.Hiring hiring;
   /**
    * Decides whether a crewed site is in view. tickCrew builds through mobs when it says yes and
    * places blocks directly when it says no.
    */
   private CampBuilder.Sight sight = CampBuilder::seenByPlayer;
   /**
    * Placements left for this tick. tick sets it to OFFSCREEN_OPS_PER_TICK, and every placement
    * path subtracts from it.
    */
   private int stepBudget;
   /**
    * Game tick before which holdSite refuses a ticket for a pack. It is set after a crewed step
    * throws, after a terrain-wait timeout, or after a pack hands over its turn.
    */
   private final Map<UUID, Long> holdRetryAt = new HashMap<>();
   // Far in the past, but not so far that gameTime - slotWantedAt overflows.
   private long slotWantedAt = Long.MIN_VALUE / 2;
   /**
    * Packs whose Earth cubes are kept loaded, with the dimension they were kept in, so that
    * sweepHolds can release them once that level is gone.
    */
   private final Map<UUID, class_5321<class_1937>> cubeHolds = new HashMap<>();
   /**
    * Per-pack crew state for crewed works. tickCrew creates an entry on demand and dismissCrew
    * removes it.
    */
   private final Map<UUID, CampBuilder.Crew> crews = new HashMap<>();
   /**
    * Builder mob id to pack id: the reverse index used by isBuilder, builderDied and leaveCrew.
    */
   private final Map<UUID, UUID> builderPack = new HashMap<>();
   /**
    * Earth site searches in progress for startCrewedWork. They are kept across calls because each
    * call advances a search by one step; the direct path in checkAutoBuilds keeps its search on
    * the HeldTicket instead.
    */
   private final Map<UUID, EarthSiteSearch> searches = new HashMap<>();
   /**
    * Tag put on hired mobs and removed by releaseCrew. The other tags record what outfitCrew or
    * placeInView changed, so that releaseCrew undoes only those changes.
    */
   public static final String TAG_BUILDER = "bloodfeud.builder";
   private static final String TAG_CREW_LOOT = "bloodfeud.crew_could_pick_up";
   private static final String TAG_CREW_FIREPROOF = "bloodfeud.crew_fireproof";
   /**
    * A builder drops a living player target farther than this many blocks away, unless the mob's
    * method_6065 result is that player.
    */
   private static final double BUILDER_CALM_RANGE = 8.0;
   private static final String TAG_BUILDER_HOLDS = "bloodfeud.builder_holds";

   public void setHiring(CampBuilder.Hiring hiring) {
      this.hiring = hiring;
   }

   public void setSight(CampBuilder.Sight sight) {
      this.sight = sight;
   }

   /**
    * Treats the site as seen when any player in this level, other than those excluded by
    * method_7325, is near enough to have the footprint in view. Earth dimensions use a
    * three-dimensional test with Earth's own watch range. Other dimensions ask whether the server
    * view distance around the player's chunk, or the player's own chunk tracking view, covers a
    * footprint chunk. A null server, player list or level counts as not seen.
    */
   public static boolean seenByPlayer(MinecraftServer server, class_3218 level, class_2338 origin, int radius) {
      if (server != null && server.method_3760() != null && level != null) {
         int viewDistance = server.method_3760().method_14568();
         boolean earth = Earth.is(level);
         // bounds holds the footprint's chunk rectangle as minX, minZ, maxX, maxZ, the order
         // indexed below and in isChunkBoundsTracked.
         int[] bounds = CampBlueprint.footprintChunkBounds(origin.method_10263(), origin.method_10260(), radius);

         for(class_3222 p : level.method_18456()) {
            if (!p.method_7325()) {
               class_1923 at = p.method_31476();
               if (earth) {
                  // Vertical check in chunk sections. The build spans origin y - 20 to y + 24, the
                  // same span keepCubes holds. For origin y 64 and v 1 the range is (44 >> 4) - 1
                  // = 1 up to (88 >> 4) + 1 = 6. Subtraction binds before the shift.
                  int v = Earth.watchVertical(level);
                  int cy = p.method_31478() >> 4;
                  if (cy >= (origin.method_10264() - 20 >> 4) - v && cy <= (origin.method_10264() + 24 >> 4) + v) {
                     int h = Earth.watchRadius(level, viewDistance);
                     // Distance from the player's chunk to the nearest chunk of the rectangle,
                     // zero on an axis where the player is inside it. Bounds x 10..12 with the
                     // player in chunk x 15 give dx 3.
                     long dx = Math.max(0, Math.max(bounds[0] - at.field_9181, at.field_9181 - bounds[2]));
                     long dz = Math.max(0, Math.max(bounds[1] - at.field_9180, at.field_9180 - bounds[3]));
                     // Comparing against h*h + h instead of h*h lets chunks just past radius h
                     // count, rounding the circle outward. With h 8 the limit is 72, so a diagonal
                     // offset of 6 and 6 (36 + 36 = 72) is still in view.
                     if (dx * dx + dz * dz <= (long)h * h + h) {
                        return true;
                     }
                  }
               } else {
                  if (CampBlueprint.isFootprintTrackedByChunkView(
                     origin.method_10263(), origin.method_10260(), radius, at.field_9181, at.field_9180, viewDistance
                  )) {
                     return true;
                  }

                  // The player's tracking view can cover chunks that the plain view-distance test
                  // misses, so both tests are checked.
                  class_8603 view = p.method_52372();
                  if (view != null && isChunkBoundsTracked(bounds, view)) {
                     return true;
                  }
               }
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Keeps the Earth cubes around a site loaded, once per pack: a pack already in cubeHolds is
    * left alone. The box reaches radius + 5 blocks beyond the origin on x and z, and from y - 20
    * to y + 24. The entry is put in before Earth.keep and taken out again if keep fails, so
    * cubeHolds lists only successful holds.
    */
   private void keepCubes(class_3218 level, UUID packId, class_2338 origin, int radius) {
      if (!this.cubeHolds.containsKey(packId) && Earth.canKeep(level)) {
         int reach = radius + 5;
         this.cubeHolds.put(packId, level.method_27983());
         if (Earth.keep(
            level,
            packId,
            origin.method_10263() - reach,
            origin.method_10264() - 20,
            origin.method_10260() - reach,
            origin.method_10263() + reach,
            origin.method_10264() + 24,
            origin.method_10260() + reach
         )) {
            BloodFeud.LOG
               .info(
                  "Blood Feud: keeping the Earth's cubes round {} {} {} loaded for a build",
                  new Object[]{origin.method_10263(), origin.method_10264(), origin.method_10260()}
               );
         } else {
            this.cubeHolds.remove(packId);
         }
      }
   }

   /**
    * Earth.release runs only when the pack had an entry. Releasing twice, or releasing a pack that
    * never held cubes, does nothing.
    */
   private void releaseCubes(MinecraftServer server, UUID packId) {
      if (this.cubeHolds.remove(packId) != null) {
         Earth.release(packId);
         BloodFeud.LOG.info("Blood Feud: let go of the Earth's cubes kept for a build");
      }
   }

   /**
    * Drops cube holds whose level no longer exists (or all of them when there is no server), and
    * holds whose pack has neither a job nor a ticket. The keys are copied first because
    * releaseCubes removes from cubeHolds while it is being iterated.
    */
   private void sweepHolds(MinecraftServer server) {
      if (!this.cubeHolds.isEmpty()) {
         for(UUID id : new ArrayList<>(this.cubeHolds.keySet())) {
            class_5321<class_1937> dimension = this.cubeHolds.get(id);
            boolean gone = server == null || server.method_3847(dimension) == null;
            if (gone) {
               this.releaseCubes(server, id);
            } else if (!this.jobs.containsKey(id) && !this.heldTickets.containsKey(id)) {
               this.releaseCubes(server, id);
            }
         }
      }
   }

   public boolean searching(UUID packId) {
      return this.searches.containsKey(packId);
   }

   public int cubeHolds() {
      return this.cubeHolds.size();
   }

   public boolean isBuilder(UUID mob) {
      return this.builderPack.containsKey(mob);
   }

   /**
    * Crew size for works up to toTier: the tier's cap (4 for an outpost, 5 for a stronghold, 6 for
    * a town, 3 otherwise), limited by the pack's grunts and never below 1. A stronghold pack with
    * 3 grunts gets 3; a null pack, or one with 0 grunts, gets 1.
    */
   public static int crewSize(Pack pack, int toTier) {
      int most;
      switch(SettlementTier.byLevel(toTier)) {
         case OUTPOST:
            most = 4;
            break;
         case STRONGHOLD:
            most = 5;
            break;
         case TOWN:
            most = 6;
            break;
         default:
            most = 3;
      }

      return Math.max(1, Math.min(most, pack == null ? 1 : pack.grunts));
   }

   /**
    * Placements per second for a crew: builders times blocks per minute, over 60. Builders below 0
    * count as 0 and a rate below 1 counts as 1. So 3 builders at 20 per minute give 1.0 per
    * second; buildInView divides this by 20 to get the per-tick share.
    */
   public static double crewRate(int builders, int blocksPerMinute) {
      return (double)Math.max(0, builders) * Math.max(1, blocksPerMinute) / 60.0;
   }

   /**
    * Forgets the mob as a builder in every case, then drops it from the crew only when it belonged
    * to this pack. Returns true only when a player killed it and no crew members remain (or there
    * is no crew). The works then stall for BUILDERS_RETURN_TICKS and remember the killer.
    */
   public boolean builderDied(Pack pack, UUID mob, UUID playerKiller, long gameTime) {
      UUID packId = this.builderPack.remove(mob);
      if (packId != null && pack != null && packId.equals(pack.id)) {
         CampBuilder.Crew crew = this.crews.get(packId);
         if (crew != null) {
            crew.mobs.remove(mob);
         }

         Pack.Works works = pack.works;
         if (works != null && playerKiller != null && (crew == null || crew.mobs.isEmpty())) {
            works.stalledUntil = gameTime + BUILDERS_RETURN_TICKS;
            works.wreckedBy = playerKiller;
            BloodFeud.LOG
               .info(
                  "Blood Feud: {}'s builders were killed; its {} stands {}% built until it sends more",
                  new Object[]{pack.title(), SettlementTier.byLevel(works.toTier).key, works.percent()}
               );
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public static int standoffDistance(int serverViewDistanceChunks, int settlementRadius) {
      return CampBlueprint.standoffDistance(serverViewDistanceChunks, settlementRadius);
   }

   public static boolean isOutsideStandoff(double targetX, double targetZ, double playerX, double playerZ, int standoff) {
      return CampBlueprint.isOutsideStandoff(targetX, targetZ, playerX, playerZ, standoff);
   }

   /**
    * Answers whether no player in the named dimension (compared as its identifier string) is
    * inside the standoff distance of x,z, or has a footprint chunk in view by the server view
    * distance or by its own tracking view. A missing server or dimension answers not clear, so
    * callers hold off; a missing player list answers clear. Players excluded by method_7325 are
    * ignored.
    */
   public static boolean isAreaClearOfPlayers(MinecraftServer server, String dimension, int x, int z, int radius) {
      if (server != null && dimension != null) {
         if (server.method_3760() == null) {
            return true;
         } else {
            int viewDistance = server.method_3760().method_14568();
            // A player inside the standoff blocks the build even when no footprint chunk is in
            // that player's view.
            int standoff = standoffDistance(viewDistance, radius);
            int[] bounds = CampBlueprint.footprintChunkBounds(x, z, radius);

            for(class_3222 p : server.method_3760().method_14571()) {
               if (!p.method_7325() && p.method_37908().method_27983().method_29177().toString().equals(dimension)) {
                  if (!isOutsideStandoff(x, z, p.method_23317(), p.method_23321(), standoff)) {
                     return false;
                  }

                  class_1923 playerChunk = p.method_31476();
                  if (CampBlueprint.isFootprintTrackedByChunkView(
                     x, z, radius, playerChunk.field_9181, playerChunk.field_9180, viewDistance
                  )) {
                     return false;
                  }

                  class_8603 view = p.method_52372();
                  if (view != null && isChunkBoundsTracked(bounds, view)) {
                     return false;
                  }
               }
            }

            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Tests every chunk in the inclusive rectangle minX..maxX by minZ..maxZ and stops at the first
    * tracked one, so the cost grows with the rectangle's area.
    */
   private static boolean isChunkBoundsTracked(int[] bounds, class_8603 view) {
      for(int cx = bounds[0]; cx <= bounds[2]; ++cx) {
         for(int cz = bounds[1]; cz <= bounds[3]; ++cz) {
            if (view.method_52356(cx, cz)) {
               return true;
            }
         }
      }

      return false;
   }

   public static int[] ticketCoverage(int cx, int cz, int footprintRadius) {
      return CampBlueprint.ticketCoverage(cx, cz, footprintRadius);
   }

   public static int searchFootprintRadius(int settlementRadius) {
      return CampBlueprint.searchFootprintRadius(settlementRadius);
   }

   public static int searchFootprintRadius(SettlementTier target) {
      return CampBlueprint.searchFootprintRadius(target);
   }

   public boolean isBuilding(UUID packId) {
      return this.jobs.containsKey(packId);
   }

   /**
    * True while anything waits on Earth terrain: an active crewed site search, or any PREP or
    * REBANNER ticket in an Earth dimension. checkAutoBuilds uses the per-ticket form so that such
    * packs make progress on unscheduled calls too.
    */
   public boolean isWaitingForCubes() {
      if (!this.searches.isEmpty()) {
         return true;
      } else {
         for(CampBuilder.HeldTicket ticket : this.heldTickets.values()) {
            if (isWaitingForCubes(ticket)) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * A null ticket is never waiting, and BUILD tickets never count.
    */
   private static boolean isWaitingForCubes(CampBuilder.HeldTicket ticket) {
      return ticket != null && ticket.purpose != CampBuilder.TicketPurpose.BUILD && Earth.is(ticket.dimension);
   }

   /**
    * Stops every automatic job together with its ticket and crew, clears all searches, and
    * releases every ticket except REBANNER ones; manual jobs keep running. Ticket ids are gathered
    * first because releaseTicket removes entries from heldTickets.
    */
   public void cancelAutomatic(MinecraftServer server) {
      Iterator<java.util.Map.Entry<UUID, CampBuilder.BuildJob>> it = this.jobs.entrySet().iterator();

      while(it.hasNext()) {
         CampBuilder.BuildJob job = it.next().getValue();
         if (job.automatic) {
            it.remove();
            this.releaseTicket(server, job.packId);
            this.dismissCrew(server, job.packId);
         }
      }

      this.searches.clear();
      List<UUID> toRelease = new ArrayList<>();

      for(java.util.Map.Entry<UUID, CampBuilder.HeldTicket> entry : this.heldTickets.entrySet()) {
         if (entry.getValue().purpose != CampBuilder.TicketPurpose.REBANNER) {
            toRelease.add(entry.getKey());
         }
      }

      for(UUID id : toRelease) {
         this.releaseTicket(server, id);
      }
   }

   /**
    * Empties all job, crew, builder, search and retry state, and releases every ticket and cube
    * hold. The builder mobs themselves are not looked up here, so their tags stay on them.
    */
   public void clearAll(MinecraftServer server) {
      this.jobs.clear();
      this.releaseAllTickets(server);
      this.crews.clear();
      this.builderPack.clear();
      this.searches.clear();
      this.holdRetryAt.clear();
   }

   /**
    * Forgets each crew member. With a server, it looks each mob up by id in one level after
    * another; the first level that holds it runs releaseCrew and method_35055 on it, and the
    * search for that mob stops there. Mobs found nowhere are only forgotten.
    */
   private void dismissCrew(MinecraftServer server, UUID packId) {
      CampBuilder.Crew crew = this.crews.remove(packId);
      if (crew != null) {
         for(UUID mob : crew.mobs.keySet()) {
            this.builderPack.remove(mob);
            if (server != null) {
               for(class_3218 level : server.method_3738()) {
                  if (level.method_14190(mob) instanceof class_1308 m) {
                     releaseCrew(m);
                     m.method_35055();
                     break;
                  }
               }
            }
         }
      }
   }

   /**
    * Prepares a hired mob. It sets the chance value of every equipment slot to 0 and turns
    * method_5952 off, recording with TAG_CREW_LOOT that method_5936 was true before. Sun-sensitive
    * mobs that lack it get an endless (-1 duration) field_5918 effect, tagged with
    * TAG_CREW_FIREPROOF. The tags let releaseCrew restore exactly what was changed.
    */
   public static void outfitCrew(class_1308 mob) {
      for(class_1304 slot : class_1304.values()) {
         mob.method_5946(slot, 0.0F);
      }

      if (mob.method_5936()) {
         mob.method_5780(TAG_CREW_LOOT);
      }

      mob.method_5952(false);
      if (sunSensitive(mob) && !mob.method_6059(class_1294.field_5918)) {
         mob.method_6092(new class_1293(class_1294.field_5918, -1, 0, false, false));
         mob.method_5780(TAG_CREW_FIREPROOF);
      }
   }

   /**
    * method_5738 removes a tag and reports whether it was there, so each change is undone only if
    * outfitCrew or placeInView made it. A mob that already had the effect before hiring keeps it.
    */
   public static void releaseCrew(class_1308 mob) {
      mob.method_5738(TAG_BUILDER);
      if (mob.method_5738(TAG_CREW_LOOT)) {
         mob.method_5952(true);
      }

      if (mob.method_5738(TAG_CREW_FIREPROOF)) {
         mob.method_6016(class_1294.field_5918);
      }

      if (mob.method_5738(TAG_BUILDER_HOLDS)) {
         mob.method_5673(class_1304.field_6173, class_1799.field_8037);
      }
   }

   /**
    * Returns false when method_5753 is true. Otherwise it returns true for class_1642 mobs other
    * than class_1576 and class_1590, and for class_1547 mobs.
    */
   public static boolean sunSensitive(class_1308 mob) {
      if (mob.method_5753()) {
         return false;
      } else if (mob instanceof class_1642) {
         return !(mob instanceof class_1576) && !(mob instanceof class_1590);
      } else {
         return mob instanceof class_1547;
      }
   }

   /**
    * Removes one mob from its crew and from the builder index, then undoes its outfit. It also
    * works on mobs that were never builders, because releaseCrew acts only on tags that are
    * present.
    */
   public void leaveCrew(class_1308 mob) {
      UUID packId = this.builderPack.remove(mob.method_5667());
      if (packId != null) {
         CampBuilder.Crew crew = this.crews.get(packId);
         if (crew != null) {
            crew.mobs.remove(mob.method_5667());
         }
      }

      releaseCrew(mob);
   }

   /**
    * Holds a chunk ticket for id covering the footprint and returns the HeldTicket. With the same
    * dimension, centre and radius, it only updates the purpose and re-adds the server ticket after
    * TICKET_RENEW_INTERVAL_TICKS. A changed location adds the new server ticket before dropping
    * the old one, so chunks the two share stay loaded throughout. The old ticket leaves the server
    * only when no other held ticket matches it.
    */
   private CampBuilder.HeldTicket acquireOrRenewTicket(
      MinecraftServer server,
      UUID id,
      class_3218 level,
      int targetX,
      int targetZ,
      int footprintRadius,
      int standoffRadius,
      long gameTime,
      CampBuilder.TicketPurpose purpose
   ) {
      // ticketCoverage returns the centre chunk x, the centre chunk z and the ticket radius, in
      // that order.
      int[] cov = ticketCoverage(targetX, targetZ, footprintRadius);
      class_1923 center = new class_1923(cov[0], cov[1]);
      int ticketRadius = cov[2];
      class_5321<class_1937> dim = level.method_27983();
      CampBuilder.HeldTicket existing = this.heldTickets.get(id);
      if (existing != null) {
         // Keeping the original HeldTicket keeps acquiredAtTick, so PREP timeouts and rotateSlots'
         // turn length count from the first acquisition even when the purpose changes.
         if (existing.dimension.equals(dim) && existing.center.equals(center) && existing.ticketRadius == ticketRadius) {
            existing.purpose = purpose;
            if (gameTime - existing.renewedAtTick >= TICKET_RENEW_INTERVAL_TICKS) {
               level.method_14178().method_17297(OFFSCREEN_TICKET, center, ticketRadius, center);
               existing.renewedAtTick = gameTime;
            }

            return existing;
         } else {
            level.method_14178().method_17297(OFFSCREEN_TICKET, center, ticketRadius, center);
            CampBuilder.HeldTicket updated = new CampBuilder.HeldTicket(dim, center, ticketRadius, targetX, targetZ, standoffRadius, gameTime, purpose);
            this.heldTickets.put(id, updated);
            // existing has already been replaced in heldTickets here, so the unused check doesn't
            // find it and sees only other entries.
            this.removeTicketFromServerIfUnused(server, existing);
            return updated;
         }
      } else {
         level.method_14178().method_17297(OFFSCREEN_TICKET, center, ticketRadius, center);
         CampBuilder.HeldTicket ticket = new CampBuilder.HeldTicket(dim, center, ticketRadius, targetX, targetZ, standoffRadius, gameTime, purpose);
         this.heldTickets.put(id, ticket);
         return ticket;
      }
   }

   /**
    * Releases the cube hold and then the ticket for id. The entry leaves heldTickets before the
    * server check, which removeTicketFromServerIfUnused relies on.
    */
   private void releaseTicket(MinecraftServer server, UUID id) {
      this.releaseCubes(server, id);
      CampBuilder.HeldTicket removed = this.heldTickets.remove(id);
      if (removed != null) {
         this.removeTicketFromServerIfUnused(server, removed);
      }
   }

   /**
    * Several packs can hold tickets with the same dimension, centre chunk and radius, and the
    * server removal uses those same values, so it is skipped while another held entry matches. The
    * caller must remove target from heldTickets first, or this always returns early. Nothing
    * happens without a server, or when the level is gone.
    */
   private void removeTicketFromServerIfUnused(MinecraftServer server, CampBuilder.HeldTicket target) {
      if (server != null && target != null) {
         for(CampBuilder.HeldTicket other : this.heldTickets.values()) {
            if (other.dimension.equals(target.dimension) && other.center.equals(target.center) && other.ticketRadius == target.ticketRadius) {
               return;
            }
         }

         class_3218 level = server.method_3847(target.dimension);
         if (level != null) {
            level.method_14178().method_17300(OFFSCREEN_TICKET, target.center, target.ticketRadius, target.center);
         }
      }
   }

   /**
    * The map is cleared before the server removals, so no sharing check is needed: every held
    * ticket goes.
    */
   private void releaseAllTickets(MinecraftServer server) {
      for(UUID id : new ArrayList<>(this.cubeHolds.keySet())) {
         this.releaseCubes(server, id);
      }

      if (!this.heldTickets.isEmpty()) {
         List<CampBuilder.HeldTicket> toRelease = new ArrayList<>(this.heldTickets.values());
         this.heldTickets.clear();
         if (server != null) {
            for(CampBuilder.HeldTicket t : toRelease) {
               class_3218 level = server.method_3847(t.dimension);
               if (level != null) {
                  level.method_14178().method_17300(OFFSCREEN_TICKET, t.center, t.ticketRadius, t.center);
               }
            }
         }
      }
   }

   /**
    * Linear scan of the feud's abandoned sites for one recorded under packId.
    */
   private static boolean hasAbandonedSite(Feud feud, UUID packId) {
      for(Feud.AbandonedSite site : feud.abandonedSites) {
         if (site.packId().equals(packId)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Releases tickets that no longer serve their purpose and renews the rest. The checks run in
    * order: a BUILD ticket with no job; a PREP ticket while camp building is off; a ticket whose
    * pack is gone and has no abandoned site; a REBANNER ticket no longer needed; an uncrewed
    * ticket with players near; and a PREP or REBANNER ticket past its timeout. BUILD tickets are
    * not renewed here; tick and holdSite renew them through acquireOrRenewTicket.
    */
   private void maintainOffscreenTickets(MinecraftServer server, FeudData data, long gameTime) {
      if (!this.heldTickets.isEmpty()) {
         Iterator<java.util.Map.Entry<UUID, CampBuilder.HeldTicket>> it = this.heldTickets.entrySet().iterator();

         while(it.hasNext()) {
            java.util.Map.Entry<UUID, CampBuilder.HeldTicket> entry = it.next();
            UUID id = entry.getKey();
            CampBuilder.HeldTicket ticket = entry.getValue();
            if (ticket.purpose == CampBuilder.TicketPurpose.BUILD) {
               if (!this.jobs.containsKey(id)) {
                  it.remove();
                  this.removeTicketFromServerIfUnused(server, ticket);
                  this.releaseCubes(server, id);
               }
            } else if (ticket.purpose == CampBuilder.TicketPurpose.PREP && !BloodFeud.config().buildCamps) {
               it.remove();
               this.removeTicketFromServerIfUnused(server, ticket);
               this.releaseCubes(server, id);
            } else {
               Pack pack = data.feud.pack(id);
               // A removed pack keeps its ticket while an abandoned site is recorded under its id,
               // because the third pass of checkAutoBuilds ruins those sites.
               boolean hasAbandoned = pack == null && hasAbandonedSite(data.feud, id);
               if (pack == null && !hasAbandoned) {
                  it.remove();
                  this.removeTicketFromServerIfUnused(server, ticket);
                  this.releaseCubes(server, id);
               } else if (ticket.purpose == CampBuilder.TicketPurpose.REBANNER && (pack == null || !pack.bannersDirty || this.jobs.containsKey(id))) {
                  it.remove();
                  this.removeTicketFromServerIfUnused(server, ticket);
                  this.releaseCubes(server, id);
               } else if (!ticket.crewed
                  && !isAreaClearOfPlayers(server, ticket.dimension.method_29177().toString(), ticket.targetX, ticket.targetZ, ticket.standoffRadius)) {
                  it.remove();
                  this.removeTicketFromServerIfUnused(server, ticket);
                  this.releaseCubes(server, id);
               } else {
                  long timeout = Earth.is(ticket.dimension) ? EARTH_PREP_TIMEOUT_TICKS : PREP_TIMEOUT_TICKS;
                  if (gameTime - ticket.acquiredAtTick >= timeout) {
                     it.remove();
                     this.removeTicketFromServerIfUnused(server, ticket);
                     this.releaseCubes(server, id);
                     // Only a timed-out PREP ticket puts the pack on cooldown. A timed-out
                     // REBANNER ticket is simply dropped and can be taken again on a later call.
                     if (ticket.purpose == CampBuilder.TicketPurpose.PREP && pack != null) {
                        pack.siteRetryAt = gameTime + RETRY_COOLDOWN_TICKS;
                     }
                  } else if (gameTime - ticket.renewedAtTick >= TICKET_RENEW_INTERVAL_TICKS) {
                     // The level can vanish between renewals; the ticket is then released instead
                     // of renewed.
                     class_3218 level = server.method_3847(ticket.dimension);
                     if (level == null) {
                        it.remove();
                        this.removeTicketFromServerIfUnused(server, ticket);
                        this.releaseCubes(server, id);
                     } else {
                        level.method_14178().method_17297(OFFSCREEN_TICKET, ticket.center, ticket.ticketRadius, ticket.center);
                        ticket.renewedAtTick = gameTime;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Makes three passes over the feud. First, packs with dirty banners get rebanner once their
    * built site is loaded and no player is near. Second, each pack without a job gets its
    * automatic action: NONE lets go, BUILD and REPAIR go to startCrewedWork, and other actions are
    * searched for and queued directly. Third, abandoned sites are ruined. Calls with scheduled
    * false touch only packs still waiting on Earth terrain or on an active search, so those packs
    * advance on every call.
    */
   public void checkAutoBuilds(MinecraftServer server, FeudData data, long gameTime, boolean scheduled) {
      Feud feud = data.feud;
      // isWaitingForCubes stays true while searches is non-empty, so searches for packs that no
      // longer exist are dropped before anything else.
      this.searches.keySet().removeIf(id -> feud.pack(id) == null);
      boolean dirtiedData = false;

      for(Pack pack : feud.packs.values()) {
         // Only sites that are already built get rebannered, and a pack is skipped while it has a
         // job.
         if (pack.bannersDirty && pack.siteSet && pack.builtTier > 0 && !this.jobs.containsKey(pack.id) && (scheduled || isWaitingForCubes(this.heldTickets.get(pack.id)))) {
            SettlementTier built = SettlementTier.byLevel(pack.builtTier);
            if (!isAreaClearOfPlayers(server, pack.dimension, pack.siteX, pack.siteZ, built.radius)) {
               this.releaseTicket(server, pack.id);
            } else {
               class_3218 level = resolveBuildLevel(server, pack.dimension);
               if (level == null) {
                  this.releaseTicket(server, pack.id);
               } else if (SiteFinder.isSiteReady(level, new class_2338(pack.siteX, pack.siteY, pack.siteZ), built.radius)) {
                  // bannersDirty stays set when rebanner returns false, so the next call tries
                  // again.
                  if (this.rebanner(level, feud, pack)) {
                     pack.bannersDirty = false;
                     dirtiedData = true;
                  }

                  this.releaseTicket(server, pack.id);
               } else if (!this.heldTickets.containsKey(pack.id) && this.heldTickets.size() < MAX_CONCURRENT_AUTO) {
                  this.acquireOrRenewTicket(server, pack.id, level, pack.siteX, pack.siteZ, built.radius, built.radius, gameTime, CampBuilder.TicketPurpose.REBANNER);
               }
            }
         }
      }

      if (dirtiedData) {
         data.changed();
      }

      if (!BloodFeud.config().buildCamps) {
         return;
      }

      for(Pack pack : feud.packs.values()) {
         // Packs that are still settling are skipped until they have a site or works.
         if (!this.jobs.containsKey(pack.id) && (!pack.settling || pack.siteSet || pack.works != null)) {
            CampBuilder.HeldTicket existingTicket = this.heldTickets.get(pack.id);
            // A REBANNER ticket must finish first; the pack gets its build turn after
            // maintainOffscreenTickets or the first pass releases that ticket.
            if (existingTicket == null || existingTicket.purpose != CampBuilder.TicketPurpose.REBANNER) {
               if (scheduled || isWaitingForCubes(existingTicket) || this.searches.containsKey(pack.id)) {
                  Pack.AutoBuildAction action = autoActionFor(pack);
                  // Any action other than BUILD or REPAIR ends a crewed Earth search and abandons
                  // unfinished crewed works, keeping the tier that abandonWorks allows.
                  if (action != Pack.AutoBuildAction.BUILD && action != Pack.AutoBuildAction.REPAIR) {
                     this.searches.remove(pack.id);
                     if (pack.works != null) {
                        abandonWorks(pack);
                        data.changed();
                     }
                  }

                  if (action == Pack.AutoBuildAction.NONE) {
                     if (existingTicket != null) {
                        this.releaseTicket(server, pack.id);
                     }
                  } else if (action != Pack.AutoBuildAction.BUILD && action != Pack.AutoBuildAction.REPAIR) {
                     if (scheduled || isWaitingForCubes(existingTicket)) {
                        if (pack.siteRetryAt > gameTime) {
                           if (existingTicket != null) {
                              this.releaseTicket(server, pack.id);
                           }
                        } else {
                           SettlementTier target = pack.tier == null ? SettlementTier.CAMP : pack.tier;
                           // A ruin of something already built is checked at its built tier;
                           // otherwise the check uses the larger of the built and target tiers.
                           int checkTier = action == Pack.AutoBuildAction.RUIN && pack.builtTier > 0
                              ? pack.builtTier
                              : Math.max(pack.builtTier, target.level);
                           SettlementTier checkTierEnum = SettlementTier.byLevel(checkTier);
                           int radius = checkTierEnum.radius;
                           int gateX = pack.campX();
                           int gateZ = pack.campZ();
                           // Before a site exists, the gate covers the whole search footprint,
                           // because the site could land anywhere inside it.
                           int gateRadius = pack.siteSet ? radius : searchFootprintRadius(checkTierEnum);
                           if (!isAreaClearOfPlayers(server, pack.dimension, gateX, gateZ, gateRadius)) {
                              this.releaseTicket(server, pack.id);
                           } else {
                              class_3218 level = resolveBuildLevel(server, pack.dimension);
                              if (level == null) {
                                 this.releaseTicket(server, pack.id);
                              } else {
                                 if (!pack.siteSet) {
                                    // The search waits until its footprint is loaded. A PREP
                                    // ticket loads it if a slot is free, and the pack is tried
                                    // again on a later call.
                                    if (!SiteFinder.isFootprintLoaded(level, pack.homeX, pack.homeZ, gateRadius)) {
                                       if (existingTicket == null && this.heldTickets.size() < MAX_CONCURRENT_AUTO) {
                                          this.acquireOrRenewTicket(
                                             server,
                                             pack.id,
                                             level,
                                             pack.homeX,
                                             pack.homeZ,
                                             gateRadius,
                                             gateRadius,
                                             gameTime,
                                             CampBuilder.TicketPurpose.PREP
                                          );
                                       }
                                       continue;
                                    }

                                    // A loaded footprint is not enough: the search needs its own
                                    // ticket, so the pack waits while others hold every slot.
                                    if (existingTicket == null && this.heldTickets.size() >= MAX_CONCURRENT_AUTO) {
                                       continue;
                                    }

                                    boolean earth = Earth.is(level);
                                    SiteFinder.Site site;
                                    // On Earth, the search runs one step per call and is stored on
                                    // the ticket, which is created here if needed to give the
                                    // search a place to live. Other dimensions search in a single
                                    // call.
                                    if (earth) {
                                       if (existingTicket == null) {
                                          existingTicket = this.acquireOrRenewTicket(
                                             server,
                                             pack.id,
                                             level,
                                             pack.homeX,
                                             pack.homeZ,
                                             gateRadius,
                                             gateRadius,
                                             gameTime,
                                             CampBuilder.TicketPurpose.PREP
                                          );
                                       }

                                       if (existingTicket.earthSearch == null) {
                                          existingTicket.earthSearch = new EarthSiteSearch(
                                             level, pack, Math.max(SettlementTier.CAMP.radius, target.radius)
                                          );
                                       }

                                       EarthSiteSearch.Step step = existingTicket.earthSearch.step(level, pack, feud);
                                       if (!step.done()) {
                                          continue;
                                       }

                                       site = step.site();
                                    } else {
                                       site = SiteFinder.findAutoSite(level, pack, target, feud);
                                    }

                                    if (site == null) {
                                       // Earth searches, searches without a ticket, and a fifth
                                       // failure give up with the cooldown. Otherwise the attempt
                                       // count rises and the next call searches again. With
                                       // attempts at 4, 4 + 1 reaches 5 and the pack backs off.
                                       if (earth || existingTicket == null || existingTicket.searchAttempts + 1 >= MAX_SEARCH_ATTEMPTS) {
                                          this.releaseTicket(server, pack.id);
                                          pack.siteRetryAt = gameTime + RETRY_COOLDOWN_TICKS;
                                          continue;
                                       }

                                       ++existingTicket.searchAttempts;
                                       continue;
                                    }

                                    // The found site is checked again at its own origin with the
                                    // real tier radius, because it may lie nearer to players than
                                    // the pack's gate point.
                                    if (!isAreaClearOfPlayers(server, pack.dimension, site.origin().method_10263(), site.origin().method_10260(), radius)) {
                                       this.releaseTicket(server, pack.id);
                                       continue;
                                    }

                                    pack.siteSet = true;
                                    pack.siteX = site.origin().method_10263();
                                    pack.siteY = site.origin().method_10264();
                                    pack.siteZ = site.origin().method_10260();
                                    pack.siteFacing = site.facing();
                                    pack.buildStarted = false;
                                    pack.skippedZones.clear();
                                    pack.skippedColumns.clear();
                                    data.changed();
                                    // The site is saved even while its ground isn't ready. The
                                    // next call takes the siteSet branch and waits there.
                                    if (SiteFinder.isWaitingForGround(level, site.origin(), radius)) {
                                       continue;
                                    }
                                 } else {
                                    // An existing site must be fully ready. Otherwise a PREP
                                    // ticket is taken (slot allowing) and the pack waits.
                                    if (!SiteFinder.isSiteReady(level, new class_2338(pack.siteX, pack.siteY, pack.siteZ), radius)) {
                                       if (existingTicket == null && this.heldTickets.size() < MAX_CONCURRENT_AUTO) {
                                          this.acquireOrRenewTicket(server, pack.id, level, pack.siteX, pack.siteZ, radius, radius, gameTime, CampBuilder.TicketPurpose.PREP);
                                       }
                                       continue;
                                    }

                                    if (existingTicket == null && this.heldTickets.size() >= MAX_CONCURRENT_AUTO) {
                                       continue;
                                    }

                                    // A site where nothing has been built or started is given up,
                                    // with a cooldown, when a player has built inside it, so that
                                    // a fresh site is chosen next time.
                                    if (pack.builtTier == 0 && !pack.buildStarted) {
                                       class_2338 origin = new class_2338(pack.siteX, pack.siteY, pack.siteZ);
                                       if (SiteFinder.hasPlayerBuild(level, origin, radius, Set.of(), Set.of())) {
                                          this.releaseTicket(server, pack.id);
                                          pack.siteRetryAt = gameTime + RETRY_COOLDOWN_TICKS;
                                          pack.siteSet = false;
                                          pack.skippedZones.clear();
                                          pack.skippedColumns.clear();
                                          data.changed();
                                          continue;
                                       }
                                    }
                                 }

                                 CampBuilder.QueueResult result;
                                 // Each action picks its tiers. BUILD goes from the built tier to
                                 // the target; RUIN uses the built tier when there is one; REPAIR
                                 // works up to the larger of the two.
                                 switch(action) {
                                    case BUILD:
                                       result = this.queueBuild(level, feud, pack, pack.builtTier, target.level, true, gameTime, null);
                                       break;
                                    case RUIN:
                                       result = this.queueRuin(level, feud, pack, pack.builtTier > 0 ? pack.builtTier : target.level, true, gameTime, null);
                                       break;
                                    case REPAIR:
                                       result = this.queueRepair(level, feud, pack, Math.max(pack.builtTier, target.level), true, gameTime, null);
                                       break;
                                    case NONE:
                                       result = new CampBuilder.QueueResult(false, List.of(), 0);
                                       break;
                                    default:
                                       throw new MatchException(null, null);
                                 }

                                 // A queued job switches the ticket to BUILD at the site. Skipped
                                 // zones or columns were added to the pack, so the data is saved.
                                 if (result.queued()) {
                                    this.acquireOrRenewTicket(server, pack.id, level, pack.siteX, pack.siteZ, radius, radius, gameTime, CampBuilder.TicketPurpose.BUILD);
                                    if (!result.skippedZones().isEmpty() || result.skippedRingColumns() > 0) {
                                       data.changed();
                                    }
                                 } else {
                                    this.releaseTicket(server, pack.id);
                                    pack.siteRetryAt = gameTime + RETRY_COOLDOWN_TICKS;
                                    if (pack.builtTier == 0 && !pack.buildStarted) {
                                       pack.siteSet = false;
                                       pack.skippedZones.clear();
                                       pack.skippedColumns.clear();
                                       data.changed();
                                    }
                                 }
                              }
                           }
                        }
                     }
                  } else if (scheduled || this.searches.containsKey(pack.id) || isWaitingForCubes(existingTicket)) {
                     // The cooldown holds back only new crewed work; a pack with works in progress
                     // resumes at once.
                     if (pack.siteRetryAt > gameTime && pack.works == null) {
                        continue;
                     }

                     this.startCrewedWork(server, data, pack, action, gameTime);
                  }
               }
            }
         }
      }

      // Iterates over a copy because a finished abandoned site is removed from the feud's list
      // inside the loop.
      for(Feud.AbandonedSite site : new ArrayList<>(feud.abandonedSites)) {
         if (!this.jobs.containsKey(site.packId()) && (scheduled || isWaitingForCubes(this.heldTickets.get(site.packId())))) {
            SettlementTier built = SettlementTier.byLevel(site.builtTier());
            CampBuilder.HeldTicket existingTicket = this.heldTickets.get(site.packId());
            if (!isAreaClearOfPlayers(server, site.dimension(), site.siteX(), site.siteZ(), built.radius)) {
               this.releaseTicket(server, site.packId());
            } else {
               class_3218 level = resolveBuildLevel(server, site.dimension());
               if (level == null) {
                  this.releaseTicket(server, site.packId());
               } else if (!SiteFinder.isSiteReady(level, new class_2338(site.siteX(), site.siteY(), site.siteZ()), built.radius)) {
                  if (existingTicket == null && this.heldTickets.size() < MAX_CONCURRENT_AUTO) {
                     this.acquireOrRenewTicket(server, site.packId(), level, site.siteX(), site.siteZ(), built.radius, built.radius, gameTime, CampBuilder.TicketPurpose.PREP);
                  }
               } else if (existingTicket != null || this.heldTickets.size() < MAX_CONCURRENT_AUTO) {
                  CampBlueprint.Plan diff = CampBlueprint.ruinDiffPlan(
                     site.packId(), site.family(), site.color(), site.vassalColors(), site.siteFacing(), site.builtTier()
                  );
                  diff = CampBlueprint.withoutSkipped(diff, site.skippedZones(), site.skippedColumns());
                  // A site with recorded placements is matched exactly against those records. One
                  // without records falls back to blueprint-derived ownership, with its containers
                  // computed separately.
                  Map<Long, String> sitePlaced = site.placed().isEmpty() ? null : new HashMap<>(site.placed());
                  Set<CampBlueprint.Spot> ownedPositions = sitePlaced != null
                     ? new SiteFinder.Owned(sitePlaced)
                     : new SiteFinder.Owned(
                        CampBlueprint.ownedMaterials(
                           site.packId(), site.family(), site.color(), site.vassalColors(), site.siteFacing(), site.builtTier(), site.skippedZones(), site.skippedColumns()
                        ),
                        site.family()
                     );
                  Set<CampBlueprint.Spot> ownedContainers = sitePlaced != null
                     ? ownedPositions
                     : CampBlueprint.containerPositions(
                        site.packId(), site.family(), site.color(), site.vassalColors(), site.siteFacing(), site.builtTier(), site.skippedZones(), site.skippedColumns()
                     );
                  class_2338 origin = new class_2338(site.siteX(), site.siteY(), site.siteZ());
                  // No abyss set is passed, so this ruin never skips zones over ravines; zones
                  // blocked by player blocks are still left out.
                  CampBuilder.FilterResult filtered = filterPlan(level, origin, diff, null, ownedPositions, ownedContainers);
                  // When nothing is left to change, the ruin is done: the ticket goes and the site
                  // leaves the feud's list.
                  if (filtered.ops().isEmpty()) {
                     this.releaseTicket(server, site.packId());
                     if (feud.abandonedSites.removeIf(s -> s.packId().equals(site.packId()))) {
                        data.changed();
                     }
                  } else {
                     CampBuilder.BuildJob job = new CampBuilder.BuildJob(
                        site.packId(), level.method_27983(), origin, site.siteFacing(), site.family(), site.color(), "", site.builtTier(), site.builtTier(), CampBuilder.Mode.ABANDONED_RUIN, true, true, filtered.ops(), ownedPositions, ownedContainers, site.vassalColors(), site.skippedZones(), site.skippedColumns(), gameTime, null
                     );
                     // placedSink is a new HashMap copied from the site's map, so placements
                     // update the copy and not the stored site.
                     job.placedSink = sitePlaced;
                     this.jobs.put(site.packId(), job);
                     this.acquireOrRenewTicket(server, site.packId(), level, site.siteX(), site.siteZ(), built.radius, built.radius, gameTime, CampBuilder.TicketPurpose.BUILD);
                  }
               }
            }
         }
      }
   }

   /**
    * Starts or resumes crewed works for a BUILD or REPAIR action. Without a site, it first
    * searches once the home footprint is loaded, stepwise on Earth through searches. With saved
    * works, it resumes them if they still fit the action and the built tier. Otherwise it loads
    * the site, refuses a fresh site that a player has built on, and queues a new job through
    * queueRepair or queueBuild.
    */
   private void startCrewedWork(MinecraftServer server, FeudData data, Pack pack, Pack.AutoBuildAction action, long gameTime) {
      Feud feud = data.feud;
      class_3218 level = resolveBuildLevel(server, pack.dimension);
      if (level != null) {
         SettlementTier target = pack.tier == null ? SettlementTier.CAMP : pack.tier;
         int toTier = Math.max(pack.builtTier, target.level);
         int radius = SettlementTier.byLevel(toTier).radius;
         if (!pack.siteSet) {
            // Works belong to a site, so a pack without a site has none.
            pack.works = null;
            int searchRadius = searchFootprintRadius(target);
            if (!SiteFinder.isFootprintLoaded(level, pack.homeX, pack.homeZ, searchRadius)) {
               this.searches.remove(pack.id);
               // With cubes false, only the chunk ticket holds the home while the search waits for
               // it.
               boolean held = this.holdSite(server, level, pack.id, new class_2338(pack.homeX, 0, pack.homeZ), searchRadius, gameTime, CampBuilder.TicketPurpose.PREP, false);
               BloodFeud.LOG.debug("Blood Feud: {}'s home isn't loaded for its site search; {}", pack.title(), held ? "holding it" : "waiting for a slot");
               return;
            }

            SiteFinder.Site site;
            if (Earth.is(level)) {
               // The search survives across calls in searches. Each call runs one step and returns
               // until the search is done.
               EarthSiteSearch search = this.searches.computeIfAbsent(
                  pack.id, k -> new EarthSiteSearch(level, pack, Math.max(SettlementTier.CAMP.radius, target.radius))
               );
               EarthSiteSearch.Step step = search.step(level, pack, feud);
               if (!step.done()) {
                  return;
               }

               this.searches.remove(pack.id);
               site = step.site();
            } else {
               site = SiteFinder.findAutoSite(level, pack, target, feud);
            }

            if (site == null) {
               BloodFeud.LOG
                  .debug(
                     "Blood Feud: {} found no site near its home this time (next from candidate {})",
                     pack.title(),
                     pack.siteSearchOffset
                  );
               this.releaseTicket(server, pack.id);
               pack.siteRetryAt = gameTime + RETRY_COOLDOWN_TICKS;
               return;
            }

            pack.siteSet = true;
            pack.siteX = site.origin().method_10263();
            pack.siteY = site.origin().method_10264();
            pack.siteZ = site.origin().method_10260();
            pack.siteFacing = site.facing();
            pack.buildStarted = false;
            pack.skippedZones.clear();
            pack.skippedColumns.clear();
            data.changed();
            BloodFeud.LOG
               .info(
                  "Blood Feud: {} chose a site for its {} at {} {} {} in {}",
                  new Object[]{
                     pack.title(),
                     SettlementTier.byLevel(toTier).key,
                     pack.siteX,
                     pack.siteY,
                     pack.siteZ,
                     pack.dimension
                  }
               );
         }

         class_2338 origin = new class_2338(pack.siteX, pack.siteY, pack.siteZ);
         if (pack.works != null) {
            Pack.Works w = pack.works;
            // Saved works fit when their repair flag matches the action and they start from the
            // current built tier, where repairs count tier 0 as 1. Repair works from tier 1 with
            // builtTier 0 fit under REPAIR; under BUILD they don't, and are abandoned.
            boolean fits = w.repair == (action == Pack.AutoBuildAction.REPAIR) && w.fromTier == (w.repair ? Math.max(1, pack.builtTier) : pack.builtTier);
            if (fits) {
               this.resumeWorks(level, feud, pack, gameTime);
               return;
            }

            abandonWorks(pack);
            data.changed();
         }

         // With the site already loaded, the pack goes ahead without holding it yet. Otherwise it
         // must win a slot and have its ground ready.
         if (!SiteFinder.isSiteLoaded(level, origin, radius)
            && (
               !this.holdSite(server, level, pack.id, origin, radius, gameTime, CampBuilder.TicketPurpose.PREP, true)
                  || !SiteFinder.isSiteReady(level, origin, radius)
            )) {
            return;
         }

         if (pack.builtTier == 0 && !pack.buildStarted && SiteFinder.hasPlayerBuild(level, origin, radius, Set.of(), Set.of())) {
            this.releaseTicket(server, pack.id);
            pack.siteRetryAt = gameTime + RETRY_COOLDOWN_TICKS;
            pack.siteSet = false;
            pack.skippedZones.clear();
            pack.skippedColumns.clear();
            data.changed();
            return;
         }

         // Both queue methods register the job and its works themselves through crewUp, so only
         // the save is needed here.
         CampBuilder.QueueResult res = action == Pack.AutoBuildAction.REPAIR
            ? this.queueRepair(level, feud, pack, toTier, true, gameTime, null)
            : this.queueBuild(level, feud, pack, pack.builtTier, target.level, true, gameTime, null);
         if (res.queued()) {
            data.changed();
            return;
         }

         // A failure backs off for RETRY_COOLDOWN_TICKS and forgets a site where nothing was
         // started.
         this.releaseTicket(server, pack.id);
         pack.siteRetryAt = gameTime + RETRY_COOLDOWN_TICKS;
         if (pack.builtTier == 0 && !pack.buildStarted) {
            pack.siteSet = false;
            pack.skippedZones.clear();
            pack.skippedColumns.clear();
            data.changed();
         }
      }
   }

   /**
    * Drops unfinished works. If any block was placed and the works were an upgrade or a repair,
    * the pack is credited with the works' target tier and marked not ruined. An interrupted first
    * build from tier 0 leaves builtTier as it was.
    */
   public static void abandonWorks(Pack pack) {
      Pack.Works w = pack.works;
      if (w != null) {
         pack.works = null;
         if (w.placedCount > 0 && (w.fromTier > 0 || w.repair)) {
            pack.builtTier = Math.max(pack.builtTier, w.toTier);
            pack.builtRuined = false;
         }
      }
   }

   /**
    * Chooses how a job tells its own blocks from players'. A pack with a built tier but no
    * recorded placements uses blueprint positions and containers, built lazily by the suppliers,
    * and records nothing. Otherwise the exact recorded map serves as both sets and as the sink
    * that new placements are written to.
    */
   private static Ownership ownership(
      Pack pack, Supplier<Map<CampBlueprint.Spot, Set<CampBlueprint.Material>>> blueprint, Supplier<Set<CampBlueprint.Spot>> blueprintContainers
   ) {
      if (pack.placed.isEmpty() && pack.builtTier != 0) {
         return new Ownership(new SiteFinder.Owned(blueprint.get(), pack.family), blueprintContainers.get(), null);
      } else {
         SiteFinder.Owned exact = new SiteFinder.Owned(pack.placed);
         return new Ownership(exact, exact, pack.placed);
      }
   }

   /**
    * Creates the pack's Works for a new automatic job and links it from both sides. tick compares
    * pack.works with job.works by identity to notice when the works were replaced or cleared.
    */
   private static void crewUp(CampBuilder.BuildJob job, Pack pack, long gameTime) {
      Pack.Works w = new Pack.Works(job.mode == CampBuilder.Mode.REPAIR, job.fromTier, job.toTier, job.packColor, job.vassalColors, job.blockedZones, job.blockedCols);
      w.total = job.ops.size();
      pack.works = w;
      job.works = w;
      BloodFeud.LOG
         .info(
            "Blood Feud: {} began {} its {} at {} {} {} ({} steps)",
            new Object[]{
               pack.title(),
               w.repair ? "rebuilding" : "building",
               SettlementTier.byLevel(w.toTier).key,
               job.origin.method_10263(),
               job.origin.method_10264(),
               job.origin.method_10260(),
               w.total
            }
         );
   }

   /**
    * Rebuilds the step list of saved works from their stored settings, with the same plan, skip
    * sets and crewOrder, so that a saved done index points at the same step again. Both the pack's
    * skipped areas and the works' own blocked ones are removed.
    */
   static List<CampBlueprint.Placement> worksSteps(Pack pack, Pack.Works w) {
      CampBlueprint.Plan plan = w.repair
         ? CampBlueprint.repairPlan(pack.id, pack.family, w.color, w.vassalColors, pack.siteFacing, w.fromTier, w.toTier)
         : CampBlueprint.plan(pack.id, pack.family, w.color, w.vassalColors, pack.siteFacing, w.fromTier, w.toTier);
      plan = CampBlueprint.withoutSkipped(plan, pack.skippedZones, pack.skippedColumns);
      plan = CampBlueprint.withoutSkipped(plan, w.skipZones, w.skipColumns);
      return crewOrder(plan.placements());
   }

   /**
    * Puts all AIR steps first, from the top layer down and then by x and z; all other steps keep
    * their order after them. Clears at ry 3, 1 and 2 come out as 3, 2, 1. The result is
    * unmodifiable.
    */
   public static List<CampBlueprint.Placement> crewOrder(List<CampBlueprint.Placement> ops) {
      List<CampBlueprint.Placement> clear = new ArrayList<>();
      List<CampBlueprint.Placement> rest = new ArrayList<>(ops.size());

      for(CampBlueprint.Placement op : ops) {
         (op.material() == CampBlueprint.Material.AIR ? clear : rest).add(op);
      }

      clear.sort(
         Comparator.comparingInt(CampBlueprint.Placement::ry)
            .reversed()
            .thenComparingInt(CampBlueprint.Placement::rx)
            .thenComparingInt(CampBlueprint.Placement::rz)
      );
      clear.addAll(rest);
      return List.copyOf(clear);
   }

   /**
    * Recreates the job for saved works without filtering again. The steps come from worksSteps,
    * the colour and vassals from the works, and the index continues at done, clamped in case the
    * plan now has fewer steps: done 500 with 480 steps starts at 480.
    */
   private void resumeWorks(class_3218 level, Feud feud, Pack pack, long gameTime) {
      Pack.Works w = pack.works;
      List<CampBlueprint.Placement> ops = worksSteps(pack, w);
      Ownership own = ownership(
         pack,
         () -> w.repair
            ? CampBlueprint.ownedRuinedMaterials(
               pack.id, pack.family, w.color, w.vassalColors, pack.siteFacing, w.fromTier, pack.skippedZones, pack.skippedColumns
            )
            : CampBlueprint.ownedMaterials(
               pack.id, pack.family, w.color, w.vassalColors, pack.siteFacing, w.fromTier, pack.skippedZones, pack.skippedColumns
            ),
         () -> CampBlueprint.containerPositions(pack.id, pack.family, w.color, w.vassalColors, pack.siteFacing, w.fromTier, pack.skippedZones, pack.skippedColumns)
      );
      Set<CampBlueprint.Spot> ownedPositions = own.positions();
      Set<CampBlueprint.Spot> ownedContainers = own.containers();
      CampBuilder.BuildJob job = new CampBuilder.BuildJob(
         pack.id,
         level.method_27983(),
         new class_2338(pack.siteX, pack.siteY, pack.siteZ),
         pack.siteFacing,
         pack.family,
         w.color,
         pack.title(),
         w.fromTier,
         w.toTier,
         w.repair ? CampBuilder.Mode.REPAIR : CampBuilder.Mode.BUILD,
         true,
         true,
         ops,
         ownedPositions,
         ownedContainers,
         w.vassalColors,
         pack.skippedZones,
         pack.skippedColumns,
         gameTime,
         null
      );
      job.blockedZones = w.skipZones;
      job.blockedCols = w.skipColumns;
      job.works = w;
      job.placedSink = own.sink();
      job.index = Math.min(w.done, ops.size());
      w.total = ops.size();
      this.jobs.put(pack.id, job);
      BloodFeud.LOG
         .info(
            "Blood Feud: {} picked up {} its {} at {}% ({} of {} steps)",
            new Object[]{
               pack.title(),
               w.repair ? "rebuilding" : "building",
               SettlementTier.byLevel(w.toTier).key,
               w.percent(),
               job.index,
               w.total
            }
         );
   }

   /**
    * Queues an upgrade build from fromTier to toTier at the pack's site, and reports whether a job
    * was made along with any skipped zones. Tiers are clamped into 0..TOWN with to never below
    * from, and a ruined built site is repaired instead. The plan is filtered against player
    * blocks, neighbours' ground and ravines, unless it is a manual first build on an untouched
    * site.
    */
   public CampBuilder.QueueResult queueBuild(class_3218 level, Feud feud, Pack pack, int fromTier, int toTier, boolean automatic, long gameTime, Runnable onComplete) {
      if (!pack.siteSet) {
         return new CampBuilder.QueueResult(false, List.of(), 0);
      } else {
         int from = Math.max(0, Math.min(SettlementTier.TOWN.level, fromTier));
         int to = Math.max(from, Math.min(SettlementTier.TOWN.level, toTier));
         if (pack.builtRuined && pack.builtTier > 0) {
            return this.queueRepair(level, feud, pack, Math.max(pack.builtTier, to), automatic, gameTime, onComplete);
         } else if (to <= from) {
            return new CampBuilder.QueueResult(false, List.of(), 0);
         } else {
            class_2338 origin = new class_2338(pack.siteX, pack.siteY, pack.siteZ);
            int displayColor = feud.top(pack).color;
            List<Integer> vassalColors = vassalColors(feud, pack);
            CampBlueprint.Plan plan = CampBlueprint.plan(pack.id, pack.family, displayColor, vassalColors, pack.siteFacing, from, to);
            plan = CampBlueprint.withoutSkipped(plan, pack.skippedZones, pack.skippedColumns);
            // A fresh site whose build already started has blocks up to the target tier standing,
            // so ownership is taken at that tier; otherwise it is taken at from.
            int ownedTier = from == 0 && pack.buildStarted ? to : from;
            Ownership own = ownership(
               pack,
               () -> CampBlueprint.ownedMaterials(
                  pack.id, pack.family, displayColor, vassalColors, pack.siteFacing, ownedTier, pack.skippedZones, pack.skippedColumns
               ),
               () -> CampBlueprint.containerPositions(
                  pack.id, pack.family, displayColor, vassalColors, pack.siteFacing, ownedTier, pack.skippedZones, pack.skippedColumns
               )
            );
            Set<CampBlueprint.Spot> ownedPositions = own.positions();
            Set<CampBlueprint.Spot> ownedContainers = own.containers();
            // A manual first build on an untouched site places the plan as it is. Anything
            // automatic, any upgrade, and any started site is protected.
            boolean shouldProtect = automatic || from > 0 || pack.buildStarted;
            if (shouldProtect && SiteFinder.isWaitingForGround(level, origin, SettlementTier.byLevel(to).radius)) {
               return new CampBuilder.QueueResult(false, List.of(), 0);
            } else {
               // An empty abyss set makes upgrades check every zone for ravines, while null skips
               // that check for first builds. Neighbours' ground matters only on upgrades.
               CampBuilder.FilterResult filtered = shouldProtect
                  ? filterPlan(
                     level,
                     origin,
                     plan,
                     from > 0 ? Set.of() : null,
                     ownedPositions,
                     ownedContainers,
                     from > 0 ? SiteFinder.heldByOthers(feud, pack) : List.of(),
                     null
                  )
                  : new CampBuilder.FilterResult(plan.placements(), Set.of(), Set.of(), List.of(), 0);
               // An automatic first build whose core zone is blocked is refused rather than built
               // without its core.
               if (automatic && from == 0 && filtered.blockedZones().contains("camp_core")) {
                  return new CampBuilder.QueueResult(false, filtered.skippedZones(), filtered.skippedRingColumns());
               } else if (filtered.ops().isEmpty()) {
                  return new CampBuilder.QueueResult(false, filtered.skippedZones(), filtered.skippedRingColumns());
               } else {
                  // Blocked zones and ring columns join the pack's skip sets before the job copies
                  // them, so later plans, ownership and resumes leave them out too.
                  pack.skippedZones.addAll(filtered.blockedZones());
                  pack.skippedColumns.addAll(filtered.blockedRingCols());
                  CampBuilder.BuildJob job = new CampBuilder.BuildJob(
                     pack.id,
                     level.method_27983(),
                     origin,
                     pack.siteFacing,
                     pack.family,
                     displayColor,
                     pack.title(),
                     from,
                     to,
                     CampBuilder.Mode.BUILD,
                     automatic,
                     shouldProtect,
                     automatic ? crewOrder(filtered.ops()) : filtered.ops(),
                     ownedPositions,
                     ownedContainers,
                     vassalColors,
                     pack.skippedZones,
                     pack.skippedColumns,
                     gameTime,
                     onComplete
                  );
                  job.blockedZones = filtered.blockedZones();
                  job.blockedCols = filtered.blockedRingCols();
                  job.placedSink = own.sink();
                  // Manual jobs run without the chunk ticket, so any ticket the pack held is
                  // released.
                  if (!automatic) {
                     this.releaseTicket(level.method_8503(), pack.id);
                  }

                  if (automatic) {
                     crewUp(job, pack, gameTime);
                  }

                  this.jobs.put(pack.id, job);
                  return new CampBuilder.QueueResult(true, filtered.skippedZones(), filtered.skippedRingColumns());
               }
            }
         }
      }
   }

   public CampBuilder.QueueResult queueRuin(class_3218 level, Feud feud, Pack pack, int targetTier, boolean automatic, long gameTime, Runnable onComplete) {
      return this.queueRuin(level, feud, pack, targetTier, vassalColors(feud, pack), automatic, gameTime, onComplete);
   }

   /**
    * Queues a ruin of the pack's settlement. With something built and the target at or below it,
    * the ruin is applied in place as a diff over the built tier; otherwise a ruined settlement of
    * the target tier (at least 1) is placed. Skip sets and blueprint ownership apply only when
    * this site may already hold the pack's blocks, that is in place or after the build started.
    */
   public CampBuilder.QueueResult queueRuin(
      class_3218 level, Feud feud, Pack pack, int targetTier, List<Integer> vassalColors, boolean automatic, long gameTime, Runnable onComplete
   ) {
      if (!pack.siteSet) {
         return new CampBuilder.QueueResult(false, List.of(), 0);
      } else {
         int to = Math.max(1, Math.min(SettlementTier.TOWN.level, targetTier));
         class_2338 origin = new class_2338(pack.siteX, pack.siteY, pack.siteZ);
         int displayColor = feud.top(pack).color;
         vassalColors = vassalColors == null ? List.of() : List.copyOf(vassalColors);
         // builtTier 3 with target 2 ruins in place at tier 3; builtTier 0 with target 2 places a
         // tier 2 ruin.
         boolean inPlace = pack.builtTier > 0 && to <= pack.builtTier;
         CampBlueprint.Plan plan = inPlace
            ? CampBlueprint.ruinDiffPlan(pack.id, pack.family, displayColor, vassalColors, pack.siteFacing, pack.builtTier)
            : CampBlueprint.ruinPlan(pack.id, pack.family, displayColor, vassalColors, pack.siteFacing, to);
         if (inPlace || pack.buildStarted) {
            plan = CampBlueprint.withoutSkipped(plan, pack.skippedZones, pack.skippedColumns);
         }

         int finalTier = inPlace ? pack.builtTier : to;
         int ruinTier = inPlace ? pack.builtTier : to;
         boolean blueprint = inPlace || pack.buildStarted;
         List<Integer> vassals = vassalColors;
         Ownership own = ownership(
            pack,
            () -> !blueprint
               ? Map.of()
               : (
                  inPlace
                     ? CampBlueprint.ownedMaterials(
                        pack.id, pack.family, displayColor, vassals, pack.siteFacing, ruinTier, pack.skippedZones, pack.skippedColumns
                     )
                     : CampBlueprint.ownedRuinedMaterials(
                        pack.id, pack.family, displayColor, vassals, pack.siteFacing, ruinTier, pack.skippedZones, pack.skippedColumns
                     )
               ),
            () -> !blueprint
               ? Set.of()
               : CampBlueprint.containerPositions(
                  pack.id, pack.family, displayColor, vassals, pack.siteFacing, ruinTier, pack.skippedZones, pack.skippedColumns
               )
         );
         Set<CampBlueprint.Spot> ownedPositions = own.positions();
         Set<CampBlueprint.Spot> ownedContainers = own.containers();
         List<CampBlueprint.Placement> ops = plan.placements();
         List<String> skippedZones = List.of();
         int skippedRingColumns = 0;
         // Protection covers in-place ruins, automatic ruins and started sites. A manual ruin of
         // an untouched site is placed unfiltered.
         boolean shouldProtect = inPlace || automatic || pack.buildStarted;
         if (shouldProtect) {
            if (SiteFinder.isWaitingForGround(level, origin, SettlementTier.byLevel(finalTier).radius)) {
               return new CampBuilder.QueueResult(false, List.of(), 0);
            }

            CampBuilder.FilterResult filtered = filterPlan(level, origin, plan, null, ownedPositions, ownedContainers);
            // The filtered plan is used when it isn't empty and either the core is intact or the
            // core rule doesn't apply (in place or manual). Otherwise nothing is queued.
            if ((inPlace || !automatic || !filtered.blockedZones().contains("camp_core")) && !filtered.ops().isEmpty()) {
               ops = filtered.ops();
               skippedZones = filtered.skippedZones();
               skippedRingColumns = filtered.skippedRingColumns();
               // In-place ruins don't add to the pack's skip sets; only new ruin placements do.
               if (!inPlace) {
                  pack.skippedZones.addAll(filtered.blockedZones());
                  pack.skippedColumns.addAll(filtered.blockedRingCols());
               }
            } else {
               return new CampBuilder.QueueResult(false, filtered.skippedZones(), filtered.skippedRingColumns());
            }
         }

         if (ops.isEmpty()) {
            return new CampBuilder.QueueResult(false, skippedZones, skippedRingColumns);
         } else {
            CampBuilder.BuildJob job = new CampBuilder.BuildJob(
               pack.id,
               level.method_27983(),
               origin,
               pack.siteFacing,
               pack.family,
               displayColor,
               pack.title(),
               pack.builtTier,
               finalTier,
               CampBuilder.Mode.RUIN,
               automatic,
               shouldProtect,
               ops,
               ownedPositions,
               ownedContainers,
               vassalColors,
               pack.skippedZones,
               pack.skippedColumns,
               gameTime,
               onComplete
            );
            job.placedSink = own.sink();
            if (!automatic) {
               this.releaseTicket(level.method_8503(), pack.id);
            }

            this.jobs.put(pack.id, job);
            return new CampBuilder.QueueResult(true, skippedZones, skippedRingColumns);
         }
      }
   }

   /**
    * Queues a rebuild of the built tier, optionally growing it to toTier. built is clamped into
    * 1..TOWN and to into built..TOWN, so builtTier 0 repairs tier 1. The ground must be ready
    * first, and player blocks are always respected.
    */
   public CampBuilder.QueueResult queueRepair(class_3218 level, Feud feud, Pack pack, int toTier, boolean automatic, long gameTime, Runnable onComplete) {
      if (!pack.siteSet) {
         return new CampBuilder.QueueResult(false, List.of(), 0);
      } else {
         int built = Math.max(1, Math.min(SettlementTier.TOWN.level, pack.builtTier));
         int to = Math.max(built, Math.min(SettlementTier.TOWN.level, toTier));
         class_2338 origin = new class_2338(pack.siteX, pack.siteY, pack.siteZ);
         if (SiteFinder.isWaitingForGround(level, origin, SettlementTier.byLevel(to).radius)) {
            return new CampBuilder.QueueResult(false, List.of(), 0);
         } else {
            int displayColor = feud.top(pack).color;
            List<Integer> vassalColors = vassalColors(feud, pack);
            CampBlueprint.Plan plan = CampBlueprint.repairPlan(pack.id, pack.family, displayColor, vassalColors, pack.siteFacing, built, to);
            plan = CampBlueprint.withoutSkipped(plan, pack.skippedZones, pack.skippedColumns);
            Ownership own = ownership(
               pack,
               () -> CampBlueprint.ownedRuinedMaterials(
                  pack.id, pack.family, displayColor, vassalColors, pack.siteFacing, built, pack.skippedZones, pack.skippedColumns
               ),
               () -> CampBlueprint.containerPositions(
                  pack.id, pack.family, displayColor, vassalColors, pack.siteFacing, built, pack.skippedZones, pack.skippedColumns
               )
            );
            Set<CampBlueprint.Spot> ownedPositions = own.positions();
            Set<CampBlueprint.Spot> ownedContainers = own.containers();
            // When the repair also upgrades, the zones present at the built tier are exempt from
            // the ravine check and from neighbours' ground, and only new zones are tested. Without
            // an upgrade, existingZones is null, so no zone gets either test.
            Set<String> existingZones = to > built
               ? CampBlueprint.plan(pack.id, pack.family, displayColor, vassalColors, pack.siteFacing, 0, built).zones().keySet()
               : null;
            CampBuilder.FilterResult filtered = filterPlan(
               level,
               origin,
               plan,
               existingZones,
               ownedPositions,
               ownedContainers,
               to > built ? SiteFinder.heldByOthers(feud, pack) : List.of(),
               existingZones
            );
            if (filtered.ops().isEmpty()) {
               return new CampBuilder.QueueResult(false, filtered.skippedZones(), filtered.skippedRingColumns());
            } else {
               // Only blocks of newly added zones are remembered as skipped; a blocked existing
               // zone is just left out of this one job.
               if (to > built && existingZones != null) {
                  for(String z : filtered.blockedZones()) {
                     if (!existingZones.contains(z)) {
                        pack.skippedZones.add(z);
                     }
                  }

                  if (!filtered.blockedRingCols().isEmpty()) {
                     // Blocked ring columns are persisted only when they belong to a new ring
                     // zone; columns of existing rings stay unrecorded.
                     Set<Long> newRingCols = new HashSet<>();

                     for(CampBlueprint.Placement p : plan.placements()) {
                        if (CampBlueprint.isRingZone(p.zone()) && !existingZones.contains(p.zone())) {
                           newRingCols.add(colKey(p.rx(), p.rz()));
                        }
                     }

                     for(Long col : filtered.blockedRingCols()) {
                        if (newRingCols.contains(col)) {
                           pack.skippedColumns.add(col);
                        }
                     }
                  }
               }

               CampBuilder.BuildJob job = new CampBuilder.BuildJob(
                  pack.id,
                  level.method_27983(),
                  origin,
                  pack.siteFacing,
                  pack.family,
                  displayColor,
                  pack.title(),
                  built,
                  to,
                  CampBuilder.Mode.REPAIR,
                  automatic,
                  true,
                  automatic ? crewOrder(filtered.ops()) : filtered.ops(),
                  ownedPositions,
                  ownedContainers,
                  vassalColors,
                  pack.skippedZones,
                  pack.skippedColumns,
                  gameTime,
                  onComplete
               );
               job.blockedZones = filtered.blockedZones();
               job.blockedCols = filtered.blockedRingCols();
               job.placedSink = own.sink();
               if (!automatic) {
                  this.releaseTicket(level.method_8503(), pack.id);
               }

               if (automatic) {
                  crewUp(job, pack, gameTime);
               }

               this.jobs.put(pack.id, job);
               return new CampBuilder.QueueResult(true, filtered.skippedZones(), filtered.skippedRingColumns());
            }
         }
      }
   }

   /**
    * Filter without neighbours' ground: no held areas and no built-zone exemption.
    */
   private static CampBuilder.FilterResult filterPlan(
      class_3218 level, class_2338 origin, CampBlueprint.Plan plan, Set<String> abyssExcludeZones, Set<CampBlueprint.Spot> ownedPositions, Set<CampBlueprint.Spot> ownedContainers
   ) {
      return filterPlan(level, origin, plan, abyssExcludeZones, ownedPositions, ownedContainers, List.of(), null);
   }

   /**
    * Removes the parts of a plan that can't be built. Whole non-ring zones go when they overlap a
    * neighbour's ground (unless already built), hold a player block, or, for zones outside
    * abyssExcludeZones, sit over a ravine or fluid. Single ring columns go when a player block is
    * in or beside them. blockedZones names zones for the skip sets, and skippedZones carries
    * labelled names for reporting. The plan's own list is returned when nothing is blocked.
    */
   private static CampBuilder.FilterResult filterPlan(
      class_3218 level,
      class_2338 origin,
      CampBlueprint.Plan plan,
      Set<String> abyssExcludeZones,
      Set<CampBlueprint.Spot> ownedPositions,
      Set<CampBlueprint.Spot> ownedContainers,
      List<int[]> held,
      Set<String> builtZones
   ) {
      List<CampBlueprint.Placement> ops = plan.placements();
      Set<String> blockedZones = new HashSet<>();
      List<String> skippedZones = new ArrayList<>();
      int skippedRingColumns = 0;

      for(java.util.Map.Entry<String, CampBlueprint.Box> entry : plan.zones().entrySet()) {
         String zone = entry.getKey();
         if (!CampBlueprint.isRingZone(zone)) {
            CampBlueprint.Box box = entry.getValue();
            // The tests run in order, so a zone is counted once, under the first reason that
            // applies.
            if (!held.isEmpty()
               && (builtZones == null || !builtZones.contains(zone))
               && SiteFinder.overlapsAny(
                  held,
                  origin.method_10263() + box.minX(),
                  origin.method_10260() + box.minZ(),
                  origin.method_10263() + box.maxX(),
                  origin.method_10260() + box.maxZ()
               )) {
               blockedZones.add(zone);
               skippedZones.add(zone + " (a neighbour's ground)");
            } else if (SiteFinder.isZoneBlockedByPlayer(level, origin, box, ownedPositions, ownedContainers)) {
               blockedZones.add(zone);
               skippedZones.add(zone);
            } else if (abyssExcludeZones != null && !abyssExcludeZones.contains(zone) && SiteFinder.isZoneOverAbyss(level, origin, box, MAX_FOUNDATION_DEPTH)) {
               blockedZones.add(zone);
               skippedZones.add(zone + " (ravine/fluid)");
            }
         }
      }

      // Ring columns: x, z and the lowest and highest y each column reaches.
      Map<Long, int[]> ringColBounds = new HashMap<>();

      // Ring steps are grouped by column, keeping the lowest and highest ry, so each column is
      // tested once over its full height.
      for(CampBlueprint.Placement p : ops) {
         if (CampBlueprint.isRingZone(p.zone())) {
            long ck = colKey(p.rx(), p.rz());
            int[] yr = ringColBounds.get(ck);
            if (yr == null) {
               ringColBounds.put(ck, new int[]{p.rx(), p.rz(), p.ry(), p.ry()});
            } else {
               yr[2] = Math.min(yr[2], p.ry());
               yr[3] = Math.max(yr[3], p.ry());
            }
         }
      }

      Set<Long> blockedRingCols = new HashSet<>();
      if (!ringColBounds.isEmpty()) {
         Map<Long, Boolean> colPlayerCache = new HashMap<>();

         for(java.util.Map.Entry<Long, int[]> e : ringColBounds.entrySet()) {
            int[] info = e.getValue();
            int rx = info[0];
            int rz = info[1];
            int minY = info[2];
            int maxY = info[3];
            // A column is also blocked when its 3 by 3 neighbourhood touches held ground.
            boolean blocked = !held.isEmpty()
               && SiteFinder.overlapsAny(
                  held, origin.method_10263() + rx - 1, origin.method_10260() + rz - 1, origin.method_10263() + rx + 1, origin.method_10260() + rz + 1
               );

            // Each column checks its eight neighbours too, so a ring stops one column short of a
            // player's block: a player block at rx 5, rz 1 blocks the column at rx 4, rz 0.
            // Results are cached by column because adjacent ring columns share neighbours.
            for(int dx = -1; dx <= 1 && !blocked; ++dx) {
               for(int dz = -1; dz <= 1 && !blocked; ++dz) {
                  int nx = rx + dx;
                  int nz = rz + dz;
                  long nk = colKey(nx, nz);
                  Boolean hit = colPlayerCache.get(nk);
                  if (hit == null) {
                     hit = SiteFinder.hasPlayerBlockInColumn(level, origin, nx, nz, minY, maxY, ownedPositions, ownedContainers);
                     colPlayerCache.put(nk, hit);
                  }

                  if (hit) {
                     blocked = true;
                  }
               }
            }

            if (blocked) {
               blockedRingCols.add(e.getKey());
            }
         }

         skippedRingColumns = blockedRingCols.size();
      }

      // A blocked ring column removes only the ring steps in that column; other zones' steps in
      // the same column stay.
      if (!blockedZones.isEmpty() || !blockedRingCols.isEmpty()) {
         List<CampBlueprint.Placement> filtered = new ArrayList<>(ops.size());

         for(CampBlueprint.Placement p : ops) {
            if (!blockedZones.contains(p.zone())) {
               if (CampBlueprint.isRingZone(p.zone()) && blockedRingCols.contains(colKey(p.rx(), p.rz()))) {
                  continue;
               }

               filtered.add(p);
            }
         }

         ops = filtered;
      }

      return new CampBuilder.FilterResult(ops, blockedZones, blockedRingCols, List.copyOf(skippedZones), skippedRingColumns);
   }

   /**
    * Advances all jobs by one tick. Ticket upkeep, the budget reset, slot rotation and hold
    * sweeping run first, then jobs are served in map order. A job leaves the map when its pack or
    * level is gone, when automatic building is switched off, or when it finishes, fails or stalls
    * too long. Crewed works go to tickCrew, and other jobs place from the shared budget here.
    */
   public void tick(MinecraftServer server, FeudData data, long gameTime) {
      this.maintainOffscreenTickets(server, data, gameTime);
      this.stepBudget = OFFSCREEN_OPS_PER_TICK;
      this.rotateSlots(server, gameTime);
      this.sweepHolds(server);
      if (!this.jobs.isEmpty()) {
         int manualRemaining = OPS_PER_TICK;
         List<Runnable> completedCallbacks = null;
         Iterator<java.util.Map.Entry<UUID, CampBuilder.BuildJob>> it = this.jobs.entrySet().iterator();

         while(it.hasNext()) {
            CampBuilder.BuildJob job = it.next().getValue();
            // Turning off camp building stops automatic jobs on the next tick; manual jobs keep
            // going.
            if (job.automatic && !BloodFeud.config().buildCamps) {
               it.remove();
               this.releaseTicket(server, job.packId);
               this.dismissCrew(server, job.packId);
            } else {
               Pack pack = null;
               if (job.mode != CampBuilder.Mode.ABANDONED_RUIN) {
                  pack = data.feud.pack(job.packId);
                  if (pack == null) {
                     it.remove();
                     this.releaseTicket(server, job.packId);
                     this.dismissCrew(server, job.packId);
                     // A removed pack's partial build is recorded as an abandoned site to be
                     // ruined later. This happens only if something was placed, the job wasn't
                     // itself a ruin, and it covers a tier above 0.
                     boolean placedSomething = job.placedSink != null ? !job.placedSink.isEmpty() : job.index > 0;
                     if (placedSomething && job.mode != CampBuilder.Mode.RUIN) {
                        int coverTier = Math.max(job.fromTier, job.toTier);
                        if (coverTier > 0) {
                           data.feud
                              .recordAbandonedSite(
                                 new Feud.AbandonedSite(
                                    job.packId,
                                    job.family,
                                    job.packColor,
                                    job.dimension.method_29177().toString(),
                                    job.origin.method_10263(),
                                    job.origin.method_10264(),
                                    job.origin.method_10260(),
                                    job.siteFacing,
                                    coverTier,
                                    job.vassalColors,
                                    job.skippedZones,
                                    job.skippedColumns,
                                    job.placedSink == null ? Map.of() : job.placedSink
                                 )
                              );
                           data.changed();
                        }
                     }

                     continue;
                  }
               }

               class_3218 level = server.method_3847(job.dimension);
               if (level == null) {
                  it.remove();
                  this.releaseTicket(server, job.packId);
                  this.dismissCrew(server, job.packId);
               } else {
                  if (job.works != null && pack != null) {
                     Pack.AutoBuildAction wanted = pack.autoBuildAction();
                     // The job must still match the pack's wanted action, and the pack must still
                     // own these exact works; otherwise the job stops. Only works that are still
                     // the pack's current works are abandoned.
                     boolean stillWanted = job.mode == CampBuilder.Mode.REPAIR
                        ? wanted == Pack.AutoBuildAction.REPAIR
                        : wanted == Pack.AutoBuildAction.BUILD;
                     if (pack.works != job.works || !stillWanted) {
                        it.remove();
                        this.releaseTicket(server, job.packId);
                        this.dismissCrew(server, job.packId);
                        if (pack.works == job.works) {
                           abandonWorks(pack);
                           data.changed();
                        }
                        continue;
                     }

                     boolean finished;
                     // An exception during a crewed step stops the job and holds the pack off for
                     // RETRY_COOLDOWN_TICKS through holdRetryAt, instead of failing again every
                     // tick.
                     try {
                        finished = this.tickCrew(server, level, data, job, pack, gameTime);
                     } catch (RuntimeException e) {
                        BloodFeud.LOG.error("Blood Feud: {}'s build failed; it lets go of its site and tries again later", pack.title(), e);
                        it.remove();
                        this.releaseTicket(server, job.packId);
                        this.dismissCrew(server, job.packId);
                        this.holdRetryAt.put(job.packId, gameTime + RETRY_COOLDOWN_TICKS);
                        continue;
                     }

                     // Finished works raise the built tier, clear the ruined and started flags,
                     // and drop the works.
                     if (finished) {
                        it.remove();
                        this.releaseTicket(server, job.packId);
                        this.dismissCrew(server, job.packId);
                        pack.works = null;
                        pack.builtTier = Math.max(pack.builtTier, job.toTier);
                        pack.builtRuined = false;
                        pack.buildStarted = false;
                        data.changed();
                        BloodFeud.LOG
                           .info(
                              "Blood Feud: {} finished {} its {} at {} {} {}",
                              new Object[]{
                                 pack.title(),
                                 job.mode == CampBuilder.Mode.REPAIR ? "rebuilding" : "building",
                                 SettlementTier.byLevel(job.toTier).key,
                                 job.origin.method_10263(),
                                 job.origin.method_10264(),
                                 job.origin.method_10260()
                              }
                           );
                     }
                     continue;
                  }

                  // An automatic job pauses while players are near. Its ticket goes, and
                  // lastProgressTick is moved up so that the pause doesn't count as a stall.
                  if (job.automatic) {
                     int jobRadius = SettlementTier.byLevel(Math.max(job.fromTier, job.toTier)).radius;
                     if (!isAreaClearOfPlayers(server, job.dimension.method_29177().toString(), job.origin.method_10263(), job.origin.method_10260(), jobRadius)) {
                        job.lastProgressTick = gameTime;
                        job.stalled = false;
                        this.releaseTicket(server, job.packId);
                        continue;
                     }

                     // With no ticket of its own and every slot taken, the job waits;
                     // lastProgressTick is kept fresh so that waiting never times it out.
                     if (!this.heldTickets.containsKey(job.packId) && this.heldTickets.size() >= MAX_CONCURRENT_AUTO) {
                        job.lastProgressTick = gameTime;
                        continue;
                     }

                     this.acquireOrRenewTicket(
                        server, job.packId, level, job.origin.method_10263(), job.origin.method_10260(), jobRadius, jobRadius, gameTime, CampBuilder.TicketPurpose.BUILD
                     );
                  }

                  // Manual jobs draw from both the manual cap and the shared budget; automatic
                  // ones draw only from the shared budget. With 400 shared, a manual job placing
                  // 250 leaves 0 for later manual jobs this tick and 150 for automatic ones.
                  int jobBudget = job.automatic ? this.stepBudget : Math.min(manualRemaining, this.stepBudget);
                  if (jobBudget <= 0) {
                     job.lastProgressTick = gameTime;
                  } else {
                     FamilyPalette palette = FamilyPalette.of(job.family);
                     boolean stalled = SiteFinder.isWaitingForGround(
                        level, job.origin, SettlementTier.byLevel(Math.max(job.fromTier, job.toTier)).radius
                     );
                     int opsDone = 0;

                     // Steps are placed strictly in order, and the first step in a chunk that
                     // isn't ready stalls the job for this tick.
                     while(!stalled && jobBudget > 0 && job.index < job.ops.size()) {
                        CampBlueprint.Placement op = job.ops.get(job.index);
                        class_2338 pos = job.origin.method_10069(op.rx(), op.ry(), op.rz());
                        if (!SiteFinder.isChunkReady(level, pos.method_10263() >> 4, pos.method_10260() >> 4) || !Earth.isLoaded(level, pos)) {
                           stalled = true;
                           break;
                        }

                        applyOp(level, pos, op, palette, job);
                        ++job.index;
                        --jobBudget;
                        ++opsDone;
                     }

                     this.stepBudget -= opsDone;
                     if (!job.automatic) {
                        manualRemaining -= opsDone;
                     }

                     if (opsDone > 0) {
                        job.lastProgressTick = gameTime;
                        // The first placement on an unbuilt site marks it started, so later queue
                        // calls give it ownership at the target tier and protection, and skip the
                        // player-build refusal.
                        if (pack != null && pack.builtTier == 0 && !pack.buildStarted) {
                           pack.buildStarted = true;
                           data.changed();
                        }
                     }

                     job.stalled = stalled;
                     if (stalled) {
                        // Only automatic jobs time out; manual ones stay stalled until their
                        // chunks load.
                        if (job.automatic && gameTime - job.lastProgressTick >= STALL_TIMEOUT_TICKS) {
                           it.remove();
                           this.releaseTicket(server, job.packId);
                           if (pack != null) {
                              pack.siteRetryAt = gameTime + RETRY_COOLDOWN_TICKS;
                           }
                        }
                     } else if (job.index >= job.ops.size()) {
                        it.remove();
                        this.releaseTicket(server, job.packId);
                        if (job.mode == CampBuilder.Mode.ABANDONED_RUIN) {
                           if (data.feud.abandonedSites.removeIf(s -> s.packId().equals(job.packId))) {
                              data.changed();
                           }
                        } else if (pack != null) {
                           pack.builtTier = Math.max(pack.builtTier, job.toTier);
                           // A completed ruin leaves the site marked ruined, which makes
                           // queueBuild repair it; builds and repairs clear the mark.
                           pack.builtRuined = job.mode == CampBuilder.Mode.RUIN;
                           if (pack.builtTier > 0) {
                              pack.buildStarted = false;
                           }

                           data.changed();
                           if (job.onComplete != null) {
                              if (completedCallbacks == null) {
                                 completedCallbacks = new ArrayList<>();
                              }

                              completedCallbacks.add(job.onComplete);
                           }
                        }
                     }
                  }
               }
            }
         }

         // The callbacks run after the iteration, so a callback that queues or cancels a job can't
         // change jobs while its iterator is in use.
         if (completedCallbacks != null) {
            for(Runnable cb : completedCallbacks) {
               cb.run();
            }
         }
      }
   }

   /**
    * Runs one tick of crewed works and returns true once every step, deferred ones included, is
    * placed. While stalled by builderDied, or when only deferred steps remain and the site is in
    * view, it releases its hold and waits. Otherwise it holds the site and builds directly when
    * the site is unseen and its ground is ready, or through mobs when the site is seen.
    */
   private boolean tickCrew(MinecraftServer server, class_3218 level, FeudData data, CampBuilder.BuildJob job, Pack pack, long gameTime) {
      Pack.Works w = job.works;
      CampBuilder.Crew crew = this.crews.computeIfAbsent(pack.id, k -> new CampBuilder.Crew());
      int radius = SettlementTier.byLevel(Math.max(job.fromTier, job.toTier)).radius;
      FamilyPalette palette = FamilyPalette.of(job.family);
      boolean mainDone = job.index >= job.ops.size();
      if (mainDone && w.deferred.isEmpty()) {
         return true;
      } else {
         boolean seen = this.sight.seen(server, level, job.origin, radius);
         // Deferred steps are placed only off screen, so once the main list is done, a watched
         // site waits until nobody sees it.
         if (gameTime >= w.stalledUntil && (!mainDone || !seen)) {
            if (!seen && !crew.offscreen) {
               crew.offscreen = true;
               BloodFeud.LOG
                  .info(
                     "Blood Feud: nobody can see {}'s site; building its {} off screen from step {} of {} ({} deferred)",
                     new Object[]{pack.title(), SettlementTier.byLevel(w.toTier).key, job.index, job.ops.size(), w.deferred.size()}
                  );
            } else if (seen && crew.offscreen) {
               crew.offscreen = false;
               BloodFeud.LOG
                  .info(
                     "Blood Feud: {}'s site came into view; its crew carries on from step {} of {}",
                     new Object[]{pack.title(), job.index, job.ops.size()}
                  );
            }

            boolean held = this.holdSite(server, level, pack.id, job.origin, radius, gameTime, CampBuilder.TicketPurpose.BUILD);
            // A held site must be fully ready to build off screen; without a hold, being loaded is
            // what counts. terrainWaitSince marks how long a held site has waited, for
            // rotateSlots.
            boolean ready = held ? SiteFinder.isSiteReady(level, job.origin, radius) : SiteFinder.isSiteLoaded(level, job.origin, radius);
            if (held && !ready) {
               if (job.terrainWaitSince < 0L) {
                  job.terrainWaitSince = gameTime;
               }
            } else {
               job.terrainWaitSince = -1L;
            }

            if (!seen) {
               crew.loadedSince = -1L;
               crew.budget = 0.0;
               // While the site is unseen, the crew's budget and settle timer reset, and every
               // member is stamped as seen now, so builders in unloaded chunks aren't dropped as
               // lost.
               crew.mobs.replaceAll((mob, at) -> gameTime);
               return ready && this.buildOffscreen(level, data, job, pack, palette, gameTime);
            } else {
               return this.buildInView(level, data, job, pack, crew, radius, palette, gameTime);
            }
         } else {
            if (this.holding(pack.id)) {
               this.releaseTicket(server, pack.id);
            }

            job.terrainWaitSince = -1L;
            crew.budget = 0.0;
            return false;
         }
      }
   }

   /**
    * Builds while players watch. Free no-op steps are skipped first. Then the crew is topped up by
    * hiring and builders are kept on task. A per-tick budget grows with the number of idle
    * builders, and each whole point of it places one step through the nearest builder that can
    * reach it. Unseen mode (no hiring, mobs that can't move, too many failed hires, or difficulty
    * field_5801) places at the full crew rate without mobs.
    */
   private boolean buildInView(class_3218 level, FeudData data, CampBuilder.BuildJob job, Pack pack, CampBuilder.Crew crew, int radius, FamilyPalette palette, long gameTime) {
      Pack.Works w = job.works;
      int perMinute = BloodFeud.config().campBlocksPerMinute;
      boolean originLoaded = SiteFinder.isChunkReady(level, job.origin.method_10263() >> 4, job.origin.method_10260() >> 4) && Earth.isLoaded(level, job.origin);
      if (!originLoaded) {
         crew.loadedSince = -1L;
      } else if (crew.loadedSince < 0L) {
         crew.loadedSince = gameTime;
      }

      // mobsMove needs the origin loaded and the level's method_37118 check on it to pass; without
      // it, unseen mode is used.
      boolean mobsMove = originLoaded && level.method_37118(job.origin);
      int before = job.index;

      // Steps that would change nothing are passed over without crew budget, using only the shared
      // budget; the first real step stops this loop.
      while(this.stepBudget > 0 && job.index < job.ops.size()) {
         CampBlueprint.Placement op = job.ops.get(job.index);
         class_2338 pos = job.origin.method_10069(op.rx(), op.ry(), op.rz());
         if (!SiteFinder.isChunkReady(level, pos.method_10263() >> 4, pos.method_10260() >> 4)
            || !Earth.isLoaded(level, pos)
            || !isNoOp(level, pos, op, palette, job)) {
            break;
         }

         ++job.index;
         --this.stepBudget;
      }

      if (job.index >= job.ops.size()) {
         progressed(data, job, pack, w, gameTime, before);
         return w.deferred.isEmpty();
      } else {
         List<class_1308> builders = this.builders(level, crew, gameTime);
         int want = crewSize(pack, w.toTier);
         boolean unseen = this.hiring == null || !mobsMove || crew.failedHires >= MAX_FAILED_HIRES || level.method_8407() == class_1267.field_5801;
         // Hiring waits SETTLE_TICKS after the origin loaded and HIRE_INTERVAL_TICKS between
         // tries. A null or dead result counts as a failed hire.
         if (!unseen && builders.size() < want && gameTime - crew.loadedSince >= SETTLE_TICKS && gameTime >= crew.nextHire) {
            crew.nextHire = gameTime + HIRE_INTERVAL_TICKS;
            class_1308 hired = this.hiring.hire(level, pack, job.origin, radius);
            if (hired != null && hired.method_5805()) {
               hired.method_5780(TAG_BUILDER);
               // The hired mob is kept within radius + 12 blocks of the origin.
               hired.method_18408(job.origin, radius + 12);
               crew.mobs.put(hired.method_5667(), gameTime);
               this.builderPack.put(hired.method_5667(), pack.id);
               builders.add(hired);
               crew.failedHires = 0;
            } else {
               ++crew.failedHires;
            }
         }

         if (!crew.logged && !builders.isEmpty()) {
            crew.logged = true;
            BloodFeud.LOG
               .info(
                  "Blood Feud: {} has {} builders at its {} ({}%)",
                  new Object[]{pack.title(), builders.size(), SettlementTier.byLevel(w.toTier).key, w.percent()}
               );
         }

         List<class_1308> idle = new ArrayList<>();

         for(class_1308 m : builders) {
            keepWorking(m);
            if (!fighting(m)) {
               idle.add(m);
            }
         }

         // In unseen mode the crew works at full size without mobs; otherwise only builders that
         // aren't fighting count as workers.
         int workers = unseen ? want : idle.size();
         // Every 600 ticks the step index is compared with the last report, and an index that
         // hasn't moved is logged as waiting.
         if (gameTime - crew.lastReport >= 600L) {
            if (crew.reportedAt == job.index) {
               CampBlueprint.Placement next = job.ops.get(job.index);
               BloodFeud.LOG
                  .debug(
                     "Blood Feud: {}'s build is waiting at step {} of {} ({} at {}): {} builders, {} fighting, {} unseen",
                     new Object[]{
                        pack.title(),
                        job.index,
                        job.ops.size(),
                        next.material(),
                        job.origin.method_10069(next.rx(), next.ry(), next.rz()).method_23854(),
                        builders.size(),
                        builders.size() - idle.size(),
                        unseen
                     }
                  );
            }

            crew.lastReport = gameTime;
            crew.reportedAt = job.index;
         }

         if (workers == 0) {
            progressed(data, job, pack, w, gameTime, before);
            return false;
         } else {
            // The budget accrues a twentieth of crewRate per tick and is capped at 3, so a long
            // pause can't bank a burst. Three idle builders at 60 per minute add 0.15 a tick and
            // place about one step every 7 ticks.
            crew.budget = Math.min(crew.budget + crewRate(workers, perMinute) / 20.0, 3.0);
            // Every 10 ticks, idle builders are spread out over the upcoming steps.
            if (!unseen && gameTime % 10L == 0L) {
               steer(idle, job);
            }

            while(crew.budget >= 1.0 && this.stepBudget > 0 && job.index < job.ops.size()) {
               CampBlueprint.Placement op = job.ops.get(job.index);
               class_2338 pos = job.origin.method_10069(op.rx(), op.ry(), op.rz());
               if (!SiteFinder.isChunkReady(level, pos.method_10263() >> 4, pos.method_10260() >> 4) || !Earth.isLoaded(level, pos)) {
                  break;
               }

               if (isNoOp(level, pos, op, palette, job)) {
                  ++job.index;
                  --this.stepBudget;
               } else {
                  // Pass 3 steps whose block can't stand at their spot yet are deferred to the
                  // off-screen pass.
                  if (op.material().pass == 3 && !palette.resolve(op, job.packColor).method_26184(level, pos)) {
                     w.deferred.add(job.index);
                     ++job.index;
                     --this.stepBudget;
                  } else {
                     // In unseen mode there is no worker, so the step is placed at once.
                     class_1308 worker = unseen ? null : nearest(idle, pos);
                     if (worker == null || canReach(level, worker.method_33571(), pos, worker)) {
                        crew.waitingSince = -1L;
                        if (placeInView(level, pos, op, palette, job, worker)) {
                           w.deferred.add(job.index);
                        }

                        ++job.index;
                        --this.stepBudget;
                        crew.budget -= 1.0;
                     } else {
                        // The vantage is searched for once per step index, and waitingSince starts
                        // the PLACE_ANYWAY_TICKS clock.
                        if (crew.vantageFor != job.index) {
                           crew.vantageFor = job.index;
                           crew.vantage = vantage(level, pos, worker.method_19538(), worker.method_5751());
                           crew.waitingSince = gameTime;
                           BloodFeud.LOG
                              .debug(
                                 "Blood Feud: {}'s nearest builder is {} blocks from step {} ({} at {}); {}",
                                 new Object[]{
                                    pack.title(),
                                    String.format("%.1f", Math.sqrt(worker.method_5707(class_243.method_24953(pos)))),
                                    job.index,
                                    op.material(),
                                    pos.method_23854(),
                                    crew.vantage == null ? "nowhere to reach it from" : "it walks to " + crew.vantage.method_23854()
                                 }
                              );
                        }

                        if (crew.vantage == null) {
                           this.leaveOut(level, job, w, op, pos, pack, "no builder can reach it from anywhere");
                        } else {
                           // For the first PLACE_ANYWAY_TICKS, the builder is sent toward the
                           // vantage (the order is re-issued every 10 ticks) and the loop stops,
                           // so later steps keep their order behind this one.
                           if (gameTime - crew.waitingSince < PLACE_ANYWAY_TICKS) {
                              if (gameTime % 10L == 0L) {
                                 worker.method_5942()
                                    .method_6337(crew.vantage.method_10263() + 0.5, crew.vantage.method_10264(), crew.vantage.method_10260() + 0.5, 1.0);
                              }
                              break;
                           }

                           // vantageFor is reset so that a later pass on this step searches
                           // afresh.
                           crew.vantageFor = -1;
                           if (!safeToStand(level, crew.vantage, worker)) {
                              this.leaveOut(level, job, w, op, pos, pack, "the spot to reach it from isn't safe to stand on");
                           } else {
                              // The builder took too long to walk there; put it at the vantage point.
                              worker.method_5942().method_6340();
                              worker.method_5859(crew.vantage.method_10263() + 0.5, crew.vantage.method_10264(), crew.vantage.method_10260() + 0.5);
                              // The step is placed if it is reachable from the vantage; otherwise
                              // leaveOut defers it or omits it.
                              if (canReach(level, worker.method_33571(), pos, worker)) {
                                 crew.waitingSince = -1L;
                                 if (placeInView(level, pos, op, palette, job, worker)) {
                                    w.deferred.add(job.index);
                                 }

                                 ++job.index;
                                 --this.stepBudget;
                                 crew.budget -= 1.0;
                              } else {
                                 this.leaveOut(level, job, w, op, pos, pack, "something is in the way");
                              }
                           }
                        }
                     }
                  }
               }
            }

            progressed(data, job, pack, w, gameTime, before);
            return job.index >= job.ops.size() && w.deferred.isEmpty();
         }
      }
   }

   /**
    * Places blocks directly, with no mobs: deferred steps first, then the main list. Both draw
    * from the shared budget and stop at the first step in a chunk that isn't ready. Deferred
    * indices outside the step list are discarded, and each deferred placement saves the data
    * because the works' deferred set changed.
    */
   private boolean buildOffscreen(class_3218 level, FeudData data, CampBuilder.BuildJob job, Pack pack, FamilyPalette palette, long gameTime) {
      int before = job.index;
      Pack.Works w = job.works;
      Iterator<Integer> it = w.deferred.iterator();

      while(it.hasNext() && this.stepBudget > 0) {
         int step = it.next();
         if (step < 0 || step >= job.ops.size()) {
            it.remove();
         } else {
            CampBlueprint.Placement op = job.ops.get(step);
            class_2338 pos = job.origin.method_10069(op.rx(), op.ry(), op.rz());
            if (!SiteFinder.isChunkReady(level, pos.method_10263() >> 4, pos.method_10260() >> 4) || !Earth.isLoaded(level, pos)) {
               break;
            }

            applyOp(level, pos, op, palette, job);
            it.remove();
            --this.stepBudget;
            data.changed();
         }
      }

      while(this.stepBudget > 0 && job.index < job.ops.size()) {
         CampBlueprint.Placement op = job.ops.get(job.index);
         class_2338 pos = job.origin.method_10069(op.rx(), op.ry(), op.rz());
         if (!SiteFinder.isChunkReady(level, pos.method_10263() >> 4, pos.method_10260() >> 4) || !Earth.isLoaded(level, pos)) {
            break;
         }

         applyOp(level, pos, op, palette, job);
         ++job.index;
         --this.stepBudget;
      }

      progressed(data, job, pack, w, gameTime, before);
      return job.index >= job.ops.size() && w.deferred.isEmpty();
   }

   private boolean holdSite(MinecraftServer server, class_3218 level, UUID id, class_2338 origin, int radius, long gameTime, CampBuilder.TicketPurpose purpose) {
      return this.holdSite(server, level, id, origin, radius, gameTime, purpose, true);
   }

   /**
    * Gets or renews a ticket for a crewed site, unless holdRetryAt still blocks the pack or others
    * hold every slot. A refusal for taken slots records slotWantedAt, so that rotateSlots can make
    * a long holder give way. The ticket is marked crewed so that players nearby don't make
    * maintainOffscreenTickets drop it, and Earth cubes are kept as well when cubes is true.
    */
   private boolean holdSite(MinecraftServer server, class_3218 level, UUID id, class_2338 origin, int radius, long gameTime, CampBuilder.TicketPurpose purpose, boolean cubes) {
      if (gameTime < this.holdRetryAt.getOrDefault(id, Long.MIN_VALUE)) {
         return false;
      } else if (!this.heldTickets.containsKey(id) && this.heldTickets.size() >= MAX_CONCURRENT_AUTO) {
         this.slotWantedAt = gameTime;
         return false;
      } else {
         CampBuilder.HeldTicket ticket = this.acquireOrRenewTicket(
            server, id, level, origin.method_10263(), origin.method_10260(), radius, radius, gameTime, purpose
         );
         ticket.crewed = true;
         if (cubes) {
            this.keepCubes(level, id, origin, radius);
         }

         return true;
      }
   }

   private boolean holding(UUID id) {
      return this.heldTickets.containsKey(id) || this.cubeHolds.containsKey(id);
   }

   /**
    * Frees slots held by crewed works. A job whose held ground hasn't become ready within the PREP
    * timeout gives up its slot for RETRY_COOLDOWN_TICKS. A job that has held its slot for
    * HOLD_TURN_TICKS gives it up for 100 ticks when another pack asked for a slot in the last 40
    * ticks. The entries are copied because releaseTicket edits heldTickets.
    */
   private void rotateSlots(MinecraftServer server, long gameTime) {
      List<UUID> requeue = new ArrayList<>();

      for(java.util.Map.Entry<UUID, CampBuilder.HeldTicket> e : new ArrayList<>(this.heldTickets.entrySet())) {
         CampBuilder.HeldTicket ticket = e.getValue();
         CampBuilder.BuildJob job = this.jobs.get(e.getKey());
         if (ticket.crewed && job != null && job.works != null) {
            long limit = Earth.is(ticket.dimension) ? EARTH_PREP_TIMEOUT_TICKS : PREP_TIMEOUT_TICKS;
            if (job.terrainWaitSince >= 0L && gameTime - job.terrainWaitSince >= limit) {
               job.terrainWaitSince = -1L;
               BloodFeud.LOG
                  .info(
                     "Blood Feud: a build's ground didn't load in {} s; it lets go of its slot and tries again later",
                     limit / 20L
                  );
               this.releaseTicket(server, e.getKey());
               this.holdRetryAt.put(e.getKey(), gameTime + RETRY_COOLDOWN_TICKS);
               requeue.add(e.getKey());
            } else if (gameTime - this.slotWantedAt <= 40L && gameTime - ticket.acquiredAtTick >= HOLD_TURN_TICKS) {
               this.releaseTicket(server, e.getKey());
               this.holdRetryAt.put(e.getKey(), gameTime + 100L);
               requeue.add(e.getKey());
            }
         }
      }

      // Move released jobs to the back of the queue so others get a turn.
      for(UUID id : requeue) {
         CampBuilder.BuildJob job = this.jobs.remove(id);
         if (job != null) {
            this.jobs.put(id, job);
         }
      }
   }

   /**
    * Skips a step the crew can't place. A spot enclosed on all six sides is dropped for good, and
    * any other spot is deferred to the off-screen pass. The index and the shared budget move on
    * but the crew budget doesn't, since nothing was placed.
    */
   private void leaveOut(class_3218 level, CampBuilder.BuildJob job, Pack.Works w, CampBlueprint.Placement op, class_2338 pos, Pack pack, String why) {
      boolean omit = enclosed(level, pos);
      if (!omit) {
         w.deferred.add(job.index);
      }

      BloodFeud.LOG
         .debug(
            "Blood Feud: {} {} step {} ({} at {}): {}",
            new Object[]{pack.title(), omit ? "leaves out" : "defers", job.index, op.material(), pos.method_23854(), why}
         );
      ++job.index;
      --this.stepBudget;
   }

   /**
    * True only when all six neighbours are in loaded, ready chunks and each one passes
    * method_26216. An unloaded neighbour counts as an opening.
    */
   public static boolean enclosed(class_3218 level, class_2338 pos) {
      for(class_2350 d : class_2350.values()) {
         class_2338 n = pos.method_10093(d);
         if (!SiteFinder.isChunkReady(level, n.method_10263() >> 4, n.method_10260() >> 4) || !Earth.isLoaded(level, n)) {
            return false;
         }

         if (!level.method_8320(n).method_26216(level, n)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Checks a spot for a body of the given width and height. The block below must be loaded and
    * pass method_26206 on its upward face, and no collision shape near the body box may intersect
    * it. Unloaded blocks inside the body's columns, from one block below the spot upward, count as
    * blocked; unloaded blocks beside the body don't.
    */
   public static boolean safeToStand(class_3218 level, class_2338 at, float width, float height) {
      class_2338 below = at.method_10074();
      if (SiteFinder.isChunkReady(level, at.method_10263() >> 4, at.method_10260() >> 4) && Earth.isLoaded(level, below)) {
         if (!level.method_8320(below).method_26206(level, below, class_2350.field_11036)) {
            return false;
         } else {
            // The body box is centred on the block: a width of 0.6 at x 10 spans 10.2 to 10.8, and
            // the box rises height blocks from the block's floor.
            class_238 body = new class_238(
               at.method_10263() + 0.5 - width / 2.0,
               at.method_10264(),
               at.method_10260() + 0.5 - width / 2.0,
               at.method_10263() + 0.5 + width / 2.0,
               (double)at.method_10264() + height,
               at.method_10260() + 0.5 + width / 2.0
            );

            // Scans one block beyond the body on x and z, and from one block below its feet up to
            // its top.
            for(class_2338 p : class_2338.method_10097(
               class_2338.method_49637(body.field_1323 - 1.0, body.field_1322 - 1.0, body.field_1321 - 1.0),
               class_2338.method_49637(body.field_1320 + 1.0, body.field_1325, body.field_1324 + 1.0)
            )) {
               if (SiteFinder.isChunkReady(level, p.method_10263() >> 4, p.method_10260() >> 4) && Earth.isLoaded(level, p)) {
                  for(class_238 part : level.method_8320(p).method_26220(level, p).method_1090()) {
                     if (part.method_996(p).method_994(body)) {
                        return false;
                     }
                  }
               } else if (p.method_10263() >= Math.floor(body.field_1323)
                  && p.method_10263() < body.field_1320
                  && p.method_10260() >= Math.floor(body.field_1321)
                  && p.method_10260() < body.field_1324
                  && p.method_10264() >= at.method_10264() - 1) {
                  return false;
               }
            }

            return true;
         }
      } else {
         return false;
      }
   }

   public static boolean safeToStand(class_3218 level, class_2338 at, class_1308 mob) {
      if (!safeToStand(level, at, mob.method_17681(), mob.method_17682())) {
         return false;
      } else {
         // Besides the block checks, the level's method_8587 test on the mob's own box, moved to
         // the spot, must pass.
         return level.method_8587(mob, mob.method_18377(mob.method_18376()).method_30757(class_243.method_24955(at)));
      }
   }

   /**
    * A block is reachable when its centre is within REACH of the eye and a ray to the centre, or
    * to one of the six points 0.49 from the centre toward each face, is clear or stops at the
    * block. With who null, an empty shape context is used.
    */
   public static boolean canReach(class_1922 level, class_243 eye, class_2338 pos, class_1297 who) {
      class_243 centre = class_243.method_24953(pos);
      if (eye.method_1025(centre) > REACH * REACH) {
         return false;
      } else {
         class_3726 context = who == null ? class_3726.method_16194() : class_3726.method_16195(who);
         if (sees(level, eye, centre, pos, context)) {
            return true;
         } else {
            for(class_2350 face : class_2350.values()) {
               class_243 aim = centre.method_1031(face.method_10148() * 0.49, face.method_10164() * 0.49, face.method_10165() * 0.49);
               if (eye.method_1025(aim) <= REACH * REACH && sees(level, eye, aim, pos, context)) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   /**
    * A ray that hits nothing counts as clear. A hit also counts when it lands on pos, or on the
    * block behind pos through the face toward pos, meaning the ray passed through pos.
    */
   private static boolean sees(class_1922 level, class_243 eye, class_243 aim, class_2338 pos, class_3726 context) {
      class_3965 hit = level.method_17742(new class_3959(eye, aim, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, context));
      if (hit.method_17783() == class_239.class_240.field_1333) {
         return true;
      } else {
         class_2338 at = hit.method_17777();
         return at.equals(pos) || at.method_10093(hit.method_17780()).equals(pos);
      }
   }

   /**
    * Searches an 11 by 11 by 8 box around pos (x and z within 5, y from 4 below to 3 above) for a
    * standing spot: the floor below passes method_51366, while the spot and the block above it
    * don't, and the spot is neither pos nor directly below pos. Of the spots from whose eye height
    * pos can be reached, the one nearest to from is returned, or null if there is none.
    */
   public static class_2338 vantage(class_3218 level, class_2338 pos, class_243 from, float eyeHeight) {
      class_2338 best = null;
      double bestD = Double.MAX_VALUE;
      class_2338.class_2339 at = new class_2338.class_2339();

      for(int dx = -5; dx <= 5; ++dx) {
         for(int dz = -5; dz <= 5; ++dz) {
            for(int dy = -4; dy <= 3; ++dy) {
               at.method_10103(pos.method_10263() + dx, pos.method_10264() + dy, pos.method_10260() + dz);
               if (!at.equals(pos) && !at.method_10084().equals(pos) && Earth.isLoaded(level, at.method_10074()) && Earth.isLoaded(level, at.method_10084())) {
                  if (SiteFinder.isChunkReady(level, at.method_10263() >> 4, at.method_10260() >> 4)
                     && level.method_8320(at.method_10074()).method_51366()
                     && !level.method_8320(at).method_51366()
                     && !level.method_8320(at.method_10084()).method_51366()) {
                     class_243 eye = new class_243(at.method_10263() + 0.5, (double)at.method_10264() + eyeHeight, at.method_10260() + 0.5);
                     if (canReach(level, eye, pos, null)) {
                        double d = from.method_1028(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5);
                        if (d < bestD) {
                           bestD = d;
                           best = at.method_10062();
                        }
                     }
                  }
               }
            }
         }
      }

      return best;
   }

   /**
    * Saves crew progress. lastProgressTick moves only if the index moved, and w.done is copied,
    * with the site marked started on first progress and a save, only when it changed.
    */
   private static void progressed(FeudData data, CampBuilder.BuildJob job, Pack pack, Pack.Works w, long gameTime, int before) {
      if (job.index != before) {
         job.lastProgressTick = gameTime;
      }

      if (w.done != job.index) {
         w.done = job.index;
         if (pack.builtTier == 0 && !pack.buildStarted && job.index > 0) {
            pack.buildStarted = true;
         }

         data.changed();
      }
   }

   /**
    * Returns the crew members that are present and alive in this level, stamping them as seen now.
    * Members that can't be found are kept for LOST_BUILDER_TICKS after they were last seen, so a
    * briefly unloaded builder comes back. Those found dead, or missing longer, are dropped from
    * the crew and from builderPack.
    */
   private List<class_1308> builders(class_3218 level, CampBuilder.Crew crew, long gameTime) {
      List<class_1308> out = new ArrayList<>();
      Iterator<java.util.Map.Entry<UUID, Long>> it = crew.mobs.entrySet().iterator();

      while(it.hasNext()) {
         java.util.Map.Entry<UUID, Long> e = it.next();
         class_1297 entity = level.method_14190(e.getKey());
         if (entity instanceof class_1308 m && m.method_5805() && !m.method_31481()) {
            e.setValue(gameTime);
            m.method_41329();
            out.add(m);
         } else if (gameTime - e.getValue() > LOST_BUILDER_TICKS || entity != null && !entity.method_5805()) {
            it.remove();
            this.builderPack.remove(e.getKey());
         }
      }

      return out;
   }

   /**
    * Makes a builder drop a living player target unless the mob's method_6065 result is that
    * player or the player is within BUILDER_CALM_RANGE. The target is set to null, two memory
    * entries are erased and navigation is stopped.
    */
   private static void keepWorking(class_1308 m) {
      class_1309 target = m.method_5968();
      if (target instanceof class_1657 p && p.method_5805()) {
         if (m.method_6065() == p) {
            return;
         }

         if (m.method_5858(p) <= BUILDER_CALM_RANGE * BUILDER_CALM_RANGE) {
            return;
         }

         m.method_5980(null);
         m.method_18868().method_18875(class_4140.field_22355);
         m.method_18868().method_18875(class_4140.field_22333);
         m.method_5942().method_6340();
      }
   }

   /**
    * A builder counts as fighting while its target is alive, unless that target is a player
    * excluded by method_7325. Fighting builders don't count as workers.
    */
   private static boolean fighting(class_1308 m) {
      class_1309 target = m.method_5968();
      return target != null && target.method_5805() && (!(target instanceof class_1657 p) || !p.method_7325());
   }

   /**
    * Nearest by squared distance to the block centre; returns null for an empty list.
    */
   private static class_1308 nearest(List<class_1308> mobs, class_2338 pos) {
      class_1308 best = null;
      double bestD = Double.MAX_VALUE;

      for(class_1308 m : mobs) {
         double d = m.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
         if (d < bestD) {
            bestD = d;
            best = m;
         }
      }

      return best;
   }

   /**
    * Sends idle builder i toward step index + 6i, clamped to the last step, when it is more than 3
    * blocks away (9 squared). With index 10 and three idle builders, they head for steps 10, 16
    * and 22. The target is one block above the step's position.
    */
   private static void steer(List<class_1308> idle, CampBuilder.BuildJob job) {
      for(int i = 0; i < idle.size(); ++i) {
         int at = Math.min(job.ops.size() - 1, job.index + i * 6);
         CampBlueprint.Placement op = job.ops.get(at);
         class_2338 pos = job.origin.method_10069(op.rx(), op.ry(), op.rz());
         class_1308 m = idle.get(i);
         if (m.method_5649(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5) > 9.0) {
            m.method_5942().method_6337(pos.method_10263() + 0.5, pos.method_10264() + 1, pos.method_10260() + 0.5, 1.0);
         }
      }
   }

   /**
    * Places one step with visible effects and returns applyOp's cut flag. A worker limits
    * foundation columns to 5 blocks below its feet, and the rest is reported as cut so the caller
    * defers it. The worker looks at the block, takes the placed block into its hand if the hand
    * was empty or already held a crew item, and swings. A new block gets its sound and particles;
    * a removed one gets its level event.
    */
   private static boolean placeInView(class_3218 level, class_2338 pos, CampBlueprint.Placement op, FamilyPalette palette, CampBuilder.BuildJob job, class_1308 worker) {
      class_2680 before = level.method_8320(pos);
      boolean cut = applyOp(level, pos, op, palette, job, worker == null ? Integer.MIN_VALUE : worker.method_31478() - 5);
      class_2680 after = level.method_8320(pos);
      class_2338 shown = pos;
      // A foundation column that left pos unchanged filled below it, so the effects point at the
      // block below instead.
      if (after == before && op.material() == CampBlueprint.Material.FOUNDATION_COLUMN) {
         shown = pos.method_10074();
         after = level.method_8320(shown);
      }

      if (worker != null) {
         worker.method_5988().method_20248(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
         if (worker.method_6047().method_7960() || worker.method_5752().contains(TAG_BUILDER_HOLDS)) {
            class_1799 held = after.method_26215() ? class_1799.field_8037 : new class_1799(after.method_26204().method_8389());
            worker.method_5673(class_1304.field_6173, held);
            worker.method_5946(class_1304.field_6173, 0.0F);
            worker.method_5780(TAG_BUILDER_HOLDS);
         }

         worker.method_6104(class_1268.field_5808);
      }

      if (after.method_26215()) {
         if (!before.method_26215()) {
            level.method_20290(2001, pos, class_2248.method_9507(before));
         }
      } else {
         class_2498 sound = after.method_26231();
         level.method_8396(
            null, shown, sound.method_10598(), class_3419.field_15245, (sound.method_10597() + 1.0F) / 2.0F, sound.method_10599() * 0.8F
         );
         level.method_14199(new class_2388(class_2398.field_11217, after), shown.method_10263() + 0.5, shown.method_10264() + 0.5, shown.method_10260() + 0.5, 6, 0.3, 0.3, 0.3, 0.05);
      }

      return cut;
   }

   /**
    * True when applyOp would leave the spot as it is. That covers a spot outside the build height,
    * a protected block (indestructible, a non-empty container, or a player block when protected),
    * a chest or barrel placed onto its own kind, an AIR step over air or any container, and a spot
    * already holding the exact target state. buildInView skips steps on this without crew budget,
    * so it must agree with applyOp.
    */
   static boolean isNoOp(class_3218 level, class_2338 pos, CampBlueprint.Placement op, FamilyPalette palette, CampBuilder.BuildJob job) {
      if (pos.method_10264() > Earth.bottom(level) && pos.method_10264() < Earth.top(level) - 1) {
         class_2680 existing = level.method_8320(pos);
         if (op.material() != CampBlueprint.Material.FOUNDATION_COLUMN) {
            return !SiteFinder.isIndestructibleBlock(existing)
               && !SiteFinder.isNonEmptyContainer(level, pos, existing)
               && (
                  !job.protectPlayerBlocks || !SiteFinder.isPlayerBlockAt(level, job.origin, pos, job.ownedPositions, job.ownedContainers)
               )
               && (!op.material().isChest() || !(existing.method_26204() instanceof class_4739))
               && (op.material() != CampBlueprint.Material.BARREL || !(existing.method_26204() instanceof class_3708))
               ? (
                  op.material() == CampBlueprint.Material.AIR
                     ? existing.method_26215()
                        || existing.method_26204() instanceof class_4739
                        || existing.method_26204() instanceof class_3708
                        || SiteFinder.isContainerBlock(level, pos, existing)
                     : existing == palette.resolve(op, job.packColor)
               )
               : true;
         } else {
            // A foundation column is already done when its top block is solid, fluid-free and not
            // replaceable.
            if (existing.method_51366() && existing.method_26227().method_15769() && !existing.method_45474()) {
               return true;
            } else {
               if (!SiteFinder.isIndestructibleBlock(existing) && !SiteFinder.isNonEmptyContainer(level, pos, existing)) {
                  return job.protectPlayerBlocks && SiteFinder.isPlayerBlockAt(level, job.origin, pos, job.ownedPositions, job.ownedContainers);
               } else {
                  return true;
               }
            }
         }
      } else {
         return true;
      }
   }

   /**
    * Counts the placement for the works and records the block's registry id under its
    * origin-relative position key; air removes the key.
    */
   private static void placed(CampBuilder.BuildJob job, class_2338 pos, class_2680 state) {
      if (job.works != null) {
         job.works.placedCount++;
      }

      if (job.placedSink != null) {
         long at = class_2338.method_10064(
            pos.method_10263() - job.origin.method_10263(),
            pos.method_10264() - job.origin.method_10264(),
            pos.method_10260() - job.origin.method_10260()
         );
         if (state.method_26215()) {
            job.placedSink.remove(at);
         } else {
            job.placedSink.put(at, class_7923.field_41175.method_10221(state.method_26204()).toString());
         }
      }
   }

   private static void applyOp(class_3218 level, class_2338 pos, CampBlueprint.Placement op, FamilyPalette palette, CampBuilder.BuildJob job) {
      applyOp(level, pos, op, palette, job, Integer.MIN_VALUE);
   }

   // Returns true when a foundation column was cut short at minY and still needs finishing.
   static boolean applyOp(class_3218 level, class_2338 pos, CampBlueprint.Placement op, FamilyPalette palette, CampBuilder.BuildJob job, int minY) {
      if (pos.method_10264() > Earth.bottom(level) && pos.method_10264() < Earth.top(level) - 1) {
         if (op.material() == CampBlueprint.Material.FOUNDATION_COLUMN) {
            class_2680 fill = palette.foundation.method_9564();
            String fillId = class_7923.field_41175.method_10221(palette.foundation).toString();
            class_2338.class_2339 cur = new class_2338.class_2339(pos.method_10263(), pos.method_10264(), pos.method_10260());

            for(int depth = 0; depth < MAX_FOUNDATION_DEPTH && cur.method_10264() > Earth.bottom(level) + 1 && Earth.isLoaded(level, cur); ++depth) {
               class_2680 existing = level.method_8320(cur);
               if (existing.method_27852(palette.foundation) && job.placedSink != null) {
                  String ours = job.placedSink
                     .get(
                        class_2338.method_10064(
                           cur.method_10263() - job.origin.method_10263(),
                           cur.method_10264() - job.origin.method_10264(),
                           cur.method_10260() - job.origin.method_10260()
                        )
                     );
                  if (fillId.equals(ours)) {
                     cur.method_10100(0, -1, 0);
                     continue;
                  }
               }

               if (!(existing.method_51366() && existing.method_26227().method_15769() && !existing.method_45474())
                  && !SiteFinder.isIndestructibleBlock(existing)
                  && !SiteFinder.isNonEmptyContainer(level, cur, existing)
                  && (
                     !job.protectPlayerBlocks || !SiteFinder.isPlayerBlockAt(level, job.origin, cur, job.ownedPositions, job.ownedContainers)
                  )) {
                  // With pos at y 70, minY 64 and air down to 60, the column fills 70 through 64;
                  // y 63 is then below minY, so true is returned with the rest undone.
                  if (cur.method_10264() < minY) {
                     return true;
                  }

                  level.method_8652(cur, fill, 2);
                  placed(job, cur, fill);
                  cur.method_10100(0, -1, 0);
               } else {
                  return false;
               }
            }

            return false;
         } else {
            class_2680 existing = level.method_8320(pos);
            if (SiteFinder.isIndestructibleBlock(existing)) {
               return false;
            } else if (SiteFinder.isNonEmptyContainer(level, pos, existing)) {
               return false;
            } else if (job.protectPlayerBlocks
               && SiteFinder.isPlayerBlockAt(level, job.origin, pos, job.ownedPositions, job.ownedContainers)) {
               return false;
            } else {
               boolean wasChestOrBarrel = existing.method_26204() instanceof class_4739 || existing.method_26204() instanceof class_3708;
               if (op.material().isChest() && existing.method_26204() instanceof class_4739) {
                  return false;
               } else if (op.material() == CampBlueprint.Material.BARREL && existing.method_26204() instanceof class_3708) {
                  return false;
               } else {
                  class_2680 target = palette.resolve(op, job.packColor);
                  if (op.material() == CampBlueprint.Material.AIR) {
                     if (!wasChestOrBarrel && !SiteFinder.isContainerBlock(level, pos, existing)) {
                        // Clearing uses flag 2 and placing uses flag 3, and only a successful
                        // change is recorded.
                        if (!existing.method_26215() && level.method_8652(pos, target, 2)) {
                           placed(job, pos, target);
                        }
                        return false;
                     } else {
                        return false;
                     }
                  } else if (op.material().pass == 3 && !target.method_26184(level, pos)) {
                     return false;
                  } else {
                     if (level.method_8652(pos, target, 3)) {
                        placed(job, pos, target);
                     }

                     if (op.material().isChest() && !wasChestOrBarrel) {
                        SettlementTier lootTier = CampLoot.tierForChest(op.material());
                        // Repairs fill only chests whose tier is above the tier being repaired
                        // from, and a chest is filled only while it is empty.
                        boolean shouldFill = job.mode != CampBuilder.Mode.REPAIR || lootTier.level > job.fromTier;
                        if (shouldFill) {
                           class_2586 be = level.method_8321(pos);
                           if (be instanceof class_1263 container && container.method_5442()) {
                              // The position is mixed into the pack seed so that each chest gets
                              // its own repeatable loot.
                              long posSeed = job.seed ^ (pos.method_10263() * 341873128712L ^ pos.method_10260() * 132897987541L);
                              // The chest gets a custom title from CampLoot through its data
                              // components before it is filled.
                              be.method_58685(
                                 be.method_58693(),
                                 class_9326.method_57841()
                                    .method_57854(class_9334.field_49631, CampLoot.chestTitle(level, job.packId, job.packTitle, lootTier))
                                    .method_57852()
                              );
                              CampLoot.fill(container, job.family, lootTier, posSeed);
                              be.method_5431();
                           }
                        }
                     } else if (op.material() == CampBlueprint.Material.BARREL && !wasChestOrBarrel && job.mode != CampBuilder.Mode.REPAIR) {
                        class_2586 be = level.method_8321(pos);
                        if (be instanceof class_1263 container && container.method_5442()) {
                           long posSeed = job.seed ^ (pos.method_10263() * 9187L ^ pos.method_10260() * 7919L);
                           CampLoot.fillBarrel(container, job.family, posSeed);
                        }
                     }

                     return false;
                  }
               }
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Re-places banners to match the pack's current colours and vassals at a ready built site, and
    * returns true once done; false means try again later. Only recorded placements are touched: a
    * banner spot is replaced when the pack placed what stands there, and a new vassal banner goes
    * into air with a fence and a pillar under it where those are air. Without recorded placements
    * nothing changes, yet true is returned. For towns, banners for vassal slots beyond the current
    * vassal count are removed.
    */
   public boolean rebanner(class_3218 level, Feud feud, Pack pack) {
      if (level != null && pack != null && pack.siteSet && pack.builtTier > 0) {
         SettlementTier built = SettlementTier.byLevel(pack.builtTier);
         if (!SiteFinder.isSiteReady(level, new class_2338(pack.siteX, pack.siteY, pack.siteZ), built.radius)) {
            return false;
         } else {
            int displayColor = feud.top(pack).color;
            List<Integer> vassals = vassalColors(feud, pack);
            List<CampBlueprint.Placement> banners = CampBlueprint.bannerPlacements(pack.id, pack.family, displayColor, vassals, pack.siteFacing, built);
            FamilyPalette palette = FamilyPalette.of(pack.family);
            class_2338 origin = new class_2338(pack.siteX, pack.siteY, pack.siteZ);
            boolean recorded = !pack.placed.isEmpty();

            for(CampBlueprint.Placement op : banners) {
               if (!recorded) {
                  break;
               }

               if (!CampBlueprint.isSkipped(op.zone(), op.rx(), op.rz(), pack.skippedZones, pack.skippedColumns)) {
                  class_2338 pos = origin.method_10069(op.rx(), op.ry(), op.rz());
                  if (SiteFinder.isChunkReady(level, pos.method_10263() >> 4, pos.method_10260() >> 4) && Earth.isLoaded(level, pos)) {
                     class_2680 existing = level.method_8320(pos);
                     // Vassal banners are added only to a settlement that isn't ruined.
                     boolean newVassalBanner = !pack.builtRuined
                        && op.material() == CampBlueprint.Material.VASSAL_BANNER
                        && existing.method_26215();
                     if (placedHere(pack, origin, pos, existing) || newVassalBanner) {
                        if (newVassalBanner) {
                           class_2338 below = pos.method_10074();
                           if (level.method_8320(below).method_26215()) {
                              setNoted(level, pack, origin, below, palette.fence.method_9564());
                           }

                           class_2338 base = below.method_10074();
                           if (level.method_8320(base).method_26215()) {
                              setNoted(level, pack, origin, base, palette.pillar.method_9564());
                           }
                        }

                        setNoted(level, pack, origin, pos, palette.resolve(op, displayColor));
                     }
                  }
               }
            }

            if (built == SettlementTier.TOWN && recorded) {
               List<CampBlueprint.Spot> allVassalSpots = CampBlueprint.vassalBannerSpots(pack.siteFacing);

               // Take down banners for vassal slots that are no longer filled.
               for(int i = vassals.size(); i < allVassalSpots.size(); ++i) {
                  CampBlueprint.Spot s = allVassalSpots.get(i);
                  if (!CampBlueprint.isSkipped("town_kings_hall", s.rx(), s.rz(), pack.skippedZones, pack.skippedColumns)) {
                     class_2338 pos = origin.method_10069(s.rx(), s.ry(), s.rz());
                     if (SiteFinder.isChunkReady(level, pos.method_10263() >> 4, pos.method_10260() >> 4) && Earth.isLoaded(level, pos)) {
                        // The banner and the two blocks under it are cleared only where the pack's
                        // record matches what stands there.
                        for(class_2338 part : List.of(pos, pos.method_10074(), pos.method_10087(2))) {
                           if (Earth.isLoaded(level, part)) {
                              class_2680 here = level.method_8320(part);
                              if (!here.method_26215() && placedHere(pack, origin, part, here)) {
                                 setNoted(level, pack, origin, part, class_2246.field_10124.method_9564());
                              }
                           }
                        }
                     }
                  }
               }
            }

            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Compares the registry id recorded at the relative position with the block standing there; an
    * unrecorded spot never counts as the pack's.
    */
   private static boolean placedHere(Pack pack, class_2338 origin, class_2338 pos, class_2680 state) {
      String mine = pack.placed
         .get(class_2338.method_10064(pos.method_10263() - origin.method_10263(), pos.method_10264() - origin.method_10264(), pos.method_10260() - origin.method_10260()));
      return mine != null && mine.equals(class_7923.field_41175.method_10221(state.method_26204()).toString());
   }

   /**
    * Sets the block with flag 3 and keeps pack.placed in step: air removes the record, and
    * anything else records its registry id.
    */
   private static void setNoted(class_3218 level, Pack pack, class_2338 origin, class_2338 pos, class_2680 state) {
      level.method_8652(pos, state, 3);
      long at = class_2338.method_10064(pos.method_10263() - origin.method_10263(), pos.method_10264() - origin.method_10264(), pos.method_10260() - origin.method_10260());
      if (state.method_26215()) {
         pack.placed.remove(at);
      } else {
         pack.placed.put(at, class_7923.field_41175.method_10221(state.method_26204()).toString());
      }
   }

   private static long colKey(int rx, int rz) {
      return CampBlueprint.colKey(rx, rz);
   }

   private static List<Integer> vassalColors(Feud feud, Pack pack) {
      List<Integer> colors = new ArrayList<>();

      for(Pack v : feud.vassals(pack)) {
         colors.add(v.color);
      }

      return colors;
   }

   /**
    * Null when the dimension can't be resolved or Earth.canBuildIn refuses the level.
    */
   private static class_3218 resolveBuildLevel(MinecraftServer server, String dimension) {
      class_3218 level = resolveLevel(server, dimension);
      return level != null && Earth.canBuildIn(level) ? level : null;
   }

   /**
    * A malformed dimension string throws while the identifier is parsed; that, like an unknown
    * level, gives null.
    */
   private static class_3218 resolveLevel(MinecraftServer server, String dimension) {
      try {
         return server.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(dimension)));
      } catch (RuntimeException e) {
         return null;
      }
   }

   /**
    * Supplies a builder mob for a crew, or null. buildInView tags the mob, confines it near the
    * site and adds it to the crew.
    */
   public interface Hiring {
      class_1308 hire(class_3218 level, Pack pack, class_2338 origin, int radius);
   }

   /**
    * queued says whether a job was registered; the skip lists report what filtering left out even
    * when nothing was queued.
    */
   public record QueueResult(boolean queued, List<String> skippedZones, int skippedRingColumns) {
   }

   static Pack.AutoBuildAction autoActionFor(Pack pack) {
      return pack == null ? Pack.AutoBuildAction.NONE : pack.autoBuildAction();
   }

   /**
    * One queued job: a fixed, ordered step list placed from index onward, plus what the job needs
    * to tell its own blocks from players'.
    */
   private static final class BuildJob {
      final UUID packId;
      final class_5321<class_1937> dimension;
      final class_2338 origin;
      final int siteFacing;
      final Family family;
      final int packColor;
      final String packTitle;
      final int fromTier;
      final int toTier;
      final CampBuilder.Mode mode;
      final boolean automatic;
      final boolean protectPlayerBlocks;
      final List<CampBlueprint.Placement> ops;
      final Set<CampBlueprint.Spot> ownedPositions;
      final Set<CampBlueprint.Spot> ownedContainers;
      final List<Integer> vassalColors;
      final Set<String> skippedZones;
      final Set<Long> skippedColumns;
      /**
       * The two halves of the pack id XORed together; the loot seeds for chests and barrels are
       * derived from it per position.
       */
      final long seed;
      final Runnable onComplete;
      /**
       * Next step in ops; every step before it has been placed, skipped or deferred.
       */
      int index;
      /**
       * Last tick the job progressed or was deliberately paused, compared against
       * STALL_TIMEOUT_TICKS.
       */
      long lastProgressTick;
      boolean stalled;
      /**
       * Crewed works this job advances, or null for a job that tick places directly.
       */
      Pack.Works works;
      /**
       * Zones blocked by this job's filtering; they are copied into new Works so that resumes
       * leave them out.
       */
      Set<String> blockedZones;
      Set<Long> blockedCols;
      /**
       * Origin-relative position keys mapped to registry ids, updated by placed; null records
       * nothing.
       */
      Map<Long, String> placedSink;
      /**
       * First tick a held site was found not ready, or -1 while not waiting.
       */
      long terrainWaitSince;

      BuildJob(
         UUID packId,
         class_5321<class_1937> dimension,
         class_2338 origin,
         int siteFacing,
         Family family,
         int packColor,
         String packTitle,
         int fromTier,
         int toTier,
         CampBuilder.Mode mode,
         boolean automatic,
         boolean protectPlayerBlocks,
         List<CampBlueprint.Placement> ops,
         Set<CampBlueprint.Spot> ownedPositions,
         Set<CampBlueprint.Spot> ownedContainers,
         List<Integer> vassalColors,
         Set<String> skippedZones,
         Set<Long> skippedColumns,
         long startTick,
         Runnable onComplete
      ) {
         this.blockedZones = Set.of();
         this.blockedCols = Set.of();
         this.terrainWaitSince = -1L;
         this.packId = packId;
         this.dimension = dimension;
         this.origin = origin;
         this.siteFacing = siteFacing;
         this.family = family;
         this.packColor = packColor;
         this.packTitle = packTitle;
         this.fromTier = fromTier;
         this.toTier = toTier;
         this.mode = mode;
         this.automatic = automatic;
         this.protectPlayerBlocks = protectPlayerBlocks;
         this.ops = ops;
         this.ownedPositions = ownedPositions;
         this.ownedContainers = ownedContainers;
         // Copies are taken so that later changes to the pack's collections don't alter a running
         // job.
         this.vassalColors = vassalColors == null ? List.of() : List.copyOf(vassalColors);
         this.skippedZones = skippedZones == null ? Set.of() : Set.copyOf(skippedZones);
         this.skippedColumns = skippedColumns == null ? Set.of() : Set.copyOf(skippedColumns);
         this.seed = packId.getMostSignificantBits() ^ packId.getLeastSignificantBits();
         this.lastProgressTick = startTick;
         this.onComplete = onComplete;
      }
   }

   private static final class Crew {
      /**
       * Member mob id mapped to the last tick the mob was seen, kept in hire order.
       */
      final Map<UUID, Long> mobs = new LinkedHashMap<>();
      /**
       * -1 while the origin isn't loaded; otherwise the tick it became loaded, for SETTLE_TICKS.
       */
      long loadedSince = -1L;
      long nextHire;
      /**
       * Fractional placements owed to the crew, capped at 3.
       */
      double budget;
      long waitingSince = -1L;
      class_2338 vantage;
      /**
       * Step index that vantage was chosen for; -1 means none is chosen.
       */
      int vantageFor = -1;
      /**
       * Whether the last tick ran unseen, used to log only the transitions.
       */
      boolean offscreen;
      int failedHires;
      boolean logged;
      long lastReport;
      /**
       * Step index at the last progress report, compared to detect a build that isn't moving.
       */
      int reportedAt = -1;
   }

   /**
    * Replaceable view test taking the same arguments as seenByPlayer, set through setSight.
    */
   public interface Sight {
      boolean seen(MinecraftServer server, class_3218 level, class_2338 origin, int radius);
   }

   /**
    * One held chunk ticket and the data needed to recheck it: targetX, targetZ and standoffRadius
    * for the player test, acquiredAtTick for timeouts and turns, and renewedAtTick for renewals.
    */
   private static final class HeldTicket {
      final class_5321<class_1937> dimension;
      final class_1923 center;
      final int ticketRadius;
      final int targetX;
      final int targetZ;
      final int standoffRadius;
      final long acquiredAtTick;
      long renewedAtTick;
      CampBuilder.TicketPurpose purpose;
      /**
       * Set by holdSite; exempts the ticket from release when players come near.
       */
      boolean crewed;
      int searchAttempts;
      /**
       * The stepwise Earth search of checkAutoBuilds' direct path, living as long as this ticket.
       */
      EarthSiteSearch earthSearch;

      HeldTicket(
         class_5321<class_1937> dimension, class_1923 center, int ticketRadius, int targetX, int targetZ, int standoffRadius, long gameTime, CampBuilder.TicketPurpose purpose
      ) {
         this.dimension = dimension;
         this.center = center;
         this.ticketRadius = ticketRadius;
         this.targetX = targetX;
         this.targetZ = targetZ;
         this.standoffRadius = standoffRadius;
         this.acquiredAtTick = gameTime;
         this.renewedAtTick = gameTime;
         this.purpose = purpose;
      }
   }

   /**
    * ABANDONED_RUIN jobs belong to no live pack and are tracked through the feud's abandoned
    * sites.
    */
   private static enum Mode {
      BUILD,
      RUIN,
      REPAIR,
      ABANDONED_RUIN;
   }

   /**
    * blockedZones and blockedRingCols feed the skip sets; skippedZones holds labelled names for
    * messages, and skippedRingColumns gives the count of blocked columns.
    */
   private record FilterResult(
      List<CampBlueprint.Placement> ops, Set<String> blockedZones, Set<Long> blockedRingCols, List<String> skippedZones, int skippedRingColumns
   ) {
   }

   /**
    * sink is the map new placements are recorded into, or null when ownership comes from the
    * blueprint.
    */
   private record Ownership(Set<CampBlueprint.Spot> positions, Set<CampBlueprint.Spot> containers, Map<Long, String> sink) {
   }

   /**
    * PREP loads ground for a search or for a build not yet queued, BUILD backs a running job, and
    * REBANNER backs a banner refresh; maintainOffscreenTickets treats each differently.
    */
   private static enum TicketPurpose {
      PREP,
      BUILD,
      REBANNER;
   }
}
