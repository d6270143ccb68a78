// Stand-in for the host's API (Minecraft/NeoForge): TradeWithPlayerGoal.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.npc.villager.AbstractVillager;

/** Stands still while trading. */
public class TradeWithPlayerGoal extends Goal {
    private final AbstractVillager villager;

    public TradeWithPlayerGoal(AbstractVillager villager) {
        this.villager = villager;
        setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // Unlike the game, skips its ground, water and distance checks.
        return villager.isAlive() && villager.isTrading();
    }

    @Override
    public void start() {
        villager.getNavigation().stop();
    }
}
