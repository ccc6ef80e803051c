// Stand-in for Minecraft's BlockEntity (intermediary class_2586).
package net.minecraft;

/** The extra data of a block at a position: its components, and for containers their slots. */
public class class_2586 {
	private final class_2338 pos;
	private class_1937 world;
	private class_9323 components = class_9323.EMPTY;

	public class_2586(class_2338 pos, class_2680 state) {
		this.pos = pos.method_10062();
	}

	public class_2338 method_11016() {
		return pos;
	}

	public void method_31662(class_1937 world) {
		this.world = world;
	}

	/** Notes that the block entity changed; the stand-in's world keeps block entities in memory, so nothing more is needed. */
	public void method_5431() {
	}

	public class_9323 method_58693() {
		return components;
	}

	/** Sets the components: the defaults with the changes laid over them. */
	public void method_58685(class_9323 defaults, class_9326 changes) {
		components = changes.apply(defaults);
	}
}
