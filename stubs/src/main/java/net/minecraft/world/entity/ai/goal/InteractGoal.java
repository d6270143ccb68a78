// Stand-in for the host's API (Minecraft/NeoForge): InteractGoal.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Looks at a nearby entity, with the given chance per tick, while standing still. */
public class InteractGoal extends LookAtPlayerGoal {
    private final float probability;

    public InteractGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability) {
        super(mob, lookAtType, lookDistance);
        this.probability = probability;
        setFlags(EnumSet.of(Flag.LOOK, Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return mob.getRandom().nextFloat() < probability && super.canUse();
    }
}
