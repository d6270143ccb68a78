// Stand-in for the host's API (Minecraft/NeoForge): DeltaTracker, the fraction of a tick elapsed at this frame.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    /** A frame drawn right at a tick. */
    DeltaTracker ZERO = ignoreFrozen -> 0.0F;

    float getGameTimeDeltaPartialTick(boolean ignoreFrozen);
}
