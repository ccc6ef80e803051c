// Stand-in for Minecraft 1.21.1's EntityRendererFactory (class_5617): what entity renderers are made with.
package net.minecraft;

/** Makes entity renderers. */
public interface class_5617 {
	/** Context: what a renderer is made with; the stand-in's renderers need nothing from it. */
	final class class_5618 {
	}
}
