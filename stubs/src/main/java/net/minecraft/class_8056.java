// Stand-in for Minecraft's ArmorTrimPattern (intermediary class_8056).
package net.minecraft;

import java.util.List;

/** The pattern of an armour trim, by its asset name. */
public record class_8056(String assetName) {
	/** The keys of the vanilla patterns, for the registry to hold. */
	static final List<class_5321<class_8056>> ALL = List.of("sentry", "dune", "coast", "wild", "ward", "eye", "vex", "tide",
			"snout", "rib", "spire", "wayfinder", "shaper", "silence", "raiser", "host", "flow", "bolt").stream()
			.map(p -> class_5321.method_29179(class_7924.field_42082, class_2960.method_60656(p))).toList();
}
