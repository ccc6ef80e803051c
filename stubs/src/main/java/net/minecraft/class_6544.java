// Stand-in for Minecraft 1.21.1's MultiNoiseUtil (class_6544): the climate noises that place biomes and shape the land.
package net.minecraft;

/** Climate noise, in quantized longs as vanilla keeps it (a value times 10000). */
public final class class_6544 {
	private class_6544() {}

	/** toFloat: a quantized noise value back as a float. */
	public static float method_38666(long value) {
		return value / 10000.0f;
	}

	static long toLong(double value) {
		return (long) (value * 10000.0);
	}

	/** NoiseValuePoint: the climate at one spot; continentalness (comp_114), erosion (comp_115) and weirdness (comp_117). */
	public record class_6553(long temperatureNoise, long humidityNoise, long comp_114, long comp_115, long depth, long comp_117) {
	}

	/**
	 * MultiNoiseSampler: smooth value noise from the world seed, each value in -1..1. Pure, so it
	 * may be read from any thread.
	 */
	public static final class class_6552 {
		private final long seed;

		class_6552(long seed) {
			this.seed = seed;
		}

		/** sample: the climate at a spot given in biome coordinates (blocks / 4). */
		public class_6553 method_40444(int x, int y, int z) {
			int bx = x << 2, bz = z << 2;
			return new class_6553(toLong(temperature(bx, bz)), toLong(humidity(bx, bz)), toLong(continentalness(bx, bz)),
					toLong(erosion(bx, bz)), 0, toLong(weirdness(bx, bz)));
		}

		double temperature(double x, double z) {
			return clamp(octaves(1, x / 900, z / 900) * 1.4);
		}

		double humidity(double x, double z) {
			return clamp(octaves(2, x / 700, z / 700) * 1.4);
		}

		/** Mostly land, with seas here and there. */
		double continentalness(double x, double z) {
			return clamp(octaves(3, x / 700, z / 700) * 0.8 + 0.2);
		}

		double erosion(double x, double z) {
			return clamp(octaves(4, x / 400, z / 400) * 1.3);
		}

		double weirdness(double x, double z) {
			return clamp(octaves(5, x / 300, z / 300) * 1.3);
		}

		/** Small bumps of the ground. */
		double detail(double x, double z) {
			return octaves(6, x / 40, z / 40);
		}

		private double octaves(int salt, double x, double z) {
			return 0.6 * noise(salt, x, z) + 0.3 * noise(salt + 100, x * 2, z * 2) + 0.1 * noise(salt + 200, x * 4, z * 4);
		}

		private double noise(int salt, double x, double z) {
			int x0 = (int) Math.floor(x), z0 = (int) Math.floor(z);
			double fx = smooth(x - x0), fz = smooth(z - z0);
			double a = lerp(fx, corner(salt, x0, z0), corner(salt, x0 + 1, z0));
			double b = lerp(fx, corner(salt, x0, z0 + 1), corner(salt, x0 + 1, z0 + 1));
			return lerp(fz, a, b);
		}

		private double corner(int salt, int x, int z) {
			long h = seed ^ (salt * 0x632BE59BD9B4E019L) ^ (x * 0x9E3779B97F4A7C15L) ^ (z * 0xC2B2AE3D27D4EB4FL);
			h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
			h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
			h ^= h >>> 31;
			return (h >>> 11) * 0x1.0p-53 * 2 - 1;
		}

		private static double smooth(double t) {
			return t * t * (3 - 2 * t);
		}

		private static double lerp(double t, double a, double b) {
			return a + t * (b - a);
		}

		private static double clamp(double v) {
			return Math.max(-1, Math.min(1, v));
		}
	}
}
