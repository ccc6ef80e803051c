// Stand-in for Minecraft 1.21.1's TitleFadeS2CPacket (class_5905): how long a title fades in, stays and fades out.
package net.minecraft;

/** Title timings, in ticks. */
public record class_5905(int fadeInTicks, int stayTicks, int fadeOutTicks) implements class_2596<Object> {
}
