// Stand-in for the host's API (Minecraft/NeoForge): BlockTags (members: block ids).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * Fixed members, with the wood variants added in the static block; the game loads block tags from
 * data packs, which can change them.
 */
public class BlockTags {
    private static final String[] WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "pale_oak"};
    public static final TagKey<Block> LEAVES = create("leaves", "azalea_leaves", "flowering_azalea_leaves");
    public static final TagKey<Block> LOGS = create("logs", "crimson_stem", "warped_stem");
    public static final TagKey<Block> FLOWERS = create("flowers", "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet",
            "red_tulip", "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley",
            "sunflower", "lilac", "rose_bush", "peony", "flowering_azalea", "azalea", "pink_petals");
    public static final TagKey<Block> REPLACEABLE = create("replaceable", "air", "water", "lava", "short_grass", "tall_grass",
            "fern", "large_fern", "dead_bush", "vine", "snow", "seagrass", "tall_seagrass", "glow_lichen", "hanging_roots",
            "structure_void", "light", "bush", "short_dry_grass", "tall_dry_grass", "leaf_litter");

    static {
        for (String w : WOODS) {
            LEAVES.add(w + "_leaves");
            LOGS.add(w + "_log", w + "_wood", "stripped_" + w + "_log", "stripped_" + w + "_wood");
        }
    }

    private static TagKey<Block> create(String name, Object... members) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name)).add(members);
    }
}
