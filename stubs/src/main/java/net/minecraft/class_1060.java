// Stand-in for Minecraft 1.21.1's TextureManager (class_1060): the client's textures by id, read from the class path.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** Textures by id: those registered, and images read from assets/<namespace>/<path> on the class path. */
public class class_1060 {
	private final Map<class_2960, class_1044> textures = new HashMap<>();

	/** registerTexture: the texture under the id, closing the one it replaces. */
	public void method_4616(class_2960 id, class_1044 texture) {
		class_1044 old = textures.put(id, texture);
		if (old != null && old != texture) old.close();
	}

	/** destroyTexture */
	public void method_4615(class_2960 id) {
		class_1044 old = textures.remove(id);
		if (old != null) old.close();
	}

	/** getTexture: read on first use; null when there is no such image (the game shows its missing texture). */
	public class_1044 method_4619(class_2960 id) {
		return textures.computeIfAbsent(id, key -> {
			String path = "assets/" + key.method_12836() + "/" + key.method_12832();
			try (InputStream in = class_1060.class.getClassLoader().getResourceAsStream(path)) {
				return in == null ? null : new class_1043(class_1011.method_4309(in));
			} catch (IOException e) {
				return null;
			}
		});
	}
}
