// Stand-in for the host's API (Minecraft/NeoForge): TamableAnimal.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public abstract class TamableAnimal extends AgeableMob implements OwnableEntity {
    private boolean tame;
    private @Nullable UUID owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() {
        return tame;
    }

    /** Side effects of taming (health, sitting) are not modelled. */
    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        this.tame = tame;
    }

    @Override
    public @Nullable UUID getOwnerReference() {
        return owner;
    }
}
