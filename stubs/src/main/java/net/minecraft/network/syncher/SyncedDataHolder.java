// Stand-in for the host's API (Minecraft/NeoForge): SyncedDataHolder.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> key);
}
