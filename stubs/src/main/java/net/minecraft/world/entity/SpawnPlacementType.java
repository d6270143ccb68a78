// Stand-in for the host's API (Minecraft/NeoForge): SpawnPlacementType.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

/** Where a mob type may be placed when it spawns naturally. */
@FunctionalInterface
public interface SpawnPlacementType {
    boolean isSpawnPositionOk(LevelAccessor level, BlockPos pos, EntityType<?> type);
}
