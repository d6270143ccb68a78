// Stand-in for the host's API (Minecraft/NeoForge): WorldGenLevel.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface WorldGenLevel extends ServerLevelAccessor {
    /** Whether a feature may write at pos. */
    boolean ensureCanWrite(BlockPos pos);

    long getSeed();
}
