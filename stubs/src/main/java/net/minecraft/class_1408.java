// Stand-in for Minecraft 1.21.1's EntityNavigation (class_1408): finds a walk for a mob and moves it along.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Walks a mob on foot. A path is searched block by block (A*, up to {@link #MAX_NODES} blocks,
 * stepping up one block or down three, never into lava, over tall fences or into unloaded chunks);
 * when the target can't be reached the walk ends at the nearest block found.
 */
public class class_1408 {
	private static final int MAX_NODES = 1000;
	private final class_1308 mob;
	private class_11 path;
	private double speed;

	public class_1408(class_1308 mob) {
		this.mob = mob;
	}

	/** startMovingTo: whether there is a walk toward the spot. */
	public boolean method_6337(double x, double y, double z, double speed) {
		this.path = findPath(class_2338.method_49637(x, y, z));
		this.speed = speed;
		return path != null;
	}

	/** stop */
	public void method_6340() {
		path = null;
	}

	/** getCurrentPath */
	public class_11 method_6345() {
		return path;
	}

	/** isIdle */
	public boolean method_6357() {
		return path == null || path.method_46();
	}

	void tick() {
		if (method_6357()) return;
		class_2338 next = path.next();
		class_1937 world = mob.method_37908();
		if (!walkable(world, next)) {
			path = null;
			return;
		}
		double tx = next.method_10263() + 0.5, tz = next.method_10260() + 0.5;
		double dx = tx - mob.method_23317(), dz = tz - mob.method_23321();
		double dist = Math.sqrt(dx * dx + dz * dz);
		double step = mob.attributeValue(class_5134.field_23719) * speed * 0.5;
		class_1293 slowness = mob.getActiveStatusEffects().get(class_1294.field_5909);
		if (slowness != null) step *= Math.max(0, 1 - 0.15 * (slowness.getAmplifier() + 1));
		if (mob.method_5799()) step *= 0.5;
		if (dist > 1e-6) mob.setRotation((float) Math.toDegrees(Math.atan2(-dx, dz)), mob.getPitch());
		if (dist <= step) {
			mob.method_5814(tx, next.method_10264(), tz);
			path.advance();
		} else {
			// It steps up at once, and drops only once over the lower block.
			double y = Math.max(mob.method_23318(), next.method_10264());
			mob.method_5814(mob.method_23317() + dx / dist * step, y, mob.method_23321() + dz / dist * step);
		}
	}

	private record Node(class_2338 pos, Node from, double cost, double guess) {
	}

	private class_11 findPath(class_2338 target) {
		class_1937 world = mob.method_37908();
		class_2338 start = mob.method_24515();
		PriorityQueue<Node> open = new PriorityQueue<>((a, b) -> Double.compare(a.cost + a.guess, b.cost + b.guess));
		Map<class_2338, Double> seen = new HashMap<>();
		Node first = new Node(start, null, 0, distance(start, target));
		open.add(first);
		seen.put(start, 0.0);
		Node closest = first;
		int expanded = 0;
		while (!open.isEmpty() && expanded < MAX_NODES) {
			Node n = open.poll();
			expanded++;
			if (n.guess <= 1.5) return path(n, true);
			if (n.guess < closest.guess) closest = n;
			for (class_2338 next : neighbours(world, n.pos)) {
				double cost = n.cost + distance(n.pos, next);
				Double best = seen.get(next);
				if (best != null && best <= cost) continue;
				seen.put(next, cost);
				open.add(new Node(next, n, cost, distance(next, target)));
			}
		}
		return path(closest, false);
	}

	private static class_11 path(Node end, boolean reaches) {
		List<class_2338> nodes = new ArrayList<>();
		for (Node n = end; n != null; n = n.from) nodes.add(n.pos);
		Collections.reverse(nodes);
		if (nodes.size() > 1) nodes.remove(0);
		return new class_11(nodes, reaches);
	}

	private static double distance(class_2338 a, class_2338 b) {
		double dx = a.method_10263() - b.method_10263(), dy = a.method_10264() - b.method_10264(), dz = a.method_10260() - b.method_10260();
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	private static List<class_2338> neighbours(class_1937 world, class_2338 at) {
		List<class_2338> out = new ArrayList<>(4);
		int[][] sides = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
		for (int[] s : sides) {
			class_2338 side = at.method_10069(s[0], 0, s[1]);
			if (!world.method_8393(side.method_10263() >> 4, side.method_10260() >> 4)) continue;
			if (walkable(world, side)) {
				out.add(side);
			} else if (passable(world, side) && passable(world, side.method_10084())) {
				for (int d = 1; d <= 3; d++) {
					class_2338 down = side.method_10087(d);
					if (walkable(world, down)) {
						out.add(down);
						break;
					}
					if (!passable(world, down)) break;
				}
			} else if (walkable(world, side.method_10084()) && passable(world, at.method_10086(2))) {
				out.add(side.method_10084());
			}
		}
		return out;
	}

	/** Whether a mob can stand with its feet in this block: room for feet and head, ground below. */
	static boolean walkable(class_1937 world, class_2338 pos) {
		class_2680 below = world.method_8320(pos.method_10074());
		return passable(world, pos) && passable(world, pos.method_10084()) && below.method_51366() && !tall(below);
	}

	private static boolean passable(class_1937 world, class_2338 pos) {
		class_2680 state = world.method_8320(pos);
		return !state.method_51366() && !state.method_26227().method_15767(class_3486.field_15518);
	}

	/** Fences and walls stand higher than a block, so nothing steps onto them. */
	private static boolean tall(class_2680 state) {
		String id = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
		return id.endsWith("_fence") || id.endsWith("_wall") || id.endsWith("_fence_gate");
	}
}
