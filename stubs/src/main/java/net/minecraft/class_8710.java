// Stand-in for Minecraft 1.21.1's CustomPayload (class_8710): a mod's own packet body.
package net.minecraft;

/** A packet body that names its payload type. */
public interface class_8710 {
	/** getId */
	class_9154<? extends class_8710> method_56479();

	/** CustomPayload.Id: the payload type, known by its identifier. */
	record class_9154<T extends class_8710>(class_2960 comp_2242) {
	}
}
