// Stand-in for Minecraft 1.21.1's StatusEffectInstance (class_1293): an effect on an entity, with its time left and level.
package net.minecraft;

/** An effect with its duration in ticks (-1 for endless) and amplifier (0 is level I). */
public class class_1293 {
	private final class_6880<class_1291> type;
	private int duration;
	private final int amplifier;

	public class_1293(class_6880<class_1291> type, int duration, int amplifier) {
		this(type, duration, amplifier, false, true);
	}

	public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean visible) {
		this.type = type;
		this.duration = duration;
		this.amplifier = amplifier;
	}

	public class_6880<class_1291> getEffectType() {
		return type;
	}

	public int getDuration() {
		return duration;
	}

	public int getAmplifier() {
		return amplifier;
	}

	/** Counts one tick off; false once the effect has run out. */
	boolean tick() {
		if (duration == -1) return true;
		return --duration > 0;
	}
}
