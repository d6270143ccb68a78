// Stand-in for the host's API (Minecraft/NeoForge): BedPart.
package net.minecraft.world.level.block.state.properties;

public enum BedPart { HEAD, FOOT }
