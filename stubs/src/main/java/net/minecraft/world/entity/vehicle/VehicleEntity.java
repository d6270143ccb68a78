// Stand-in for the host's API (Minecraft/NeoForge): VehicleEntity.
package net.minecraft.world.entity.vehicle;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A rideable entity with a hurt wobble and damage that breaks it into its drop item past 40. */
public abstract class VehicleEntity extends Entity {
    private static final EntityDataAccessor<Integer> DATA_ID_HURT =
            SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_ID_DAMAGE =
            SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.FLOAT);

    protected VehicleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ID_HURT, 0);
        builder.define(DATA_ID_DAMAGE, 0.0F);
    }

    protected abstract Item getDropItem();

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved() || isInvulnerableTo(level, source)) return false;
        // No hurt direction is kept or flipped, unlike the game's vehicles, whose wobble
        // alternates side on each hit.
        setHurtTime(10);
        setDamage(getDamage() + amount * 10.0F);
        boolean creative = source.getEntity() instanceof Player p && p.isCreative();
        if (creative || getDamage() > 40.0F) {
            ejectPassengers();
            if (!creative) spawnAtLocation(level, new ItemStack(getDropItem()));
            discard();
        }
        return true;
    }

    public int getHurtTime() {
        return entityData.get(DATA_ID_HURT);
    }

    public void setHurtTime(int ticks) {
        entityData.set(DATA_ID_HURT, ticks);
    }

    public float getDamage() {
        return entityData.get(DATA_ID_DAMAGE);
    }

    public void setDamage(float damage) {
        entityData.set(DATA_ID_DAMAGE, damage);
    }
}
