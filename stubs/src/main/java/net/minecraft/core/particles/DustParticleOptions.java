// Stand-in for the host's API (Minecraft/NeoForge): DustParticleOptions.
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
}
