// Stand-in for Minecraft 1.21.1's Path (class_11): the blocks a mob walks through to get somewhere.
package net.minecraft;

import java.util.List;

/** A walk, block by block; it may end short of where it was meant to go. */
public class class_11 {
	private final List<class_2338> nodes;
	private final boolean reachesTarget;
	private int index;

	public class_11(List<class_2338> nodes, boolean reachesTarget) {
		this.nodes = nodes;
		this.reachesTarget = reachesTarget;
	}

	/** isFinished */
	public boolean method_46() {
		return index >= nodes.size();
	}

	/** reachesTarget */
	public boolean method_21655() {
		return reachesTarget;
	}

	/** The block the mob is walking to next, or null at the end. */
	class_2338 next() {
		return method_46() ? null : nodes.get(index);
	}

	void advance() {
		index++;
	}
}
