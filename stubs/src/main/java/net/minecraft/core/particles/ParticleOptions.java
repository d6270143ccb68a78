// Stand-in for the host's API (Minecraft/NeoForge): ParticleOptions (particles do nothing).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
