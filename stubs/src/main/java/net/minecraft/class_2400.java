// Stand-in for Minecraft's SimpleParticleType (intermediary class_2400).
package net.minecraft;

/** A particle type that needs nothing more: the type is its own effect. */
public class class_2400 extends class_2396<class_2400> implements class_2394 {
	class_2400(String id) {
		super(id);
	}
}
