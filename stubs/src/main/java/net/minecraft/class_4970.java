// Stand-in for Minecraft's AbstractBlock (intermediary class_4970), its Settings and AbstractBlockState.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What a block is made of: its shape, hardness, light, sounds and fluid, set by its Settings. */
public abstract class class_4970 implements class_1935 {
	protected final class_2251 settings;

	protected class_4970(class_2251 settings) {
		this.settings = settings;
	}

	@Override
	public class_1792 method_8389() {
		return class_1792.forBlock((class_2248) this);
	}

	/** Whether the state may stand at {@code pos}, going by the support its settings ask for. */
	protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
		return switch (settings.support) {
			case FLOOR -> sturdy(world, pos.method_10074(), class_2350.field_11036);
			case GROUND -> {
				class_2680 below = world.method_8320(pos.method_10074());
				yield !below.method_26215() && below.method_26227().method_15769();
			}
			case WALL -> {
				class_2350 facing = state.method_11654(class_2383.field_11177);
				yield sturdy(world, pos.method_10093(facing.method_10153()), facing);
			}
			default -> true;
		};
	}

	static boolean sturdy(class_4538 world, class_2338 pos, class_2350 face) {
		return world.method_8320(pos).method_26206(world, pos, face);
	}

	/**
	 * What a block needs: nothing, a solid top below, any ground below, or a solid face behind
	 * it (opposite the way it faces).
	 */
	public enum Support {
		NONE, FLOOR, GROUND, WALL
	}

	/**
	 * A block's table row: collision height (1 a full cube, 0 none), whether it hides what is
	 * behind it, hardness, light, sounds, its fluid and what it needs to stand on.
	 */
	public static final class class_2251 {
		double height = 1;
		boolean opaque = true;
		boolean replaceable;
		float hardness;
		int luminance;
		class_2498 sounds = class_2498.STONE;
		class_3610 fluid = class_3610.EMPTY;
		Support support = Support.NONE;

		public static class_2251 of(float hardness, class_2498 sounds) {
			class_2251 s = new class_2251();
			s.hardness = hardness;
			s.sounds = sounds;
			return s;
		}

		/** A block that is seen through, like glass or leaves. */
		public class_2251 clear() {
			opaque = false;
			return this;
		}

		/** A block lower than a full cube; 0 means it has no collision at all. */
		public class_2251 height(double h) {
			height = h;
			opaque = opaque && h == 1;
			return this;
		}

		/** No collision, and a placed block may take its place (grass, flowers, fluids). */
		public class_2251 replaceable() {
			replaceable = true;
			return height(0);
		}

		public class_2251 light(int level) {
			luminance = level;
			return this;
		}

		public class_2251 fluid(class_3610 state) {
			fluid = state;
			return this;
		}

		public class_2251 needs(Support s) {
			support = s;
			return this;
		}
	}

	/** The queries a block state answers, from its block's settings and its own properties. */
	public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
		/** Every state of the block by its property values, filled by the block. */
		Map<Map<class_2769<?>, Comparable<?>>, class_2680> table;

		protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> entries) {
			super(block, entries);
		}

		@Override
		public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
			if (!entries.containsKey(property))
				throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
			Map<class_2769<?>, Comparable<?>> want = new HashMap<>(entries);
			want.put(property, value);
			class_2680 s = table.get(want);
			if (s == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
			return s;
		}

		public class_2248 method_26204() {
			return owner;
		}

		public boolean method_27852(class_2248 block) {
			return owner == block;
		}

		public boolean method_26164(class_6862<class_2248> tag) {
			return class_7923.field_41175.method_47983(owner).method_40220(tag);
		}

		public boolean method_26215() {
			return owner == class_2246.field_10124;
		}

		public boolean method_45474() {
			return owner.settings.replaceable;
		}

		public boolean method_51366() {
			return owner.settings.height > 0;
		}

		public class_3610 method_26227() {
			return owner.settings.fluid;
		}

		public class_2498 method_26231() {
			return owner.settings.sounds;
		}

		public float method_26214(class_1922 world, class_2338 pos) {
			return owner.settings.hardness;
		}

		/** The light the state gives; an unlit campfire gives none. */
		public int method_26213() {
			return Boolean.FALSE.equals(entries.get(class_3922.field_17352)) ? 0 : owner.settings.luminance;
		}

		public boolean method_31709() {
			return owner instanceof class_2343;
		}

		public boolean method_26184(class_4538 world, class_2338 pos) {
			return owner.method_9558((class_2680) this, world, pos);
		}

		public boolean method_26216(class_1922 world, class_2338 pos) {
			return owner.settings.opaque && owner.settings.height == 1;
		}

		public class_265 method_26220(class_1922 world, class_2338 pos) {
			if (owner.settings.height <= 0) return class_265.EMPTY;
			if (entries.get(class_2482.field_11501) == class_2771.field_12679) return new class_265(List.of(new class_238(0, 0.5, 0, 1, 1, 1)));
			if (entries.get(class_2482.field_11501) == class_2771.field_12681) return new class_265(List.of(new class_238(0, 0, 0, 1, 0.5, 1)));
			return new class_265(List.of(new class_238(0, 0, 0, 1, owner.settings.height, 1)));
		}

		/**
		 * Whether a face is a full solid square: every face of a full cube; of a slab or a stair,
		 * the face on the side of its half.
		 */
		public boolean method_26206(class_1922 world, class_2338 pos, class_2350 face) {
			Comparable<?> slab = entries.get(class_2482.field_11501);
			Comparable<?> half = entries.get(class_2510.field_11572);
			if (slab != null && slab != class_2771.field_12682)
				return face == (slab == class_2771.field_12679 ? class_2350.field_11036 : class_2350.field_11033);
			if (half != null)
				return face == (half == class_2760.field_12619 ? class_2350.field_11036 : class_2350.field_11033);
			return owner.settings.height == 1;
		}
	}
}
