// Stand-in for Minecraft 1.21.1's GoalSelector (class_1355): runs a mob's goals by priority, each holding its controls.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * A mob's goals. Each tick, running goals that may no longer go on stop, then goals whose controls
 * are neither disabled nor held start in priority order, and the running ones tick.
 */
public class class_1355 {
	private final List<Entry> goals = new ArrayList<>();
	private final EnumSet<class_1352.class_4134> disabledControls = EnumSet.noneOf(class_1352.class_4134.class);

	private static final class Entry {
		final int priority;
		final class_1352 goal;
		boolean running;

		Entry(int priority, class_1352 goal) {
			this.priority = priority;
			this.goal = goal;
		}
	}

	public void add(int priority, class_1352 goal) {
		int at = 0;
		while (at < goals.size() && goals.get(at).priority <= priority) at++;
		goals.add(at, new Entry(priority, goal));
	}

	/** disableControl */
	public void method_6274(class_1352.class_4134 control) {
		disabledControls.add(control);
	}

	/** enableControl */
	public void method_6273(class_1352.class_4134 control) {
		disabledControls.remove(control);
	}

	public void tick() {
		EnumSet<class_1352.class_4134> held = EnumSet.noneOf(class_1352.class_4134.class);
		for (Entry e : goals) {
			if (!e.running) continue;
			if (usesDisabled(e.goal) || !e.goal.shouldContinue()) {
				e.running = false;
				e.goal.stop();
			} else {
				held.addAll(e.goal.getControls());
			}
		}
		for (Entry e : goals) {
			if (e.running || usesDisabled(e.goal)) continue;
			boolean free = true;
			for (class_1352.class_4134 control : e.goal.getControls()) free &= !held.contains(control);
			if (free && e.goal.canStart()) {
				e.running = true;
				held.addAll(e.goal.getControls());
				e.goal.start();
			}
		}
		for (Entry e : goals) {
			if (e.running) e.goal.tick();
		}
	}

	private boolean usesDisabled(class_1352 goal) {
		for (class_1352.class_4134 control : goal.getControls()) {
			if (disabledControls.contains(control)) return true;
		}
		return false;
	}
}
