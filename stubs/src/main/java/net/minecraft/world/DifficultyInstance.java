// Stand-in for the host's API (Minecraft/NeoForge): DifficultyInstance (the difficulty in force at a place).
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;

    public DifficultyInstance(Difficulty base) { this.base = base; }
}
