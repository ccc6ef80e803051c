// Stand-in for Fabric API's KeyBindingHelper (fabric-key-binding-api-v1, not served here): mods' key bindings.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

/** Adds mods' key bindings to the game's controls. */
public final class KeyBindingHelper {
	private KeyBindingHelper() {}

	/** Returns the binding. The stand-in has no controls screen or options file to list it in; its key works as it is made. */
	public static class_304 registerKeyBinding(class_304 keyBinding) {
		return keyBinding;
	}
}
