// Stand-in for the host's API (Minecraft/NeoForge): PathNavigation.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Stores where the mob was last told to go and at what speed; no path finding. */
public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private @Nullable Vec3 targetPos;
    private @Nullable Entity targetEntity;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(Entity entity, double speed) {
        this.targetEntity = entity;
        this.targetPos = entity.position();
        this.speedModifier = speed;
        return true;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.targetEntity = null;
        this.targetPos = new Vec3(x, y, z);
        this.speedModifier = speed;
        return true;
    }

    /** No path finder in the stand-in: there is never a path. */
    public @Nullable Path createPath(Entity entity, int accuracy) {
        return null;
    }

    public void stop() {
        this.targetEntity = null;
        this.targetPos = null;
    }

    public boolean isDone() {
        return targetPos == null;
    }

    public @Nullable Vec3 getTargetPos() {
        return targetPos;
    }

    public double getSpeedModifier() {
        return speedModifier;
    }

    /** Follows a moving target entity's position; drops a removed one. */
    public void tick() {
        if (targetEntity != null) {
            if (targetEntity.isRemoved()) stop();
            else targetPos = targetEntity.position();
        }
    }
}
