// Stand-in for the host's API (Minecraft/NeoForge): ParticleTypes (constants; particles do nothing).
package net.minecraft.core.particles;

/**
 * Each constant is a bare, unregistered instance with no codec, unlike the game's registered
 * particle types.
 */
public class ParticleTypes {
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>();
    public static final SimpleParticleType POOF = new SimpleParticleType();
    public static final SimpleParticleType SPLASH = new SimpleParticleType();
    public static final SimpleParticleType CLOUD = new SimpleParticleType();
    public static final SimpleParticleType CRIT = new SimpleParticleType();
    public static final SimpleParticleType SONIC_BOOM = new SimpleParticleType();
    public static final SimpleParticleType FLAME = new SimpleParticleType();
    public static final SimpleParticleType EXPLOSION_EMITTER = new SimpleParticleType();
    public static final SimpleParticleType END_ROD = new SimpleParticleType();
    public static final SimpleParticleType WITCH = new SimpleParticleType();
    public static final SimpleParticleType WHITE_ASH = new SimpleParticleType();
    public static final SimpleParticleType SQUID_INK = new SimpleParticleType();
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType();
    public static final SimpleParticleType ENCHANT = new SimpleParticleType();
    public static final SimpleParticleType BUBBLE_COLUMN_UP = new SimpleParticleType();
}
