// Stand-in for Minecraft 1.21.1's MapDecorationsAtlasManager (class_9443): the sprites of map marks.
package net.minecraft;

/** The atlas of map decoration sprites. */
public class class_9443 {
	private static final class_2960 ATLAS = class_2960.method_60656("textures/atlas/map_decorations.png");

	/** getSprite: the sprite of the decoration's type. */
	public class_1058 method_58516(class_20 decoration) {
		return new class_1058(ATLAS, decoration.type().comp_349().assetId());
	}
}
