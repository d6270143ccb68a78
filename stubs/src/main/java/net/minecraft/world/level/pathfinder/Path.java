// Stand-in for the host's API (Minecraft/NeoForge): Path (a computed route; whether it ends at its target).
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Path {
    private final BlockPos target;
    private final boolean reached;

    public Path(BlockPos target, boolean reached) {
        this.target = target;
        this.reached = reached;
    }

    public boolean canReach() { return reached; }
}
