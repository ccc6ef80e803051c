// Stand-in for Minecraft's ParticleEffect (intermediary class_2394).
package net.minecraft;

/** A particle to show, of a particle type. */
public interface class_2394 {
}
