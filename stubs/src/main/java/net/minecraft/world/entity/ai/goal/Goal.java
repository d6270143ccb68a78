// Stand-in for the host's API (Minecraft/NeoForge): Goal.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/** One behaviour of a mob, run by its {@link GoalSelector}; the flags say what it holds while running. */
public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean canUse();

    public boolean canContinueToUse() {
        return canUse();
    }

    public void start() {
    }

    public void stop() {
    }

    public void tick() {
    }

    public void setFlags(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public EnumSet<Flag> getFlags() {
        return EnumSet.copyOf(flags);
    }

    public enum Flag {
        MOVE, LOOK, JUMP, TARGET
    }
}
