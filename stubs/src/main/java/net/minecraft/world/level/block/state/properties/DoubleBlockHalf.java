// Stand-in for the host's API (Minecraft/NeoForge): DoubleBlockHalf.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf { UPPER, LOWER }
