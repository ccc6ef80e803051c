// Stand-in for Minecraft 1.21.1's EntityDimensions (class_4048): an entity's width and height.
package net.minecraft;

/** The size of an entity's box. */
public record class_4048(float width, float height) {
	/** getBoxAt: the box of this size standing at {@code pos}. */
	public class_238 method_30757(class_243 pos) {
		double r = width / 2.0;
		return new class_238(pos.field_1352 - r, pos.field_1351, pos.field_1350 - r,
				pos.field_1352 + r, pos.field_1351 + height, pos.field_1350 + r);
	}
}
