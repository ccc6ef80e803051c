// Stand-in for Minecraft's Block (intermediary class_2248).
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A kind of block, with one state for every combination of its properties. */
public class class_2248 extends class_4970 {
	private static final List<class_2680> RAW_IDS = new ArrayList<>();

	private final List<class_2680> states = new ArrayList<>();
	private class_2680 defaultState;

	public class_2248(class_4970.class_2251 settings) {
		super(settings);
		Map<Map<class_2769<?>, Comparable<?>>, class_2680> table = new LinkedHashMap<>();
		List<Map<class_2769<?>, Comparable<?>>> combos = new ArrayList<>();
		combos.add(new LinkedHashMap<>());
		for (class_2769<?> p : properties()) {
			List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
			for (Map<class_2769<?>, Comparable<?>> c : combos) {
				for (Comparable<?> v : p.method_11898()) {
					Map<class_2769<?>, Comparable<?>> m = new LinkedHashMap<>(c);
					m.put(p, v);
					next.add(m);
				}
			}
			combos = next;
		}
		synchronized (RAW_IDS) {
			for (Map<class_2769<?>, Comparable<?>> c : combos) {
				class_2680 s = new class_2680(this, c);
				s.table = table;
				table.put(c, s);
				states.add(s);
				RAW_IDS.add(s);
			}
		}
		defaultState = states.get(0);
	}

	/** The properties of this block's states; a property's first value is its default. */
	protected List<class_2769<?>> properties() {
		return List.of();
	}

	protected final void method_9590(class_2680 state) {
		defaultState = state;
	}

	public final class_2680 method_9564() {
		return defaultState;
	}

	/** A number for the state, the same for the whole run. */
	public static int method_9507(class_2680 state) {
		synchronized (RAW_IDS) {
			return state == null ? 0 : Math.max(0, RAW_IDS.indexOf(state));
		}
	}

	/** The state as its neighbours would shape it; the stand-in's blocks have no neighbour-shaped properties. */
	public static class_2680 method_9510(class_2680 state, class_1936 world, class_2338 pos) {
		return state;
	}

	@Override
	public String toString() {
		return "Block{" + class_7923.field_41175.method_10221(this) + "}";
	}
}
