// Stand-in for Minecraft's ParticleType (intermediary class_2396).
package net.minecraft;

/** A kind of particle, known by its id. */
public class class_2396<T extends class_2394> {
	private final class_2960 id;

	class_2396(String id) {
		this.id = class_2960.method_60656(id);
	}

	@Override
	public String toString() {
		return id.toString();
	}
}
