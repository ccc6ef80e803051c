// Stand-in for Minecraft's Random (intermediary class_5819).
package net.minecraft;

/** A source of random numbers, backed here by java.util.Random. */
public interface class_5819 {
	double method_43058();

	int method_43048(int bound);

	float method_43057();

	static class_5819 method_43049(long seed) {
		java.util.Random r = new java.util.Random(seed);
		return new class_5819() {
			@Override
			public double method_43058() {
				return r.nextDouble();
			}

			@Override
			public int method_43048(int bound) {
				return r.nextInt(bound);
			}

			@Override
			public float method_43057() {
				return r.nextFloat();
			}
		};
	}
}
