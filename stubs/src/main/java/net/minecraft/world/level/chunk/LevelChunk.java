// Stand-in for the host's API (Minecraft/NeoForge): LevelChunk (a loaded chunk column; its blocks live in the Level).
package net.minecraft.world.level.chunk;

public class LevelChunk {
    private final int x, z;

    public LevelChunk(int x, int z) {
        this.x = x;
        this.z = z;
    }

    @Override public String toString() { return "LevelChunk[" + x + ", " + z + "]"; }
}
