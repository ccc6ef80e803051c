// Stand-in for Minecraft 1.21.1's BlockView (class_1922): something whose blocks can be read, and raycast through.
package net.minecraft;

/** Readable blocks. */
public interface class_1922 {
	/** getBlockState */
	class_2680 method_8320(class_2338 pos);

	/** getFluidState */
	class_3610 method_8316(class_2338 pos);

	/** getBlockEntity */
	class_2586 method_8321(class_2338 pos);

	/**
	 * raycast: the first block the ray enters whose shape stops it (any block but air for the
	 * outline, a block that stops movement for the collider, or a fluid if fluids count), with the face
	 * it entered by; a miss at the end of the ray otherwise.
	 */
	default class_3965 method_17742(class_3959 ray) {
		class_243 a = ray.start, b = ray.end;
		int x = (int) Math.floor(a.field_1352), y = (int) Math.floor(a.field_1351), z = (int) Math.floor(a.field_1350);
		double dx = b.field_1352 - a.field_1352, dy = b.field_1351 - a.field_1351, dz = b.field_1350 - a.field_1350;
		int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
		double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx), tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy), tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
		double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? Math.floor(a.field_1352) + 1 - a.field_1352 : a.field_1352 - Math.floor(a.field_1352)) * tdx;
		double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? Math.floor(a.field_1351) + 1 - a.field_1351 : a.field_1351 - Math.floor(a.field_1351)) * tdy;
		double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? Math.floor(a.field_1350) + 1 - a.field_1350 : a.field_1350 - Math.floor(a.field_1350)) * tdz;
		class_2350 entered = faceAgainst(dx, dy, dz);
		double t = 0;
		while (t <= 1) {
			class_2338 pos = new class_2338(x, y, z);
			class_2680 state = method_8320(pos);
			boolean stops = ray.shapeType == class_3959.class_3960.field_17558 ? state.method_51366() : !state.method_26215();
			if (ray.fluidHandling != class_3959.class_242.field_1348 && !state.method_26227().method_15769()) stops = true;
			if (stops) {
				return new class_3965(new class_243(a.field_1352 + dx * t, a.field_1351 + dy * t, a.field_1350 + dz * t), entered, pos, false);
			}
			if (tx <= ty && tx <= tz) {
				t = tx;
				tx += tdx;
				x += sx;
				entered = sx > 0 ? class_2350.field_11039 : class_2350.field_11034;
			} else if (ty <= tz) {
				t = ty;
				ty += tdy;
				y += sy;
				entered = sy > 0 ? class_2350.field_11036.method_10153() : class_2350.field_11036;
			} else {
				t = tz;
				tz += tdz;
				z += sz;
				entered = sz > 0 ? class_2350.field_11043 : class_2350.field_11035;
			}
		}
		return class_3965.method_17778(b, faceAgainst(dx, dy, dz), class_2338.method_49637(b.field_1352, b.field_1351, b.field_1350));
	}

	/** The face a ray going this way meets first on its main axis. */
	private static class_2350 faceAgainst(double dx, double dy, double dz) {
		double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
		if (ax >= ay && ax >= az) return dx > 0 ? class_2350.field_11039 : class_2350.field_11034;
		if (ay >= az) return dy > 0 ? class_2350.field_11036.method_10153() : class_2350.field_11036;
		return dz > 0 ? class_2350.field_11043 : class_2350.field_11035;
	}
}
