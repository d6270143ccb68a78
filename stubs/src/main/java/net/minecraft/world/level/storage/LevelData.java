// Stand-in for the host's API (Minecraft/NeoForge): LevelData (the world spawn).
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The game's LevelData is an interface; this stub is a class that holds only the spawn.
 */
public class LevelData {
    private RespawnData respawnData = RespawnData.of(Level.OVERWORLD, BlockPos.ZERO, 0.0F, 0.0F);

    public RespawnData getRespawnData() { return respawnData; }
    public void setSpawn(RespawnData data) { this.respawnData = data; }

    public record RespawnData(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
        public static RespawnData of(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
            return new RespawnData(dimension, pos, yaw, pitch);
        }
    }
}
