// Stand-in for Minecraft 1.21.1's WorldAccess (class_1936): a world whose blocks may be read and changed.
package net.minecraft;

/** A world that blocks can be set in. */
public interface class_1936 extends class_4538 {
}
