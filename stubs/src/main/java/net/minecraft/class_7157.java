// Stand-in for Minecraft 1.21.1's CommandRegistryAccess (class_7157): the registries commands may read as they are built.
package net.minecraft;

/** What command builders may look up; the mod's commands look nothing up. */
public interface class_7157 {
}
