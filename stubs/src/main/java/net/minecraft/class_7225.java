// Stand-in for Minecraft's RegistryWrapper (intermediary class_7225).
package net.minecraft;

/** Read access to registries, handed to code that saves and loads game data. */
public interface class_7225<T> {
	/** Registries looked up by key. */
	interface class_7874 {
	}
}
