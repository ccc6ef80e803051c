// Stand-in for Minecraft's Items (intermediary class_1802): the items the mod uses, and every block's item.
package net.minecraft;

/** The game's items, each registered under its vanilla id; every other block gets an item of its own id. */
public final class class_1802 {
	public static final class_1792 field_8162 = add("air", new class_1792(64));

	// Blocks' items.
	public static final class_1792 field_8810 = block(class_2246.field_10336);
	public static final class_1792 field_22001 = block(class_2246.field_22092);
	public static final class_1792 field_16539 = block(class_2246.field_16541);
	public static final class_1792 field_22016 = block(class_2246.field_22110);
	public static final class_1792 field_17346 = block(class_2246.field_17350);
	public static final class_1792 field_23842 = block(class_2246.field_23860);
	public static final class_1792 field_17517 = block(class_2246.field_10559);
	public static final class_1792 field_20412 = block(class_2246.field_10445);
	public static final class_1792 field_23843 = block(class_2246.field_23869);
	public static final class_1792 field_8652 = block(class_2246.field_10010);
	public static final class_1792 field_8786 = block(class_2246.field_10343);
	public static final class_1792 field_8790 = block(class_2246.field_9974);
	/**
	 * Unlike vanilla, where the skeleton skull is the skull block's item, here it is a plain item
	 * with no block, so its translation key begins with item. instead of block.
	 */
	public static final class_1792 field_8398 = add("skeleton_skull", new class_1792(64));

	// Weapons and tools.
	public static final class_1792 field_8371 = add("iron_sword", new class_1831(5));
	/**
	 * Each tool here gets only an attack damage modifier by default; vanilla tools also carry an
	 * attack speed modifier and durability.
	 */
	public static final class_1792 field_8802 = add("diamond_sword", new class_1831(6));
	public static final class_1792 field_22022 = add("netherite_sword", new class_1831(7));
	public static final class_1792 field_8406 = add("wooden_axe", new class_1831(6));
	public static final class_1792 field_8475 = add("iron_axe", new class_1831(8));
	public static final class_1792 field_8556 = add("diamond_axe", new class_1831(8));
	public static final class_1792 field_22025 = add("netherite_axe", new class_1831(9));
	public static final class_1792 field_8387 = add("stone_pickaxe", new class_1831(2));
	public static final class_1792 field_8403 = add("iron_pickaxe", new class_1831(3));
	public static final class_1792 field_8102 = add("bow", new class_1753());
	public static final class_1792 field_8399 = add("crossbow", new class_1764());
	public static final class_1792 field_8547 = add("trident", new class_1792(1));
	public static final class_1792 field_49814 = add("mace", new class_1792(1));
	public static final class_1792 field_8884 = add("flint_and_steel", new class_1792(1));
	public static final class_1792 field_8187 = add("lava_bucket", new class_1792(1));

	// Armour.
	public static final class_1792 field_8267 = add("leather_helmet", new class_1738(class_1304.field_6169));
	/**
	 * These armour items hold only their slot; unlike vanilla, their stacks give no armour points
	 * and have no durability.
	 */
	public static final class_1792 field_8577 = add("leather_chestplate", new class_1738(class_1304.field_6174));
	public static final class_1792 field_8283 = add("chainmail_helmet", new class_1738(class_1304.field_6169));
	public static final class_1792 field_8743 = add("iron_helmet", new class_1738(class_1304.field_6169));
	public static final class_1792 field_8523 = add("iron_chestplate", new class_1738(class_1304.field_6174));
	public static final class_1792 field_8396 = add("iron_leggings", new class_1738(class_1304.field_6172));
	public static final class_1792 field_8660 = add("iron_boots", new class_1738(class_1304.field_6166));
	public static final class_1792 field_8058 = add("diamond_chestplate", new class_1738(class_1304.field_6174));

	// Books and maps.
	public static final class_1792 field_8360 = add("written_book", new class_1792(16) {
		@Override
		public class_2561 method_7864(class_1799 stack) {
			class_9302 book = stack.method_57824(class_9334.field_49606);
			return book != null && !book.title().raw().isEmpty() ? class_2561.method_43470(book.title().raw()) : super.method_7864(stack);
		}
	});
	public static final class_1792 field_8204 = add("filled_map", new class_1806());

	// Materials, food and loot.
	public static final class_1792 field_8620 = item("iron_ingot");
	public static final class_1792 field_8695 = item("gold_ingot");
	public static final class_1792 field_22021 = item("netherite_ingot");
	public static final class_1792 field_8675 = item("iron_nugget");
	public static final class_1792 field_8397 = item("gold_nugget");
	public static final class_1792 field_33400 = item("raw_iron");
	public static final class_1792 field_8477 = item("diamond");
	public static final class_1792 field_8687 = item("emerald");
	public static final class_1792 field_8713 = item("coal");
	public static final class_1792 field_8155 = item("quartz");
	public static final class_1792 field_8725 = item("redstone");
	public static final class_1792 field_8601 = item("glowstone_dust");
	public static final class_1792 field_8054 = item("gunpowder");
	public static final class_1792 field_8145 = item("flint");
	public static final class_1792 field_8276 = item("string");
	public static final class_1792 field_8606 = item("bone");
	public static final class_1792 field_8107 = item("arrow");
	public static final class_1792 field_8236 = item("spectral_arrow");
	public static final class_1792 field_8183 = item("blaze_rod");
	public static final class_1792 field_8071 = item("ghast_tear");
	public static final class_1792 field_8135 = item("magma_cream");
	public static final class_1792 field_8814 = item("fire_charge");
	public static final class_1792 field_8680 = item("spider_eye");
	public static final class_1792 field_8711 = item("fermented_spider_eye");
	public static final class_1792 field_8511 = item("rotten_flesh");
	public static final class_1792 field_8469 = item("glass_bottle");
	public static final class_1792 field_8479 = item("sugar");
	public static final class_1792 field_8287 = item("experience_bottle");
	/**
	 * The food here carries no food component by default, unlike vanilla.
	 */
	public static final class_1792 field_8463 = item("golden_apple");
	public static final class_1792 field_8229 = item("bread");
	public static final class_1792 field_8861 = item("wheat");
	public static final class_1792 field_8179 = item("carrot");
	public static final class_1792 field_8567 = item("potato");
	public static final class_1792 field_8186 = item("beetroot");
	public static final class_1792 field_8046 = item("beef");
	public static final class_1792 field_8176 = item("cooked_beef");
	public static final class_1792 field_8748 = item("mutton");
	public static final class_1792 field_8389 = item("porkchop");
	public static final class_1792 field_8726 = item("chicken");
	public static final class_1792 field_8429 = item("cod");
	public static final class_1792 field_8209 = item("salmon");

	static {
		// Unlike vanilla, where some blocks such as fire or water have no item, here every
		// registered block but air that lacks one gets a plain item of its own id, stacking to 64.
		for (class_2248 b : ((class_2370<class_2248>) class_7923.field_41175).values()) {
			class_2960 id = ((class_2370<class_2248>) class_7923.field_41175).idOf(b);
			if (b != class_2246.field_10124 && !class_1792.hasItem(b) && ((class_2370<class_1792>) class_7923.field_41178).valueOf(id) == null)
				class_2378.method_10230(class_7923.field_41178, id, new class_1792(64, b));
		}
	}

	private class_1802() {}

	private static <I extends class_1792> I add(String id, I item) {
		return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(id), item);
	}

	private static class_1792 item(String id) {
		return add(id, new class_1792(64));
	}

	private static class_1792 block(class_2248 block) {
		class_2960 id = ((class_2370<class_2248>) class_7923.field_41175).idOf(block);
		return class_2378.method_10230(class_7923.field_41178, id, new class_1792(64, block));
	}
}
