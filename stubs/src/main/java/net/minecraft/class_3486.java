// Stand-in for Minecraft's FluidTags (intermediary class_3486).
package net.minecraft;

/** Fluid tags; their members come from data/minecraft/tags/fluid/*.json. */
public final class class_3486 {
	public static final class_6862<class_3611> field_15518 = class_6862.method_40092(class_7924.field_41270, class_2960.method_60656("lava"));

	private class_3486() {}
}
