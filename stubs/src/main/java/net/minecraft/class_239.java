// Stand-in for Minecraft's HitResult (intermediary class_239): what a ray met.
package net.minecraft;

/** Where a ray stopped, and whether it met anything. */
public abstract class class_239 {
	protected final class_243 pos;

	protected class_239(class_243 pos) {
		this.pos = pos;
	}

	public abstract class_240 method_17783();

	/** Missed, or hit a block. */
	public enum class_240 {
		field_1333, field_1332
	}
}
