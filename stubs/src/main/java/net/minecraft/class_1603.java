// Stand-in for Minecraft 1.21.1's RangedAttackMob (class_1603): a mob that shoots.
package net.minecraft;

/** A mob with a ranged attack. */
public interface class_1603 {
	/** shootAt */
	void method_7105(class_1309 target, float pullProgress);
}
