// Stand-in for Minecraft 1.21.1's PersistentState (class_18): data saved with the world under a name.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

/** Saved data; marked dirty, it is written when the world next saves. */
public abstract class class_18 {
	private boolean dirty;

	/** writeNbt: the data into {@code nbt}, which is returned. */
	public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries);

	/** markDirty */
	public void method_80() {
		dirty = true;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/** Type: how to make the data fresh and how to read it back; a null data fix type means no fixing. */
	public record class_8645<T extends class_18>(Supplier<T> constructor, BiFunction<class_2487, class_7225.class_7874, T> deserializer,
			class_4284 type) {
	}
}
