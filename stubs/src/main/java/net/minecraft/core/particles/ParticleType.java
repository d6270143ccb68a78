// Stand-in for the host's API (Minecraft/NeoForge): ParticleType.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
}
