// Stand-in for Minecraft's BlockSoundGroup (intermediary class_2498).
package net.minecraft;

/** The sounds of a kind of block. */
public class class_2498 {
	static final class_2498 STONE = new class_2498("stone");
	static final class_2498 WOOD = new class_2498("wood");
	static final class_2498 GRAVEL = new class_2498("gravel");
	static final class_2498 GRASS = new class_2498("grass");
	static final class_2498 WOOL = new class_2498("wool");
	static final class_2498 METAL = new class_2498("metal");
	static final class_2498 SAND = new class_2498("sand");

	private final class_3414 hit;
	private final class_3414 place;

	private class_2498(String name) {
		this.hit = new class_3414("block." + name + ".hit");
		this.place = new class_3414("block." + name + ".place");
	}

	public float method_10597() {
		return 1.0F;
	}

	/**
	 * Always 1 here; in the game the metal group's pitch is 1.5.
	 */
	public float method_10599() {
		return 1.0F;
	}

	public class_3414 method_10596() {
		return hit;
	}

	public class_3414 method_10598() {
		return place;
	}
}
