// Stand-in for Minecraft 1.21.1's EntityData (class_1315): what a mob's initialize hands on to the next of its group.
package net.minecraft;

/** Data shared between mobs spawned together. */
public interface class_1315 {
}
