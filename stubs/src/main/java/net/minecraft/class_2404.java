// Stand-in for Minecraft's FluidBlock (intermediary class_2404): the block of a water or lava source.
package net.minecraft;

/** The block that holds a fluid. */
public class class_2404 extends class_2248 {
	public class_2404(class_4970.class_2251 settings) {
		super(settings);
	}
}
