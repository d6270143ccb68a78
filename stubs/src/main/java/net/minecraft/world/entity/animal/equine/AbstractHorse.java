// Stand-in for the host's API (Minecraft/NeoForge): AbstractHorse.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends AgeableMob {
    private boolean tamed;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    /**
     * Always false here; Minecraft taming sets it.
     */
    public boolean isTamed() {
        return tamed;
    }
}
