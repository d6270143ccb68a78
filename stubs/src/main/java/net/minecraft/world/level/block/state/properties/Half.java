// Stand-in for the host's API (Minecraft/NeoForge): Half.
package net.minecraft.world.level.block.state.properties;

public enum Half { TOP, BOTTOM }
