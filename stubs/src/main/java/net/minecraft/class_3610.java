// Stand-in for Minecraft's FluidState (intermediary class_3610).
package net.minecraft;

/** The fluid in a block: none, or a still source of water or lava. */
public final class class_3610 {
	static final class_3610 EMPTY = new class_3610(new class_3611("empty"));
	static final class_3610 WATER = new class_3610(new class_3611("water"));
	static final class_3610 LAVA = new class_3610(new class_3611("lava"));

	private final class_3611 fluid;

	private class_3610(class_3611 fluid) {
		this.fluid = fluid;
	}

	public boolean method_15769() {
		return this == EMPTY;
	}

	/** A source block; the stand-in's fluids don't flow, so every fluid is still. */
	public boolean method_15771() {
		return this != EMPTY;
	}

	public boolean method_15767(class_6862<class_3611> tag) {
		return tag.registryId().equals(class_7924.field_41270.method_29177()) && tag.contains(fluid.id);
	}
}
