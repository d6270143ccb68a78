// Stand-in for the host's API (Minecraft/NeoForge): SpawnGroupData.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
