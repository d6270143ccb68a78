// Stand-in for the host's API (Minecraft/NeoForge): BiomeTags (members: biome ids).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

/**
 * Members are fixed in code here; the game loads biome tags from data packs.
 */
public class BiomeTags {
    public static final TagKey<Biome> IS_FOREST = TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace("is_forest"))
            .add("forest", "flower_forest", "birch_forest", "old_growth_birch_forest", "dark_forest", "pale_garden",
                    "grove", "taiga", "old_growth_pine_taiga", "old_growth_spruce_taiga", "snowy_taiga", "jungle",
                    "sparse_jungle", "bamboo_jungle", "windswept_forest", "mangrove_swamp", "cherry_grove");
    public static final TagKey<Biome> IS_BEACH = TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace("is_beach"))
            .add("beach", "snowy_beach");
}
