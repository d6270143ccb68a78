// Stand-in for the host's API (Minecraft/NeoForge): Climate.
package net.minecraft.world.level.biome;

public class Climate {
    /** The climate noises; the stand-in's biomes follow the terrain height, so it carries none. */
    public static final class Sampler {
    }
}
