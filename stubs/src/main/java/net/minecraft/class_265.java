// Stand-in for Minecraft's VoxelShape (intermediary class_265): a block's collision boxes.
package net.minecraft;

import java.util.List;

/** The boxes a block collides with, relative to its corner. */
public class class_265 {
	static final class_265 EMPTY = new class_265(List.of());

	private final List<class_238> boxes;

	class_265(List<class_238> boxes) {
		this.boxes = boxes;
	}

	public List<class_238> method_1090() {
		return boxes;
	}

	public boolean method_1110() {
		return boxes.isEmpty();
	}
}
