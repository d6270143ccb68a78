// Stand-in for the host's API (Minecraft/NeoForge): Biome.
package net.minecraft.world.level.biome;

public final class Biome {
}
