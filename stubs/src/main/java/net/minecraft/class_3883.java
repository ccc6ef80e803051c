// Stand-in for Minecraft 1.21.1's FeatureRendererContext (class_3883): what a feature layer draws upon.
package net.minecraft;

/** The renderer that a feature layer belongs to. */
public interface class_3883<T extends class_1297, M extends class_583<T>> {
	/** getModel */
	M method_4038();
}
