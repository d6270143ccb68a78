// Stand-in for the host's API (Minecraft/NeoForge): TargetGoal.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/** A goal that picks the mob's target; it keeps running while the target can be attacked and drops it on stop. */
public abstract class TargetGoal extends Goal {
    protected final Mob mob;

    protected TargetGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    protected double followRange() {
        return mob.getAttributes().hasAttribute(Attributes.FOLLOW_RANGE) ? mob.getAttributeValue(Attributes.FOLLOW_RANGE) : 16.0;
    }

    /** Alive, not a player in creative or spectator mode, and within the follow range. */
    protected boolean canAttack(@Nullable LivingEntity e) {
        return e != null && e != mob && e.isAlive() && !(e instanceof Player p && (p.isCreative() || p.isSpectator()))
                && mob.distanceTo(e) <= followRange();
    }

    @Override
    public boolean canContinueToUse() {
        return canAttack(mob.getTarget());
    }

    @Override
    public void stop() {
        mob.setTarget(null);
    }
}
