// Stand-in for Minecraft 1.21.1's ServerBossBar (class_3213): a boss bar shown to chosen players.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** A boss bar and the players who see it; a player who starts to see it receives its name. */
public class class_3213 extends class_1259 {
	private final Set<class_3222> players = new LinkedHashSet<>();

	public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
		super(name, color, style);
	}

	/** addPlayer */
	public void method_14088(class_3222 player) {
		if (players.add(player)) player.receive("[bossbar] " + name.getString());
	}

	/** removePlayer */
	public void method_14089(class_3222 player) {
		players.remove(player);
	}

	/** getPlayers */
	public Collection<class_3222> method_14092() {
		return Collections.unmodifiableSet(players);
	}

	/** clearPlayers */
	public void method_14094() {
		players.clear();
	}
}
