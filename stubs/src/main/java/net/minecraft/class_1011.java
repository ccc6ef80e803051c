// Stand-in for Minecraft 1.21.1's NativeImage (class_1011): an image's pixels, held in memory instead of off-heap.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** An image as ABGR pixels, as the game's textures hold them. Once closed it holds nothing. */
public class class_1011 implements AutoCloseable {
	private final int width;
	private final int height;
	private int[] pixels;

	public class_1011(int width, int height, boolean useStb) {
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
	}

	/** read: a PNG image. */
	public static class_1011 method_4309(InputStream in) throws IOException {
		BufferedImage png = ImageIO.read(in);
		if (png == null) throw new IOException("Not an image");
		class_1011 image = new class_1011(png.getWidth(), png.getHeight(), false);
		for (int y = 0; y < image.height; y++) for (int x = 0; x < image.width; x++) {
			int argb = png.getRGB(x, y);
			image.method_4305(x, y, (argb & 0xFF00FF00) | (argb & 0xFF) << 16 | (argb >> 16 & 0xFF));
		}
		return image;
	}

	/** setColor: the pixel at x, y, as ABGR. */
	public void method_4305(int x, int y, int color) {
		if (pixels == null) throw new IllegalStateException("Image is not allocated.");
		pixels[y * width + x] = color;
	}

	@Override
	public void close() {
		pixels = null;
	}
}
