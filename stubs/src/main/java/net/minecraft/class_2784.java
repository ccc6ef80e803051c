// Stand-in for Minecraft 1.21.1's WorldBorder (class_2784): the square the world ends at.
package net.minecraft;

/** A border centred on 0, 0, as wide as vanilla's largest world. */
public class class_2784 {
	private final double halfSize = 29999984;

	/** contains */
	public boolean method_35317(double x, double z) {
		return Math.abs(x) < halfSize && Math.abs(z) < halfSize;
	}
}
