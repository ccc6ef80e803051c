// Stand-in for Minecraft 1.21.1's ServerWorldAccess (class_5425): a world as a freshly spawned mob sees it.
package net.minecraft;

/** A server world, as mobs are initialized in it. */
public interface class_5425 extends class_4538 {
}
