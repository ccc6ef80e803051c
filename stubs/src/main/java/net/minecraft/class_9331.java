// Stand-in for Minecraft's ComponentType (intermediary class_9331): a kind of data an item stack carries.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

/** A kind of item data, with how it is written to and read from NBT (none: it isn't saved). */
public final class class_9331<T> {
	final String id;
	private final BiConsumer<T, class_2487> write;
	private final Function<class_2487, T> read;

	class_9331(String id, BiConsumer<T, class_2487> write, Function<class_2487, T> read) {
		this.id = id;
		this.write = write;
		this.read = read;
	}

	/** Whether stacks keep this data when they are saved. */
	boolean saved() {
		return write != null;
	}

	@SuppressWarnings("unchecked")
	class_2487 encode(Object value) {
		class_2487 out = new class_2487();
		write.accept((T) value, out);
		return out;
	}

	T decode(class_2487 nbt) {
		return read.apply(nbt);
	}

	@Override
	public String toString() {
		return "minecraft:" + id;
	}
}
