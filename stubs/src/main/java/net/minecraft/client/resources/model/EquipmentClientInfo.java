// Stand-in for the host's API (Minecraft/NeoForge): EquipmentClientInfo, the equipment model layers.
package net.minecraft.client.resources.model;

public final class EquipmentClientInfo {
    private EquipmentClientInfo() {
    }

    public enum LayerType {
        HUMANOID, HUMANOID_LEGGINGS
    }
}
