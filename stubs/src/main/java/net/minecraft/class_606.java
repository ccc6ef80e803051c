// Stand-in for Minecraft 1.21.1's SkeletonEntityModel (class_606): the model of skeletons.
package net.minecraft;

/** The model of skeletons. */
public class class_606<T extends class_1308> extends class_572<T> {
}
