// Stand-in for Minecraft's BlockPos (intermediary class_2338).
package net.minecraft;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** The position of a block; immutable, except for its Mutable subclass. */
public class class_2338 extends class_2382 {
	public static final class_2338 field_10980 = new class_2338(0, 0, 0);

	public class_2338(int x, int y, int z) {
		super(x, y, z);
	}

	/** Packs a position into a long: 26 bits of x, 26 of z, 12 of y. */
	public static long method_10064(int x, int y, int z) {
		return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
	}

	public long method_10063() {
		return method_10064(x, y, z);
	}

	public static int method_10061(long packed) {
		return (int) (packed >> 38);
	}

	public static int method_10071(long packed) {
		return (int) (packed << 52 >> 52);
	}

	public static int method_10083(long packed) {
		return (int) (packed << 26 >> 38);
	}

	public static class_2338 method_10092(long packed) {
		return new class_2338(method_10061(packed), method_10071(packed), method_10083(packed));
	}

	public static class_2338 method_49637(double x, double y, double z) {
		return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	public class_2338 method_10069(int dx, int dy, int dz) {
		return new class_2338(x + dx, y + dy, z + dz);
	}

	public class_2338 method_10084() {
		return method_10069(0, 1, 0);
	}

	public class_2338 method_10086(int n) {
		return method_10069(0, n, 0);
	}

	public class_2338 method_10074() {
		return method_10069(0, -1, 0);
	}

	public class_2338 method_10087(int n) {
		return method_10069(0, -n, 0);
	}

	public class_2338 method_10093(class_2350 d) {
		return method_10069(d.method_10148(), d.method_10164(), d.method_10165());
	}

	public class_2338 method_10062() {
		return this;
	}

	/**
	 * Every position in the box between two corners, x fastest, then y, then z. The same
	 * mutable position is handed out each time, as in the game: copy it to keep it.
	 */
	public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) {
		int x0 = Math.min(a.x, b.x), y0 = Math.min(a.y, b.y), z0 = Math.min(a.z, b.z);
		int sx = Math.max(a.x, b.x) - x0 + 1, sy = Math.max(a.y, b.y) - y0 + 1, sz = Math.max(a.z, b.z) - z0 + 1;
		long total = (long) sx * sy * sz;
		return () -> new Iterator<>() {
			private final class_2339 at = new class_2339();
			private long i;

			@Override
			public boolean hasNext() {
				return i < total;
			}

			@Override
			public class_2338 next() {
				if (i >= total) throw new NoSuchElementException();
				long n = i++;
				return at.method_10103(x0 + (int) (n % sx), y0 + (int) (n / sx % sy), z0 + (int) (n / sx / sy));
			}
		};
	}

	/** A position that can be moved in place. */
	public static class class_2339 extends class_2338 {
		public class_2339() {
			this(0, 0, 0);
		}

		public class_2339(int x, int y, int z) {
			super(x, y, z);
		}

		public class_2339 method_10103(int x, int y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
			return this;
		}

		public class_2339 method_10100(int dx, int dy, int dz) {
			return method_10103(x + dx, y + dy, z + dz);
		}

		public class_2339 method_33098(int y) {
			this.y = y;
			return this;
		}

		@Override
		public class_2338 method_10062() {
			return new class_2338(x, y, z);
		}
	}
}
