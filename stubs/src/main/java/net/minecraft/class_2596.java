// Stand-in for Minecraft 1.21.1's Packet (class_2596): something the server sends a client.
package net.minecraft;

/** A packet; the stand-in's network handler reads the kinds it knows and keeps the rest. */
public interface class_2596<T> {
}
