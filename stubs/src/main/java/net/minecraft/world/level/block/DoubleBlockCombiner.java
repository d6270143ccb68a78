// Stand-in for the host's API (Minecraft/NeoForge): DoubleBlockCombiner.
package net.minecraft.world.level.block;

public interface DoubleBlockCombiner {
    enum BlockType { SINGLE, FIRST, SECOND }
}
