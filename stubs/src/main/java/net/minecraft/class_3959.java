// Stand-in for Minecraft 1.21.1's RaycastContext (class_3959): a ray through blocks, and what it may hit.
package net.minecraft;

/** A ray from {@code start} to {@code end}; which block shapes stop it, and whether fluids do. */
public class class_3959 {
	final class_243 start;
	final class_243 end;
	final class_3960 shapeType;
	final class_242 fluidHandling;

	public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_3726 context) {
		this.start = start;
		this.end = end;
		this.shapeType = shapeType;
		this.fluidHandling = fluidHandling;
	}

	/** ShapeType: the collision shape, or the outline of any block that isn't air. */
	public enum class_3960 {
		/** COLLIDER */
		field_17558,
		/** OUTLINE */
		field_17559
	}

	/** FluidHandling: whether fluids stop the ray. */
	public enum class_242 {
		/** NONE */
		field_1348,
		/** ANY */
		field_1347
	}
}
