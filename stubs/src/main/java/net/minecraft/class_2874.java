// Stand-in for Minecraft 1.21.1's DimensionType (class_2874): what kind of place a dimension is.
package net.minecraft;

/** A dimension's kind: with a bedrock ceiling (comp_643), and hot enough to boil water (comp_644). */
public record class_2874(boolean comp_643, boolean comp_644) {
}
