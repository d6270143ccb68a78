// Stand-in for the host's API (Minecraft/NeoForge): MoverType.
package net.minecraft.world.entity;

public enum MoverType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
