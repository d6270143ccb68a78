package com.belrezo.hxhmod.entity;

import com.belrezo.hxhmod.registry.ModEntities;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * A short-lived yo-yo visual: it starts at the owner's hand, swings out to {@link #target}
 * and comes back over a few ticks, then removes itself. It has no physics and takes no damage.
 */
public class YoyoEntity extends Entity {
    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(YoyoEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Vector3fc> TARGET =
            SynchedEntityData.defineId(YoyoEntity.class, EntityDataSerializers.VECTOR3);

    /** ticks it takes to reach the far point. */
    public static final int OUT = 4;

    public YoyoEntity(EntityType<? extends YoyoEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Launch a yo-yo from the owner's hand toward {@code target}, replacing the owner's previous one. */
    public static void launch(ServerLevel level, Player owner, Vec3 target) {
        // Only the owner's yo-yos within 24 blocks of the owner's box are removed.
        for (YoyoEntity old : level.getEntitiesOfClass(YoyoEntity.class,
                owner.getBoundingBox().inflate(24),
                y -> y.ownerId() == owner.getId())) old.discard();
        YoyoEntity y = ModEntities.YOYO.get().create(level, EntitySpawnReason.TRIGGERED);
        // If creation fails, the old yo-yo is already gone and nothing replaces it.
        if (y == null) return;
        y.entityData.set(OWNER, owner.getId());
        // The far point is stored as floats for syncing.
        y.entityData.set(TARGET, new Vector3f((float) target.x, (float) target.y, (float) target.z));
        Vec3 hand = handPos(owner);
        y.snapTo(hand.x, hand.y, hand.z, 0f, 0f);
        level.addFreshEntity(y);
    }

    public int ownerId() { return this.entityData.get(OWNER); }
    public @Nullable Player owner() {
        return this.level().getEntity(ownerId()) instanceof Player p ? p : null;
    }
    /** World position of the launching hand — the dominant side, pulled out to the flank
     *  and brought down to hand height. */
    public static Vec3 handPos(Player p) {
        // Body yaw converted from degrees to radians.
        float yaw = p.yBodyRot * (float) (Math.PI / 180.0);
        // Right-handed players get +1 and left-handed -1, mirroring the sideways offset.
        double side = p.getMainArm() == HumanoidArm.RIGHT ? 1 : -1;
        // The hand is 0.5 forward, 0.35 to the side and 0.55 below the eyes. At yaw 0 for a
        // right-handed player the offset is (-0.35, -0.55, +0.5).
        return p.getEyePosition().add(
                -Math.cos(yaw) * 0.35 * side - Math.sin(yaw) * 0.5,
                -0.55,
                -Math.sin(yaw) * 0.35 * side + Math.cos(yaw) * 0.5);
    }
    public Vec3 target() {
        Vector3fc t = this.entityData.get(TARGET);
        return new Vec3(t.x(), t.y(), t.z());
    }

    /** 0 at the hand → 1 at the far point → 0 back at the hand over {@link #OUT}×2 ticks, eased out. */
    public float reach(float partial) {
        // Ticks 2, 4, 6 and 8 give t = 0.5, 1, 1.5 and 2. k folds these to 0.5, 1, 0.5 and 0, and
        // the eased reach is 0.75, 1, 0.75 and 0.
        float t = (this.tickCount + partial) / OUT;
        float k = t <= 1f ? t : 2f - t;
        k = Mth.clamp(k, 0f, 1f);
        return 1f - (1f - k) * (1f - k);
    }

    @Override
    public void tick() {
        super.tick();
        Player o = owner();
        // It lives while tickCount ≤ 8, then the server removes it. A missing owner ends it early.
        if (o == null || this.tickCount > OUT * 2) { if (!this.level().isClientSide()) this.discard(); return; }
        Vec3 hand = handPos(o);
        Vec3 end = this.target();
        // Position is recomputed from the current hand each tick, so the swing follows the owner
        // as they move.
        Vec3 pos = hand.lerp(end, reach(0f));
        this.setPos(pos.x, pos.y, pos.z);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, -1); builder.define(TARGET, new Vector3f());
    }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float damage) { return false; }
    @Override public boolean isPickable() { return false; }
    /**
     * Nothing is saved.
     */
    @Override protected void readAdditionalSaveData(ValueInput i) { }
    @Override protected void addAdditionalSaveData(ValueOutput o) { }
}
