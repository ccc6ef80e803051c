// Stand-in for Minecraft 1.21.1's ZombieVillagerEntityModel (class_619): the model of zombie villagers.
package net.minecraft;

/** The model of zombie villagers. */
public class class_619<T extends class_1642> extends class_572<T> {
}
