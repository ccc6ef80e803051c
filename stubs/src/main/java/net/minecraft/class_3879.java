// Stand-in for Minecraft 1.21.1's Model (class_3879): a shape drawn into a buffer.
package net.minecraft;

/** A model; the stand-in's models have no parts and draw as one piece. */
public abstract class class_3879 {
	/** render */
	public final void method_60879(class_4587 matrices, class_4588 vertices, int light, int overlay) {
		vertices.model(this, matrices, light, overlay);
	}
}
