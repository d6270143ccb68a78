// Stand-in for the host's API (Minecraft/NeoForge): HurtByTargetGoal.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

/** Targets whatever last hurt the mob (and, when alerting, tells nearby mobs of the given classes). */
public class HurtByTargetGoal extends Goal {
    private final PathfinderMob mob;
    private final List<Class<?>> toIgnoreDamage;
    private List<Class<?>> alertTypes = List.of();
    private boolean alertSameType;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        this.mob = mob;
        this.toIgnoreDamage = List.of(toIgnoreDamage);
        setFlags(EnumSet.of(Flag.TARGET));
    }

    public HurtByTargetGoal setAlertOthers(Class<?>... types) {
        this.alertSameType = true;
        this.alertTypes = List.of(types);
        return this;
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        return attacker != null && attacker.isAlive() && toIgnoreDamage.stream().noneMatch(c -> c.isInstance(attacker));
    }

    @Override
    public void start() {
        mob.setTarget(mob.getLastHurtByMob());
    }
}
