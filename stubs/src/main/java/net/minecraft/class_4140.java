// Stand-in for Minecraft 1.21.1's MemoryModuleType (class_4140): a kind of thing a mob's brain remembers.
package net.minecraft;

/** A kind of memory, holding values of one type. */
public final class class_4140<U> {
	private final String name;

	private class_4140(String name) {
		this.name = name;
	}

	/** WALK_TARGET: where the mob is walking to; a mob walks to what it remembers here. */
	public static final class_4140<class_4142> field_18445 = new class_4140<>("walk_target");
	/** The memories of whom a mob is angry at or after, which the mod clears to calm a mob. */
	public static final class_4140<Object> field_22355 = new class_4140<>("field_22355");
	public static final class_4140<Object> field_22333 = new class_4140<>("field_22333");
	public static final class_4140<Object> field_25361 = new class_4140<>("field_25361");
	public static final class_4140<Object> field_18451 = new class_4140<>("field_18451");
	public static final class_4140<Object> field_18452 = new class_4140<>("field_18452");
	public static final class_4140<Object> field_30243 = new class_4140<>("field_30243");

	@Override
	public String toString() {
		return name;
	}
}
