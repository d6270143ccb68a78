// Stand-in for the host's API (Minecraft/NeoForge): ItemTags (members: item ids).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Members are fixed in code; the game loads item tags from data packs.
 */
public class ItemTags {
    public static final TagKey<Item> REPAIRS_LEATHER_ARMOR = create("repairs_leather_armor", "leather");
    public static final TagKey<Item> WOODEN_TOOL_MATERIALS = create("wooden_tool_materials", "oak_planks", "spruce_planks",
            "birch_planks", "jungle_planks", "acacia_planks", "dark_oak_planks", "mangrove_planks", "cherry_planks",
            "pale_oak_planks", "bamboo_planks", "crimson_planks", "warped_planks");

    private static TagKey<Item> create(String name, Object... members) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name)).add(members);
    }
}
