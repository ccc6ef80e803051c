package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.BloodFeud;
import io.github.gardadex.bloodfeud.feud.Family;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1299;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/**
 * Looks up the family of an entity type through one entity type tag per family.
 */
public final class Families {

	/**
	 * EnumMap iterates in Family declaration order, so a type in several family tags gets the
	 * first declared family.
	 */
	private static final Map<Family, class_6862<class_1299<?>>> TAGS = new EnumMap<>(Family.class);
	static {
		// One entity-type tag per family, with its id built from the family's key.
		for (final Family family : Family.values())
			TAGS.put(family, class_6862.method_40092(class_7924.field_41266, BloodFeud.id(family.key())));
	}

	private Families() {}

	/** The family of {@code type}, or {@code null} when no family tag holds it. */
	public static Family of(final class_1299<?> type) {
		for (final Map.Entry<Family, class_6862<class_1299<?>>> entry : TAGS.entrySet()) {
			if (type.method_20210(entry.getValue()))
				return entry.getKey();
		}
		return null;
	}

}
