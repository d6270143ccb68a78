// Stand-in for the host's API (Minecraft/NeoForge): Projectile, an entity with an owner.
package net.minecraft.world.entity.projectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public abstract class Projectile extends Entity {
    private @Nullable Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void setOwner(@Nullable Entity owner) { this.owner = owner; }

    /**
     * Keeps the entity, not its UUID; a removed owner is never re-found.
     */
    public @Nullable Entity getOwner() { return owner != null && !owner.isRemoved() ? owner : null; }
}
