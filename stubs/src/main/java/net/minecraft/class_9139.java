// Stand-in for Minecraft 1.21.1's PacketCodec (class_9139): writes a value to a packet buffer and reads it back.
package net.minecraft;

import java.util.function.Function;

/** Encodes values of type V into buffers of type B and decodes them again. */
public interface class_9139<B, V> {
	V decode(B buf);

	void encode(B buf, V value);

	/** xmap: the same wire form, read and written as another type. */
	default <O> class_9139<B, O> method_56432(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
		class_9139<B, V> self = this;
		return new class_9139<>() {
			@Override
			public O decode(B buf) {
				return to.apply(self.decode(buf));
			}

			@Override
			public void encode(B buf, O value) {
				self.encode(buf, from.apply(value));
			}
		};
	}
}
