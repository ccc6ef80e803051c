package io.github.gardadex.bloodfeud.feud;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumSet;
import java.util.Set;

/** A being's relation to one particular player. */
public final class Relation {
    /**
     * Beyond this many, remember() drops the oldest memory first.
     */
    public static final int MAX_MEMORIES = 32;

    public boolean nemesis;

    /** Traits this being knows about this player. */
    public final Set<Trait> known = EnumSet.noneOf(Trait.class);

    public boolean met;

    /** Times they killed the player. */
    public int killedPlayer;

    /** Times the player killed them. */
    public int killedByPlayer;

    /** This being's memories of the player, bounded. */
    public final Deque<Memory> memories = new ArrayDeque<>();

    /** Remember something, forgetting the oldest beyond MAX_MEMORIES. */
    public void remember(Memory memory) {
        // Memories are appended newest last, so peekLast() in last() gives the most recent, or
        // null when empty.
        memories.addLast(memory);
        while (memories.size() > MAX_MEMORIES) memories.removeFirst();
    }

    /** The most recent memory, or null if there is none. */
    public Memory last() { return memories.peekLast(); }
}
