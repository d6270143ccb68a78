// Stand-in for the host's API (Minecraft/NeoForge): NearestAttackableTargetGoal.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/** Targets the nearest living entity of a class (seen, if required). */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    private final Mob mob;
    private final Class<T> targetType;
    private final boolean mustSee;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this.mob = mob;
        this.targetType = targetType;
        this.mustSee = mustSee;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        return mob.getTarget() == null && !mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(16.0),
                e -> e != mob && e.isAlive() && (!mustSee || mob.hasLineOfSight(e))).isEmpty();
    }
}
