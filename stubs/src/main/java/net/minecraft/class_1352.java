// Stand-in for Minecraft 1.21.1's Goal (class_1352): one thing a mob may set out to do.
package net.minecraft;

import java.util.EnumSet;

/** A goal, with the controls it needs while it runs. */
public abstract class class_1352 {
	private final EnumSet<class_4134> controls = EnumSet.noneOf(class_4134.class);

	/** Whether the goal wants to start now. */
	public abstract boolean canStart();

	/** Whether a running goal goes on. */
	public boolean shouldContinue() {
		return canStart();
	}

	public void start() {
	}

	public void stop() {
	}

	public void tick() {
	}

	public void setControls(EnumSet<class_4134> controls) {
		this.controls.clear();
		this.controls.addAll(controls);
	}

	public EnumSet<class_4134> getControls() {
		return controls;
	}

	/** Control: what part of a mob a goal takes over. */
	public enum class_4134 {
		/** MOVE */
		field_18405,
		/** LOOK */
		field_18406,
		/** JUMP */
		field_18407,
		/** TARGET */
		field_18408
	}
}
