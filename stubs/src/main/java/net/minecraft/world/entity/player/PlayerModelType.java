// Stand-in for the host's API (Minecraft/NeoForge): PlayerModelType.
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    WIDE, SLIM
}
