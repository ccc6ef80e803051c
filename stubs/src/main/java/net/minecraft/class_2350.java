// Stand-in for Minecraft's Direction (intermediary class_2350).
package net.minecraft;

import java.util.Iterator;
import java.util.List;

/** The six directions, with their axis, offset and horizontal index. */
public enum class_2350 {
	field_11033(0, -1, 0, -1),
	field_11036(0, 1, 0, -1),
	field_11043(0, 0, -1, 2),
	field_11035(0, 0, 1, 0),
	field_11039(-1, 0, 0, 1),
	field_11034(1, 0, 0, 3);

	private static final class_2350[] HORIZONTAL = { field_11035, field_11039, field_11043, field_11034 };

	private final int dx;
	private final int dy;
	private final int dz;
	private final int horizontal;

	class_2350(int dx, int dy, int dz, int horizontal) {
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
		this.horizontal = horizontal;
	}

	/** South, west, north and east for 0 to 3; another int goes by the size of its remainder by 4. */
	public static class_2350 method_10139(int index) {
		return HORIZONTAL[Math.abs(index % 4)];
	}

	public int method_10148() {
		return dx;
	}

	public int method_10164() {
		return dy;
	}

	public int method_10165() {
		return dz;
	}

	public int method_10161() {
		return horizontal;
	}

	public class_2350 method_10153() {
		return switch (this) {
			case field_11033 -> field_11036;
			case field_11036 -> field_11033;
			case field_11043 -> field_11035;
			case field_11035 -> field_11043;
			case field_11039 -> field_11034;
			case field_11034 -> field_11039;
		};
	}

	public class_2351 method_10166() {
		return dx != 0 ? class_2351.field_11048 : dy != 0 ? class_2351.field_11052 : class_2351.field_11051;
	}

	/** A quarter turn clockwise seen from above: north to east to south to west. */
	public class_2350 method_10170() {
		if (horizontal < 0) throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
		return method_10139(horizontal + 1);
	}

	/** The three axes. */
	public enum class_2351 {
		field_11048, field_11052, field_11051
	}

	/** The horizontal directions, iterated north, east, south, west. */
	public enum class_2353 implements Iterable<class_2350> {
		field_11062(List.of(field_11043, field_11034, field_11035, field_11039));

		private final List<class_2350> directions;

		class_2353(List<class_2350> directions) {
			this.directions = directions;
		}

		@Override
		public Iterator<class_2350> iterator() {
			return directions.iterator();
		}
	}
}
