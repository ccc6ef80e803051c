// Stand-in for Minecraft 1.21.1's SoundManager (class_1144): the stand-in client has no speakers, so nothing is heard.
package net.minecraft;

/** Plays sounds. */
public class class_1144 {
	/** play */
	public void method_4873(class_1113 sound) {
	}
}
