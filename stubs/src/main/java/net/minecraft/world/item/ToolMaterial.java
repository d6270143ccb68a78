// Stand-in for the host's API (Minecraft/NeoForge): ToolMaterial.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Both tag fields are null here; the game's materials carry a drops block tag and a repair item
 * tag.
 */
public record ToolMaterial(TagKey<Block> incorrectBlocksForDrops, int durability, float speed, float attackDamageBonus,
                           int enchantmentValue, TagKey<Item> repairItems) {
    public static final ToolMaterial COPPER = new ToolMaterial(null, 190, 5.0F, 1.0F, 13, null);
    public static final ToolMaterial IRON = new ToolMaterial(null, 250, 6.0F, 2.0F, 14, null);
    public static final ToolMaterial DIAMOND = new ToolMaterial(null, 1561, 8.0F, 3.0F, 10, null);
}
