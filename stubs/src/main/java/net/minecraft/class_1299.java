// Stand-in for Minecraft 1.21.1's EntityType (class_1299): a kind of entity, with its id, size and starting attributes.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;

/**
 * A kind of entity. Types are registered in the entity type registry by id; whether a type is in an
 * entity type tag is read from the tag's JSON through its registry entry.
 */
public final class class_1299<T extends class_1297> {
	private static final Map<class_2960, class_1299<?>> BY_ID = new LinkedHashMap<>();

	// the numbers: max health, attack damage, movement speed, follow range, armor
	/** ZOMBIE */
	public static final class_1299<class_1642> field_6051 = register("zombie", class_1642::new, 0.6f, 1.95f, Kind.HOSTILE, false, null, 20, 3, 0.23, 35, 2);
	/** SKELETON */
	public static final class_1299<class_1613> field_6137 = register("skeleton", class_1613::new, 0.6f, 1.99f, Kind.HOSTILE, false, "bow", 20, 2, 0.25, 16, 0);
	public static final class_1299<class_1576> HUSK = register("husk", class_1576::new, 0.6f, 1.95f, Kind.HOSTILE, false, null, 20, 3, 0.23, 35, 2);
	/**
	 * Drowned and zombie villagers are made here with the same class as zombies, unlike the game,
	 * where each has a class of its own, so no behaviour of those classes is present in this stub.
	 */
	public static final class_1299<class_1642> DROWNED = register("drowned", class_1642::new, 0.6f, 1.95f, Kind.HOSTILE, false, null, 20, 3, 0.23, 35, 2);
	public static final class_1299<class_1642> ZOMBIE_VILLAGER = register("zombie_villager", class_1642::new, 0.6f, 1.95f, Kind.HOSTILE, false, null, 20, 3, 0.23, 35, 2);
	public static final class_1299<class_1590> ZOMBIFIED_PIGLIN = register("zombified_piglin", class_1590::new, 0.6f, 1.95f, Kind.NEUTRAL, true, null, 20, 5, 0.23, 35, 2);
	public static final class_1299<class_1547> STRAY = register("stray", class_1547::new, 0.6f, 1.99f, Kind.HOSTILE, false, "bow", 20, 2, 0.25, 16, 0);
	public static final class_1299<class_1547> BOGGED = register("bogged", class_1547::new, 0.6f, 1.99f, Kind.HOSTILE, false, "bow", 16, 2, 0.25, 16, 0);
	public static final class_1299<class_1547> WITHER_SKELETON = register("wither_skeleton", class_1547::new, 0.7f, 2.4f, Kind.HOSTILE, true, null, 20, 4, 0.25, 16, 0);
	public static final class_1299<class_1543> VINDICATOR = register("vindicator", class_1543::new, 0.6f, 1.95f, Kind.HOSTILE, false, null, 24, 5, 0.35, 12, 0);
	public static final class_1299<class_1543> PILLAGER = register("pillager", class_1543::new, 0.6f, 1.95f, Kind.HOSTILE, false, "crossbow", 24, 5, 0.35, 32, 0);
	public static final class_1299<class_1543> EVOKER = register("evoker", class_1543::new, 0.6f, 1.95f, Kind.HOSTILE, false, null, 24, 1, 0.5, 12, 0);
	public static final class_1299<class_5418> PIGLIN = register("piglin", class_5418::new, 0.6f, 1.95f, Kind.HOSTILE, false, null, 16, 5, 0.35, 16, 0);
	public static final class_1299<class_5418> PIGLIN_BRUTE = register("piglin_brute", class_5418::new, 0.6f, 1.95f, Kind.HOSTILE, false, null, 50, 7, 0.35, 16, 0);
	public static final class_1299<class_1314> SPIDER = register("spider", class_1314::new, 1.4f, 0.9f, Kind.HOSTILE, false, null, 16, 2, 0.3, 16, 0);
	public static final class_1299<class_1314> CAVE_SPIDER = register("cave_spider", class_1314::new, 0.7f, 0.5f, Kind.HOSTILE, false, null, 12, 2, 0.3, 16, 0);
	public static final class_1299<class_1314> WITCH = register("witch", class_1314::new, 0.6f, 1.95f, Kind.HOSTILE, false, null, 26, 2, 0.25, 16, 0);
	public static final class_1299<class_1548> CREEPER = register("creeper", class_1548::new, 0.6f, 1.7f, Kind.HOSTILE, false, null, 20, 2, 0.25, 16, 0);
	public static final class_1299<class_1493> WOLF = register("wolf", class_1493::new, 0.6f, 0.85f, Kind.NEUTRAL, false, null, 8, 4, 0.3, 16, 0);
	public static final class_1299<class_1451> CAT = register("cat", class_1451::new, 0.6f, 0.7f, Kind.PASSIVE, false, null, 10, 3, 0.3, 16, 0);
	public static final class_1299<class_3701> OCELOT = register("ocelot", class_3701::new, 0.6f, 0.7f, Kind.PASSIVE, false, null, 10, 3, 0.3, 16, 0);
	public static final class_1299<class_3222> PLAYER = register("player", null, 0.6f, 1.8f, Kind.PASSIVE, false, null, 20, 1, 0.1, 32, 0);
	public static final class_1299<class_1542> ITEM = register("item", class_1542::new, 0.25f, 0.25f, Kind.THING, false, null);
	public static final class_1299<class_1303> EXPERIENCE_ORB = register("experience_orb", class_1303::new, 0.5f, 0.5f, Kind.THING, false, null);
	public static final class_1299<class_1665> ARROW = register("arrow", class_1665::new, 0.5f, 0.5f, Kind.THING, false, null);

	private enum Kind { HOSTILE, NEUTRAL, PASSIVE, THING }

	private final class_2960 id;
	private final BiFunction<class_1299<T>, class_1937, T> factory;
	private final class_4048 dimensions;
	private final Kind kind;
	private final boolean fireImmune;
	private final String weapon;
	private final double[] attributeBases;

	private class_1299(class_2960 id, BiFunction<class_1299<T>, class_1937, T> factory, class_4048 dimensions, Kind kind,
			boolean fireImmune, String weapon, double[] attributeBases) {
		this.id = id;
		this.factory = factory;
		this.dimensions = dimensions;
		this.kind = kind;
		this.fireImmune = fireImmune;
		this.weapon = weapon;
		this.attributeBases = attributeBases;
	}

	private static <T extends class_1297> class_1299<T> register(String path, BiFunction<class_1299<T>, class_1937, T> factory,
			float width, float height, Kind kind, boolean fireImmune, String weapon, double... bases) {
		class_2960 id = class_2960.method_60656(path);
		class_1299<T> type = new class_1299<>(id, factory, new class_4048(width, height), kind, fireImmune, weapon,
				bases.length == 0 ? null : bases);
		BY_ID.put(id, type);
		return class_2378.method_10230(class_7923.field_41177, id, type);
	}

	/** getId */
	public static class_2960 method_5890(class_1299<?> type) {
		return type.id;
	}

	/** get: the type with this id, if there is one. */
	public static Optional<class_1299<?>> method_5898(String id) {
		try {
			// Only the types registered above are found, so an id the game knows, such as
			// minecraft:pig, gives an empty result here, unlike the game's registry.
			return Optional.ofNullable(BY_ID.get(class_2960.method_60654(id)));
		} catch (RuntimeException e) {
			return Optional.empty();
		}
	}

	/** create: a new entity of this type in the world, not yet spawned; null for types that can't be made so. */
	public T method_5883(class_1937 world) {
		return factory == null ? null : factory.apply(this, world);
	}

	/** isIn */
	public boolean method_20210(class_6862<class_1299<?>> tag) {
		return class_7923.field_41177.method_47983(this).method_40220(tag);
	}

	/** getLootTableId */
	public class_5321<Object> method_16351() {
		return class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("loot_table")),
				class_2960.method_60655(id.method_12836(), "entities/" + id.method_12832()));
	}

	public class_4048 dimensions() {
		return dimensions;
	}

	boolean hostile() {
		return kind == Kind.HOSTILE;
	}

	boolean neutral() {
		return kind == Kind.NEUTRAL;
	}

	boolean fireImmune() {
		return fireImmune;
	}

	double[] attributeBases() {
		return attributeBases;
	}

	/** The item a mob of this type spawns holding, or null. */
	class_1792 weapon() {
		if (weapon == null) return null;
		return weapon.equals("bow") ? class_1802.field_8102 : class_1802.field_8399;
	}

	/** The item that a mob of this type drops by its own loot table, or null. */
	class_1792 lootItem() {
		// Each type gives one fixed item here and no loot table is read, whereas the game's loot
		// tables can drop several kinds of item, such as a witch's many drops or a skeleton's
		// arrows beside its bones.
		String item = switch (id.method_12832()) {
			case "zombie", "husk", "drowned", "zombie_villager", "zombified_piglin" -> "rotten_flesh";
			case "skeleton", "stray", "bogged", "wither_skeleton" -> "bone";
			case "spider", "cave_spider" -> "string";
			case "creeper" -> "gunpowder";
			case "witch" -> "glass_bottle";
			case "vindicator", "evoker" -> "emerald";
			default -> null;
		};
		class_1792 found = item == null ? null : class_7923.field_41178.method_10223(class_2960.method_60656(item));
		return found == null || new class_1799(found).method_7960() ? null : found;
	}

	/** The type's name in words, such as Cave Spider. */
	public String displayName() {
		StringBuilder out = new StringBuilder();
		for (String word : id.method_12832().split("_")) {
			if (out.length() > 0) out.append(' ');
			out.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
		}
		return out.toString();
	}

	@Override
	public String toString() {
		return id.toString();
	}
}
