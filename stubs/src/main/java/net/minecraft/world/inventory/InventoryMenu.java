// Stand-in for the host's API (Minecraft/NeoForge): InventoryMenu, the player's own inventory screen (nothing to send here).
package net.minecraft.world.inventory;

public class InventoryMenu {
    public void broadcastChanges() {
    }
}
