// Stand-in for Minecraft 1.21.1's PositionedSoundInstance (class_1109): a sound played at a volume and pitch.
package net.minecraft;

/** A sound with its volume and pitch. */
public record class_1109(class_3414 sound, float volume, float pitch) implements class_1113 {
	/** master: a user interface sound. */
	public static class_1109 method_4758(class_3414 sound, float pitch) {
		return new class_1109(sound, 0.25f, pitch);
	}
}
