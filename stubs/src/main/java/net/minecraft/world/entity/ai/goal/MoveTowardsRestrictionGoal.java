// Stand-in for the host's API (Minecraft/NeoForge): MoveTowardsRestrictionGoal.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

/** Walks back home when the mob is outside its home radius. */
public class MoveTowardsRestrictionGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;

    public MoveTowardsRestrictionGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        BlockPos home = mob.getHomePosition();
        int r = mob.getHomeRadius();
        return r >= 0 && mob.distanceToSqr(home.getX() + 0.5, home.getY(), home.getZ() + 0.5) > (double) r * r;
    }

    @Override
    public void start() {
        BlockPos home = mob.getHomePosition();
        // Paths straight to the home block's centre; the game's goal heads for a random spot
        // toward home.
        mob.getNavigation().moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, speedModifier);
    }
}
