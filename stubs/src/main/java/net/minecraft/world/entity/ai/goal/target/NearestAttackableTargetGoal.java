// Stand-in for the host's API (Minecraft/NeoForge): NearestAttackableTargetGoal.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jspecify.annotations.Nullable;

/** Targets the nearest living entity of a class (seen, if required) when the mob has no target. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> targetType;
    private final boolean mustSee;
    private @Nullable T found;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        super(mob);
        this.targetType = targetType;
        this.mustSee = mustSee;
    }

    @Override
    public boolean canUse() {
        if (mob.getTarget() != null) return false;
        // Within the follow range, shortened by how visible the target is.
        double range = followRange();
        found = mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range),
                e -> canAttack(e) && mob.distanceTo(e) <= range * e.getVisibilityPercent(mob) && (!mustSee || mob.hasLineOfSight(e)))
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return found != null;
    }

    @Override
    public void start() {
        mob.setTarget(found);
    }
}
