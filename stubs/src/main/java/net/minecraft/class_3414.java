// Stand-in for Minecraft's SoundEvent (intermediary class_3414).
package net.minecraft;

/** A sound, known by its id. */
public class class_3414 {
	private final class_2960 id;

	class_3414(String id) {
		this.id = class_2960.method_60656(id);
	}

	@Override
	public String toString() {
		return id.toString();
	}
}
