// Stand-in for the host's API (Minecraft/NeoForge): ItemLike.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
