// Stand-in for the host's API (Minecraft/NeoForge): Container (a block entity's item slots).
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void clearContent();
}
