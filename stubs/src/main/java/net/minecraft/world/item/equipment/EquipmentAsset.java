// Stand-in for the host's API (Minecraft/NeoForge): EquipmentAsset, the key type of armor textures.
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}
