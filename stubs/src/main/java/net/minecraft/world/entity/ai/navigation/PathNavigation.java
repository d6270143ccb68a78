// Stand-in for the host's API (Minecraft/NeoForge): PathNavigation.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Walks the mob straight at where it was last told to go (a point, or an entity it follows) at its movement
 * speed times the speed modifier, while on the ground; stops when there. No path finding.
 */
public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private @Nullable Vec3 targetPos;
    private @Nullable Entity targetEntity;
    private double speedModifier;
    private boolean jumping;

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

    /** Follows a moving target entity's position (drops a removed one) and steps toward it; jumps when blocked. */
    public void tick() {
        if (targetEntity != null) {
            if (targetEntity.isRemoved()) stop();
            else targetPos = targetEntity.position();
        }
        if (targetPos == null) return;
        double dx = targetPos.x - mob.getX(), dz = targetPos.z - mob.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // There: within half a block of the point, or of touching the entity.
        if (dist <= 0.5 + (targetEntity == null ? 0.0 : (mob.getBbWidth() + targetEntity.getBbWidth()) / 2.0)) {
            stop();
            return;
        }
        // On the ground (or in water); in the air only to carry a jump over a step.
        if (mob.onGround() || mob.isInWater()) jumping = false;
        else if (!jumping) return;
        double speed = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier;
        mob.setDeltaMovement(dx / dist * speed, mob.getDeltaMovement().y, dz / dist * speed);
        mob.setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        mob.yBodyRot = mob.getYRot();
        if (mob.horizontalCollision && mob.onGround()) {
            mob.jumpFromGround();
            jumping = true;
        }
    }
}
