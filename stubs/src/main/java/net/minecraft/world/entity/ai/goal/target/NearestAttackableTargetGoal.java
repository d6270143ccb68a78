// Stand-in for the host's API (Minecraft/NeoForge): NearestAttackableTargetGoal.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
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
        // Within the follow range, shortened by how visible the target is.
        double range = mob.getAttributes().hasAttribute(Attributes.FOLLOW_RANGE) ? mob.getAttributeValue(Attributes.FOLLOW_RANGE) : 16.0;
        return mob.getTarget() == null && !mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range),
                e -> e != mob && e.isAlive() && mob.distanceTo(e) <= range * e.getVisibilityPercent(mob)
                        && (!mustSee || mob.hasLineOfSight(e))).isEmpty();
    }
}
