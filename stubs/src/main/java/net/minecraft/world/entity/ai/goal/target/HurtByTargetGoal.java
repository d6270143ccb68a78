// Stand-in for the host's API (Minecraft/NeoForge): HurtByTargetGoal.
package net.minecraft.world.entity.ai.goal.target;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;

/** Targets whatever last hurt the mob (and, when alerting, sets it on nearby mobs of the given classes that have none). */
public class HurtByTargetGoal extends TargetGoal {
    private final List<Class<?>> toIgnoreDamage;
    private List<Class<?>> alertTypes = List.of();

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob);
        this.toIgnoreDamage = List.of(toIgnoreDamage);
    }

    public HurtByTargetGoal setAlertOthers(Class<?>... types) {
        this.alertTypes = List.of(types);
        return this;
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        return attacker != mob.getTarget() && canAttack(attacker) && toIgnoreDamage.stream().noneMatch(c -> c.isInstance(attacker));
    }

    @Override
    public void start() {
        LivingEntity attacker = mob.getLastHurtByMob();
        mob.setTarget(attacker);
        double r = followRange();
        for (Mob other : mob.level().getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(r, 10.0, r),
                o -> o != mob && o.getTarget() == null && alertTypes.stream().anyMatch(c -> c.isInstance(o)))) {
            other.setTarget(attacker);
        }
    }
}
