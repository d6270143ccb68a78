/*
 * Keeps one Gon effect's state in synced entity data so clients see the same owner, kind, rank,
 * charge, colour, impact tick and destination. setup and setDest fill that data in after
 * construction. Each tick branches on the kind. A stance copies its owner's pose and is discarded
 * on the server once the stance ends. A paper projectile is moved by GonAbilities on the server
 * and by its own velocity on the client until markImpact, then lingers. A flagstone is driven by
 * GonAbilities.tickFlagstone. Every other kind expires after 14 ticks. Nothing is written to save
 * data, so the owner UUID is lost on reload.
 */
package com.belrezo.hxhmod.entity;

import com.belrezo.hxhmod.hatsu.GonAbilities;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Client-synced carrier for Gon effects. Its behaviour each tick depends on
 * {@link #kind}: stance hands that follow the owner, a paper projectile, a
 * flagstone effect, or a short-lived effect for the other kinds.
 */
public class GonEffectEntity extends Entity {
    /**
     * Values stored in KIND; tick gives STANCE, PAPER and FLAGSTONE their own branches, while
     * ROCK, SCISSORS and AFTERIMAGE fall through to the 14-tick lifetime.
     */
    public static final int KIND_STANCE = 0;
    public static final int KIND_ROCK = 1;
    public static final int KIND_SCISSORS = 2;
    public static final int KIND_PAPER = 3;
    public static final int KIND_FLAGSTONE = 4;
    public static final int KIND_AFTERIMAGE = 5;
    /**
     * Network id of the owner, -1 until setup; clients find the owner through this, because
     * ownerUuid is not synced.
     */
    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.defineId(GonEffectEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(GonEffectEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> RANK =
            SynchedEntityData.defineId(GonEffectEntity.class, EntityDataSerializers.INT);
    /** Charge carried by the effect. */
    private static final EntityDataAccessor<Float> CHARGE =
            SynchedEntityData.defineId(GonEffectEntity.class, EntityDataSerializers.FLOAT);
    /** Aura color (RGB int). */
    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.defineId(GonEffectEntity.class, EntityDataSerializers.INT);

    /**
     * Server-side only and never saved, so after a reload it is null and the stance, paper and
     * flagstone branches discard the entity.
     */
    @Nullable
    private UUID ownerUuid;

    public GonEffectEntity(EntityType<? extends GonEffectEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * Rank is clamped to 1..3, so 5 is stored as 3 and 0 as 1; charge and colour are stored
     * unchanged.
     */
    public void setup(Player owner, int kind, int rank, float charge, int auraColor) {
        this.ownerUuid = owner.getUUID();
        this.entityData.set(OWNER_ID, owner.getId());
        this.entityData.set(KIND, kind);
        this.entityData.set(RANK, Math.max(1, Math.min(3, rank)));
        this.entityData.set(CHARGE, charge);
        this.entityData.set(COLOR, auraColor);
    }

    /** Where a projectile is aimed. */
    public void setDest(Vec3 dest) {
        // Stored as floats, so the double coordinates lose precision when synced.
        this.entityData.set(DEST_X, (float) dest.x);
        this.entityData.set(DEST_Y, (float) dest.y);
        this.entityData.set(DEST_Z, (float) dest.z);
    }

    @Nullable
    public UUID ownerUuid() {
        return this.ownerUuid;
    }

    public int ownerId() {
        return this.entityData.get(OWNER_ID);
    }

    public int kind() {
        return this.entityData.get(KIND);
    }

    public int rank() {
        return this.entityData.get(RANK);
    }

    public float charge() {
        return this.entityData.get(CHARGE);
    }

    public void setCharge(float charge) {
        this.entityData.set(CHARGE, charge);
    }

    public int color() {
        return this.entityData.get(COLOR);
    }

    /** Tick the projectile first hit something (freeze here, then linger); -1 while flying. */
    private static final EntityDataAccessor<Integer> IMPACT_TICK =
            SynchedEntityData.defineId(GonEffectEntity.class, EntityDataSerializers.INT);

    public int impactTick() {
        return this.entityData.get(IMPACT_TICK);
    }

    /**
     * Recording the current tickCount switches the paper branch from flying to lingering; zeroing
     * velocity stops further movement.
     */
    public void markImpact() {
        this.entityData.set(IMPACT_TICK, this.tickCount);
        this.setDeltaMovement(Vec3.ZERO);
    }

    /** Aimed destination, synced to clients. */
    private static final EntityDataAccessor<Float> DEST_X =
            SynchedEntityData.defineId(GonEffectEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DEST_Y =
            SynchedEntityData.defineId(GonEffectEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DEST_Z =
            SynchedEntityData.defineId(GonEffectEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Rebuilt from the three synced floats; reads (0, 0, 0) until setDest is called.
     */
    public Vec3 dest() {
        return new Vec3(this.entityData.get(DEST_X), this.entityData.get(DEST_Y), this.entityData.get(DEST_Z));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults hold until setup overwrites them; IMPACT_TICK -1 means "not yet hit".
        builder.define(OWNER_ID, -1);
        builder.define(KIND, KIND_STANCE);
        builder.define(RANK, 1);
        builder.define(CHARGE, 0f);
        builder.define(COLOR, 0xE676);
        builder.define(IMPACT_TICK, -1);
        builder.define(DEST_X, 0f);
        builder.define(DEST_Y, 0f);
        builder.define(DEST_Z, 0f);
    }

    @Override
    public void tick() {
        // Entity.tick runs first; each kind branch then returns, so only the last branch handles
        // the remaining kinds.
        super.tick();
        int k = kind();
        if (k == KIND_STANCE) {
            // Follow the owner; the server discards the carrier once the stance ends.
            Entity o = this.level().getEntity(ownerId());
            if (o instanceof Player p) {
                // Copying position and rotation runs on both sides, so clients track the owner
                // without waiting for server updates.
                this.setPos(p.getX(), p.getY(), p.getZ());
                this.setYRot(p.getYRot());
                this.setXRot(p.getXRot());
            }
            if (!this.level().isClientSide()) {
                // On the server the level returns ServerPlayer instances, which is what the cast
                // relies on.
                ServerPlayer sp = ownerUuid == null ? null
                        : (ServerPlayer) this.level().getPlayerByUUID(ownerUuid);
                // Any one failure ends the stance effect: no owner, a dead owner, an owner in
                // another level, or GonAbilities reporting the stance is over.
                if (sp == null || !sp.isAlive() || sp.level() != this.level()
                        || !GonAbilities.inStance(sp)) {
                    this.discard();
                }
            }
            return;
        }
        if (k == KIND_PAPER) {
            int imp = impactTick();
            if (imp < 0) {
                // In flight — move and face the travel direction.
                Vec3 vel = this.getDeltaMovement();
                // The server hands movement to tickPaperProjectile, and the client extrapolates by
                // adding velocity to its position each tick.
                if (!this.level().isClientSide() && this.level() instanceof ServerLevel sl) {
                    ServerPlayer sp = ownerUuid == null ? null
                            : (ServerPlayer) sl.getPlayerByUUID(ownerUuid);
                    if (sp == null || !sp.isAlive()) {
                        this.discard();
                        return;
                    }
                    GonAbilities.tickPaperProjectile(this, sp);
                } else {
                    this.setPos(this.getX() + vel.x, this.getY() + vel.y, this.getZ() + vel.z);
                }
                // Rotation is only updated above 0.01 blocks per tick, so a nearly stopped
                // projectile keeps its last facing instead of snapping.
                if (vel.lengthSqr() > 1.0e-4) {
                    this.setYRot((float) (Mth.atan2(vel.x, vel.z) * Mth.RAD_TO_DEG));
                    this.setXRot((float) (Mth.atan2(vel.y, vel.horizontalDistance()) * Mth.RAD_TO_DEG));
                }
            } else if (!this.level().isClientSide()
                    && this.tickCount - imp >= 10) {
                // Lingered after hitting — gone.
                this.discard();
            }
            return;
        }
        if (k == KIND_FLAGSTONE) {
            if (!this.level().isClientSide() && this.level() instanceof ServerLevel sl) {
                ServerPlayer sp = ownerUuid == null ? null
                        : (ServerPlayer) sl.getPlayerByUUID(ownerUuid);
                if (sp == null || !sp.isAlive()) {
                    this.discard();
                    return;
                }
                GonAbilities.tickFlagstone(this, sp);
            } else if (this.tickCount >= 6) {
                // Client side: move with the current velocity after a short delay.
                Vec3 vel = this.getDeltaMovement();
                this.setPos(this.getX() + vel.x, this.getY() + vel.y, this.getZ() + vel.z);
            }
            return;
        }
        // Other kinds are short-lived and discarded after 14 ticks.
        if (!this.level().isClientSide() && this.tickCount >= 14) {
            this.discard();
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Every hit is refused, so the effect can't be destroyed by damage.
        return false; // invulnerable
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Compares squared distances, so it renders within 96 blocks.
        return distance < 96.0 * 96.0;
    }

    /**
     * Both save hooks are empty, so no field survives a chunk unload.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
