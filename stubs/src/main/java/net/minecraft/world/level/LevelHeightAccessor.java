// Stand-in for the host's API (Minecraft/NeoForge): LevelHeightAccessor.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinY();
}
