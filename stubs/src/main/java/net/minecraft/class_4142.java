// Stand-in for Minecraft 1.21.1's WalkTarget (class_4142): a spot a mob's brain wants to walk to.
package net.minecraft;

/** Where to walk, how fast, and how close counts as there. */
public class class_4142 {
	private final class_2338 pos;
	private final float speed;
	private final int completionRange;

	public class_4142(class_2338 pos, float speed, int completionRange) {
		this.pos = pos;
		this.speed = speed;
		this.completionRange = completionRange;
	}

	public class_2338 getLookTarget() {
		return pos;
	}

	public float getSpeed() {
		return speed;
	}

	public int getCompletionRange() {
		return completionRange;
	}
}
