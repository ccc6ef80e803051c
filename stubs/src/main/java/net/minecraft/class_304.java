// Stand-in for Minecraft 1.21.1's KeyBinding (class_304): an action bound to a key, counting its presses.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** An action bound to a key. Each press of the key while no screen is open counts once. */
public class class_304 {
	private static final Map<Integer, class_304> KEY_TO_BINDINGS = new HashMap<>();

	private final String translationKey;
	private final String category;
	private final int code;
	private int timesPressed;

	public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
		this.translationKey = translationKey;
		this.category = category;
		this.code = code;
		KEY_TO_BINDINGS.put(code, this);
	}

	/** A press of the key with this code counts for the binding bound to it. */
	static void pressed(int code) {
		class_304 binding = KEY_TO_BINDINGS.get(code);
		if (binding != null) binding.timesPressed++;
	}

	/** wasPressed: takes one press not handled yet. */
	public boolean method_1436() {
		if (timesPressed == 0) return false;
		timesPressed--;
		return true;
	}

	/** matchesKey */
	public boolean method_1417(int keyCode, int scanCode) {
		return keyCode == code;
	}

	/** getBoundKeyLocalizedText: the key's name; a letter or a digit names itself. */
	public class_2561 method_16007() {
		return class_2561.method_43470(Character.toString(code));
	}

	@Override
	public String toString() {
		return translationKey + " (" + category + ")";
	}
}
