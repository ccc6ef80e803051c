// Stand-in for Minecraft 1.21.1's NativeImageBackedTexture (class_1043): a texture made from an image in memory.
package net.minecraft;

/** A texture over an image; closing it closes the image. */
public class class_1043 extends class_1044 {
	private final class_1011 image;

	public class_1043(class_1011 image) {
		this.image = image;
	}

	@Override
	public void close() {
		image.close();
	}
}
