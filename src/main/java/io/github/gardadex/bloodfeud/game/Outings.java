package io.github.gardadex.bloodfeud.game;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_2487;
import net.minecraft.class_39;

/**
 * Tracks packs' mobs out on raids and patrols. An outing has leaders, whose return ends it, and
 * members, who are merely out with it; an outing without leaders ends when its members are gone
 * or have stayed far off too long.
 */
final class Outings {
    private final Map<UUID, Outing> outings = new HashMap<>();
    /** The outing each member belongs to. */
    private final Map<UUID, Outing> byMember = new HashMap<>();

    /** How long a leaderless outing may stay far off before it is over. */
    static final long GRUNTS_LINGER = 400L;

    static final class Outing {
        final UUID id = UUID.randomUUID(), pack;
        final boolean patrol;
        final Set<UUID> leaders = new HashSet<>(), members = new HashSet<>();
        long farSince = -1, restWindow;
        Outing(UUID pack, boolean patrol) { this.pack = pack; this.patrol = patrol; }
    }

    /** The outing each leader belongs to. */
    private final Map<UUID, Outing> byLeader = new HashMap<>();

    /**
     * The new outing has no leaders or members. The caller adds them.
     */
    Outing start(UUID pack, boolean patrol) {
        var o = new Outing(pack, patrol);
        outings.put(o.id, o);
        return o;
    }

    /** Adds a leader; an outing with leaders lasts while any of them is out. */
    void addLeader(Outing o, UUID id) { o.leaders.add(id); byLeader.put(id, o); }

    /** Adds a member; members don't keep an outing with leaders going. */
    void addMember(Outing o, UUID id) { o.members.add(id); byMember.put(id, o); }

    Outing ofMember(UUID id) { return byMember.get(id); }

    Outing ofLeader(UUID id) { return byLeader.get(id); }

    boolean isMember(UUID id) { return byMember.containsKey(id); }

    /** Whether any outing of this pack is under way. */
    boolean packOut(UUID pack) {
        // This scans every outing, so the cost grows with the number of outings.
        for (var o : outings.values()) if (pack.equals(o.pack)) return true;
        return false;
    }

    /**
     * Only membership is removed. Leaders are untouched, and the outing stays even if it is left
     * empty.
     */
    void leave(UUID id) {
        var o = byMember.remove(id);
        if (o != null) o.members.remove(id);
    }

    /**
     * Returns a copy, so callers can end outings while looping over it.
     */
    Collection<Outing> all() { return new ArrayList<>(outings.values()); }

    /** Ends an outing and returns the members it released. */
    List<UUID> end(Outing o) {
        outings.remove(o.id);
        // A leader is unmapped only while still mapped to this outing, so a leader since added to
        // another outing keeps that mapping.
        for (var id : o.leaders) if (byLeader.get(id) == o) byLeader.remove(id);
        // Copied before the maps are cleared, so the returned list stays filled.
        var freed = new ArrayList<>(o.members);
        for (var id : freed) byMember.remove(id);
        o.members.clear();
        return freed;
    }

    void clear() { outings.clear(); byMember.clear(); byLeader.clear(); }

    /** When the pack may go out again after this outing; -1 for outings with leaders. */
    static long restAfter(Outing o, long gameTime) {
        if (!o.leaders.isEmpty()) return -1;
        // For example, ending at 5000 gives 6200, unless restWindow is later.
        return Math.max(gameTime + 1_200L, o.restWindow);
    }

    /** An outing is over when its leaders are in, or, without leaders, when its members are gone or have been far too long. */
    static boolean over(boolean hadOfficers, boolean officersOut, int strayCount, long farForTicks) {
        // With leaders, strays and time far off are ignored. The linger limit is inclusive, so
        // exactly 400 ticks ends the outing.
        return hadOfficers ? !officersOut : (strayCount == 0 || farForTicks >= GRUNTS_LINGER);
    }

    /** Entity tag marking a mob as an outing member. */
    static final String TAG = "bloodfeud.member";

    /** Sets up a mob as an outing member. */
    static void outfit(class_1308 m) {
        m.method_5780(TAG);
        // Replace the death loot table.
        var tag = new class_2487();
        // The whole tag is written out, changed in one key and read back, so only DeathLootTable
        // differs.
        m.method_5647(tag);
        tag.method_10582("DeathLootTable", class_39.field_844.method_29177().toString());
        m.method_5651(tag);
        // Nothing it carries drops.
        for (var slot : class_1304.values()) m.method_5946(slot, 0f);
        // And it picks nothing up.
        m.method_5952(false);
        m.method_41329();
    }

    /** Re-applies the member setup for tagged mobs after loading. */
    static void onLoad(class_1308 m) {
        if (m.method_5752().contains(TAG)) m.method_41329();
    }

    /** Restores the mob's own death loot table, if it was a member. */
    static void promote(class_1308 m) {
        // Untagged mobs are left alone. The member tag stays on the mob.
        if (!m.method_5738(TAG)) return;
        var tag = new class_2487();
        m.method_5647(tag);
        // This restores the mob type's own default table.
        tag.method_10582("DeathLootTable", m.method_5864().method_16351().method_29177().toString());
        m.method_5651(tag);
    }
}
