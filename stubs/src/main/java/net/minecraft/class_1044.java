// Stand-in for Minecraft 1.21.1's AbstractTexture (class_1044): a texture the client can draw with.
package net.minecraft;

/** A texture; closing it frees what it holds. */
public abstract class class_1044 implements AutoCloseable {
	@Override
	public void close() {
	}
}
