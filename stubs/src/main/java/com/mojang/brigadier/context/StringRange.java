// Stand-in for Brigadier's StringRange (com.mojang:brigadier, not served here): a span of the typed command.
package com.mojang.brigadier.context;

/** The characters from start (inclusive) to end (exclusive) of a command line. */
public class StringRange {
	private final int start;
	private final int end;

	public StringRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
