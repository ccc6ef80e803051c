package io.github.gardadex.bloodfeud.game;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * The live fights between brutes and players: who a brute is fighting, when the last blow fell,
 * and whether the fight has earned the brute a rise.
 *
 * <p>Pure: no world, no entities. The handlers feed it two events — "this mob hit this player" and
 * "this player hit this mob" — and it answers whether the rise has been earned.
 */
final class Scuffles {
	/** How long a fight survives a lull before it is forgotten. */
	static final long FORGET = 600L;

	/** One fight: the player a brute is fighting, and what has happened so far. */
	static final class Fight {
		final UUID player;
		int hitsLanded;     // blows the brute has landed on the player
		boolean wasHit;     // whether the player has struck the brute
		/**
		 * Time of the latest blow in either direction, in the same units as now.
		 */
		long lastAt;

		Fight(UUID player, long at) { this.player = player; this.lastAt = at; }

		/** The brute has been struck and has landed at least {@code hitsToRise} blows. */
		boolean earned(int hitsToRise) { return wasHit && hitsLanded >= hitsToRise; }
	}

	/**
	 * Each brute has at most one fight; a blow involving another player replaces it.
	 */
	private final Map<UUID, Fight> fights = new HashMap<>();

	/** The brute landed a blow. Returns true once the fight has earned him a rise. */
	boolean mobHit(UUID brute, UUID player, long now, int hitsToRise) {
		Fight f = fight(brute, player, now);
		// The count rises before the check, so the blow that reaches hitsToRise already returns
		// true, and so does every later blow in the same fight.
		f.hitsLanded++;
		return f.earned(hitsToRise);
	}

	/** A player landed a blow on him. Returns true once the fight has earned him a rise. */
	boolean playerHit(UUID brute, UUID player, long now, int hitsToRise) {
		Fight f = fight(brute, player, now);
		f.wasHit = true;
		return f.earned(hitsToRise);
	}

	/** The brute's fight with {@code player}; a fresh one if he was fighting someone else or it went stale. */
	private Fight fight(UUID brute, UUID player, long now) {
		Fight f = fights.get(brute);
		// A gap of exactly FORGET keeps the fight. A gap longer than that, or a change of player,
		// starts again from zero blows and unhit.
		if (f == null || !f.player.equals(player) || now - f.lastAt > FORGET) {
			f = new Fight(player, now);
			fights.put(brute, f);
		}
		// Every blow, either way, keeps the fight alive.
		f.lastAt = now;
		return f;
	}

	/** The fight in progress with {@code brute}, or null if there is none. */
	Fight get(UUID brute) { return fights.get(brute); }

	/** Forget the fight with {@code brute}. */
	void forget(UUID brute) { fights.remove(brute); }

	/** Drops fights idle for longer than {@link #FORGET}. */
	void tick(long now) {
		for (Iterator<Fight> it = fights.values().iterator(); it.hasNext(); )
			if (now - it.next().lastAt > FORGET) it.remove();
	}

	void clear() { fights.clear(); }

	int size() { return fights.size(); }
}
