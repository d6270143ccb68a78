// Stand-in for the host's API (Minecraft/NeoForge): the saved world's settings (difficulty, commands allowed).
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;

public class WorldData {
    private Difficulty difficulty = Difficulty.NORMAL;
    private boolean allowCommands;

    public Difficulty getDifficulty() { return difficulty; }

    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    public void setAllowCommands(boolean allowCommands) { this.allowCommands = allowCommands; }
}
