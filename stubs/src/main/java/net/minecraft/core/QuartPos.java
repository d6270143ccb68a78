// Stand-in for the host's API (Minecraft/NeoForge): QuartPos (block <-> quarter-block biome coordinates).
package net.minecraft.core;

public class QuartPos {
    public static int fromBlock(int block) { return block >> 2; }
}
