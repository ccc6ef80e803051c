/*
 * Builds a pack's place name from a biome id by picking one adjective and one noun at random and
 * joining them with a space. Both word lists are chosen by substring checks on the biome path,
 * tested in a fixed order where the first match wins, with generic lists as the fallback.
 * Underground packs always get the cave nouns but keep the biome's adjectives. Only the two draws
 * from the given Random change between calls.
 */
package io.github.gardadex.bloodfeud.feud;

import java.util.Random;

/**
 * Place-name generator for packs, tuned to the biome: an adjective plus a
 * place noun, e.g. "Mossy Bog" or "Frozen Ridge". Underground packs get cave
 * nouns instead.
 */
public final class PlaceNames {
    private PlaceNames() {}

    private static final String[] ADJ = {
            "Mossy", "Sunken", "Hollow", "Broken", "Crooked", "Rotten",
            "Silent", "Grim", "Bitter", "Old", "Cracked", "Black", "Red",
            "Lost", "Muddy", "Windy", "Cold", "Sour", "Burnt", "Dead"
    };

    /** A place name for the biome id (namespace ignored), or a cave name when underground. */
    public static String name(Random r, String biome, boolean underground) {
        // Drops everything up to the first colon, so "minecraft:snowy_taiga" becomes "snowy_taiga"
        // and a bare path passes through unchanged.
        String b = biome.contains(":") ? biome.substring(biome.indexOf(':') + 1) : biome;
        String[] nouns = underground ? new String[]{"Cave", "Pit", "Hollow", "Tunnels", "Den", "Crack", "Mine"}
                : nouns(b);
        String[] adj = adjectives(b);
        // The adjective index is drawn before the noun index, because Java evaluates the
        // concatenation left to right.
        return adj[r.nextInt(adj.length)] + " " + nouns[r.nextInt(nouns.length)];
    }

    private static String[] adjectives(String b) {
        if (b.contains("swamp") || b.contains("mangrove"))
            return new String[]{"Mossy", "Sunken", "Rotten", "Muddy", "Foul", "Drowned"};
        if (b.contains("desert") || b.contains("badlands"))
            return new String[]{"Dry", "Bone", "Red", "Burnt", "Bleached", "Thirsty"};
        // "grove" is matched here and again in the forest nouns, so "snowy_taiga" pairs a cold
        // adjective like "Icy" with a forest noun like "Thicket".
        if (b.contains("snow") || b.contains("frozen") || b.contains("ice") || b.contains("grove"))
            return new String[]{"Frozen", "White", "Cold", "Bitter", "Pale", "Icy"};
        if (b.contains("nether") || b.contains("crimson") || b.contains("warped") || b.contains("basalt") || b.contains("soul"))
            return new String[]{"Burning", "Ashen", "Crimson", "Black", "Molten", "Cinder"};
        // Reached only when no earlier keyword matched.
        if (b.contains("dark_forest"))
            return new String[]{"Gloomy", "Black", "Crooked", "Silent", "Tangled"};
        return ADJ;
    }

    private static String[] nouns(String b) {
        // First matching biome keyword wins; unlisted biomes get the generic nouns.
        if (b.contains("swamp") || b.contains("mangrove"))
            return new String[]{"Bog", "Mire", "Hut", "Marsh", "Roots"};
        if (b.contains("desert"))
            return new String[]{"Dunes", "Well", "Sands", "Ruins", "Bones"};
        if (b.contains("badlands"))
            return new String[]{"Mesa", "Gulch", "Canyon", "Spires"};
        // "frozen_river" stops at this check, giving a shore noun such as "Ford", while its
        // adjectives come from the cold list.
        if (b.contains("ocean") || b.contains("river") || b.contains("beach"))
            return new String[]{"Shore", "Wreck", "Shallows", "Cove", "Ford"};
        if (b.contains("mountain") || b.contains("peaks") || b.contains("slopes") || b.contains("hills"))
            return new String[]{"Crag", "Ridge", "Peak", "Ledge", "Pass"};
        if (b.contains("forest") || b.contains("taiga") || b.contains("jungle") || b.contains("grove"))
            return new String[]{"Thicket", "Wood", "Stump", "Glade", "Hollow"};
        if (b.contains("nether") || b.contains("crimson") || b.contains("warped") || b.contains("basalt") || b.contains("soul"))
            return new String[]{"Pits", "Bastion", "Wastes", "Forge", "Spire"};
        if (b.contains("plains") || b.contains("meadow") || b.contains("savanna"))
            return new String[]{"Field", "Farm", "Barrow", "Hill", "Fence"};
        // A path with no listed keyword, such as "mushroom_fields", ends here and gets the generic
        // ADJ adjectives as well.
        return new String[]{"Ravine", "Hollow", "Ruins", "Barrow", "Crossing", "Hill"};
    }
}
