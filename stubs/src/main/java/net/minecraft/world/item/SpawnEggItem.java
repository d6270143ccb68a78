// Stand-in for the host's API (Minecraft/NeoForge): SpawnEggItem.
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Item.Properties properties) {
        super(properties);
    }
}
