// Stand-in for Minecraft 1.21.1's VertexConsumerProvider (class_4597): the buffers for each render layer.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Gives the buffer to draw into with a render layer. */
public interface class_4597 {
	class_4588 getBuffer(class_1921 layer);

	/** Immediate: keeps the layers that models were drawn with, in order. */
	final class class_4598 implements class_4597 {
		private final List<class_1921> drawn = new ArrayList<>();

		@Override
		public class_4588 getBuffer(class_1921 layer) {
			return (model, matrices, light, overlay) -> drawn.add(layer);
		}

		public List<class_1921> drawn() {
			return drawn;
		}
	}
}
