// Stand-in for the host's API (Minecraft/NeoForge): DoorHingeSide.
package net.minecraft.world.level.block.state.properties;

public enum DoorHingeSide { LEFT, RIGHT }
