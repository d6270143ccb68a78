// Stand-in for the host's API (Minecraft/NeoForge): FeatureConfiguration.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}
