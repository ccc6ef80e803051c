// Stand-in for Minecraft 1.21.1's VertexConsumer (class_4588): a buffer that a model is drawn into.
package net.minecraft;

/** Takes what is drawn; the stand-in takes a whole model at a time rather than its vertices. */
@FunctionalInterface
public interface class_4588 {
	void model(class_3879 model, class_4587 matrices, int light, int overlay);
}
