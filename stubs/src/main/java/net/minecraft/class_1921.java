// Stand-in for Minecraft 1.21.1's RenderLayer (class_1921): how a model is drawn, and with which texture.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A way of drawing with a texture; one layer per texture, made once. */
public final class class_1921 {
	private static final Map<class_2960, class_1921> ENTITY_CUTOUT_NO_CULL = new ConcurrentHashMap<>();

	private final String name;
	private final class_2960 texture;

	private class_1921(String name, class_2960 texture) {
		this.name = name;
		this.texture = texture;
	}

	/** getEntityCutoutNoCull */
	public static class_1921 method_23578(class_2960 texture) {
		return ENTITY_CUTOUT_NO_CULL.computeIfAbsent(texture, t -> new class_1921("entity_cutout_no_cull", t));
	}

	public class_2960 texture() {
		return texture;
	}

	@Override
	public String toString() {
		return name + "[" + texture + "]";
	}
}
