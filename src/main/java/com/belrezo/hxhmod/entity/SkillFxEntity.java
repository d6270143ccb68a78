package com.belrezo.hxhmod.entity;

import com.belrezo.hxhmod.nen.NenManager;
import com.belrezo.hxhmod.registry.ModEntities;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Generic, server-spawned carrier for skill visuals of any length. It is an invisible
 * no-physics entity whose synced data (kind, rank, colour, aura, scale, direction) drives the
 * client-side visuals, so one network object can outlive the server-side effect. It removes
 * itself once its age reaches its lifetime; {@link #setLife} changes that lifetime.
 */
public class SkillFxEntity extends Entity {

    /**
     * Kind ids are stored in KIND and must stay distinct. defaultLife's switch would not compile
     * with a duplicate case.
     */
    public static final int N_SUMMON = 1, N_PALM = 2, N_FIRST = 3, N_THIRD = 4,
            N_SHOCK = 5, N_ZERO_CHARGE = 6, N_ZERO_BLAST = 7, N_BARRAGE = 8;
    // kuroro
    public static final int K_PAGES = 20, K_WARP = 21, K_MARK = 22, K_BITE = 23,
            K_SUN = 24, K_MOON = 25, K_SUNMOON_BLAST = 26, K_VOICE = 27,
            K_STAMP = 28, K_CLOTH = 29, K_PAGE_CLOSE = 30, K_VOID_BLAST = 31;
    // killua
    public static final int KL_PALM_AURA = 40, KL_ARC = 41, KL_BOLT = 42, KL_GROUND = 43,
            KL_ECHO = 44, KL_CLAW = 45, KL_EXECUTE = 46,
            KL_GODSPEED = 47, KL_DASH = 48, KL_BLINK = 49, KL_CHARGE = 50;

    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(SkillFxEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> RANK =
            SynchedEntityData.defineId(SkillFxEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.defineId(SkillFxEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(SkillFxEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> AURA =
            SynchedEntityData.defineId(SkillFxEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LIFE =
            SynchedEntityData.defineId(SkillFxEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> SCALE =
            SynchedEntityData.defineId(SkillFxEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DX =
            SynchedEntityData.defineId(SkillFxEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DY =
            SynchedEntityData.defineId(SkillFxEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DZ =
            SynchedEntityData.defineId(SkillFxEntity.class, EntityDataSerializers.FLOAT);

    /** Client-side flag: the screen effect for this entity has already been played. */
    public boolean screenFxDone;

    public SkillFxEntity(EntityType<? extends SkillFxEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Default lifetime (ticks) per kind — sustained/ongoing effects linger, bursts die out. */
    public static int defaultLife(int kind) {
        // Unlisted kinds get 20 ticks, one second.
        return switch (kind) {
            case N_FIRST -> 24;
            case N_THIRD -> 26;
            case N_BARRAGE -> 60;
            case N_ZERO_BLAST, K_SUNMOON_BLAST -> 30;
            case N_ZERO_CHARGE -> 14;
            case K_VOICE -> 22;
            case N_SHOCK -> 16;
            case N_SUMMON -> 30;
            case N_PALM, K_BITE -> 10;
            case KL_CLAW -> 8;
            case KL_ARC -> 6;
            case KL_DASH, KL_BLINK -> 12;
            // 36000 ticks is 30 minutes at 20 ticks per second. The effect lasts until setLife or
            // discard ends it sooner.
            case KL_GODSPEED -> 36000;
            case KL_BOLT -> 18;
            case KL_EXECUTE -> 12;
            case KL_CHARGE -> 16;
            case KL_PALM_AURA -> 160;
            case KL_ECHO -> 80;
            case K_PAGES, K_PAGE_CLOSE -> 22;
            case K_WARP -> 18;
            case K_MARK -> 24;
            case K_SUN, K_MOON, K_STAMP, K_CLOTH -> 20;
            case K_VOID_BLAST -> 22;
            case KL_GROUND -> 40;
            default -> 20;
        };
    }

    /**
     * Spawns an effect at {@code pos}. {@code delta} is the travel vector (direction *
     * distance) for directional animations; {@code owner} (if any) makes it follow that entity.
     * Returns the entity, or null if it couldn't be created.
     */
    public static @Nullable SkillFxEntity spawn(ServerLevel level, int kind, Vec3 pos, float yaw,
                                                int color, int rank, @Nullable Vec3 delta,
                                                float scale, @Nullable Entity owner) {
        return spawn(level, kind, pos, yaw, color, rank, delta, scale, owner, owner);
    }

    /**
     * Spawns an effect whose {@code owner} anchors its position (so the effect follows a moving
     * entity) while a player {@code caster} supplies the aura colour.
     * A free-floating effect passes {@code owner == caster} (or just the {@code owner} overload).
     */
    public static @Nullable SkillFxEntity spawn(ServerLevel level, int kind, Vec3 pos, float yaw,
                                                int color, int rank, @Nullable Vec3 delta,
                                                float scale, @Nullable Entity owner,
                                                @Nullable Entity caster) {
        // create may return null; callers then get null and nothing is spawned.
        SkillFxEntity e = ModEntities.SKILL_FX.get().create(level, EntitySpawnReason.TRIGGERED);
        if (e == null) return null;
        // Pitch is always 0; only yaw comes from the caller.
        e.snapTo(pos.x, pos.y, pos.z, yaw, 0F);
        e.entityData.set(KIND, kind);
        // Rank is at least 1, so a rank of 0 or below is stored as 1.
        e.entityData.set(RANK, Math.max(1, rank));
        // Alpha is dropped, so 0xFFD32F2F is stored as 0xD32F2F.
        e.entityData.set(COLOR, color & 0xFFFFFF);
        // Lifetime starts from the kind's default. Calling setLife after spawn overrides it.
        e.entityData.set(LIFE, defaultLife(kind));
        e.entityData.set(SCALE, scale);
        // A null delta leaves the direction at (0, 0, 0).
        if (delta != null) {
            e.entityData.set(DX, (float) delta.x);
            e.entityData.set(DY, (float) delta.y);
            e.entityData.set(DZ, (float) delta.z);
        }
        // A null owner leaves OWNER at -1, so the effect stays where it was spawned.
        if (owner != null) e.entityData.set(OWNER, owner.getId());
        // Only a player caster sets AURA. Otherwise it stays 0.
        if (caster instanceof Player p) e.entityData.set(AURA, NenManager.get(p).color() & 0xFFFFFF);
        level.addFreshEntity(e);
        return e;
    }

    /** Sets the lifetime in ticks, measured against the entity's age. */
    public void setLife(int ticks) { this.entityData.set(LIFE, ticks); }

    public int kind() { return this.entityData.get(KIND); }
    public int rank() { return this.entityData.get(RANK); }
    public int color() { return this.entityData.get(COLOR); }
    public int life() { return this.entityData.get(LIFE); }
    public float scale() { return this.entityData.get(SCALE); }
    public int ownerId() { return this.entityData.get(OWNER); }
    /** The caster's aura colour (0xRRGGBB), or 0 if unset. */
    public int aura() { return this.entityData.get(AURA); }
    public Vec3 delta() {
        return new Vec3(this.entityData.get(DX), this.entityData.get(DY), this.entityData.get(DZ));
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {
        // These defaults match what spawn() leaves unset: no owner (-1), no aura (0), rank 1,
        // white, 20 ticks.
        b.define(KIND, 0); b.define(RANK, 1); b.define(COLOR, 0xFFFFFF); b.define(OWNER, -1);
        b.define(AURA, 0);
        b.define(LIFE, 20); b.define(SCALE, 1.0F);
        b.define(DX, 0F); b.define(DY, 0F); b.define(DZ, 0F);
    }

    @Override
    public void tick() {
        super.tick();
        int o = ownerId();
        // The effect snaps to its owner every tick on both sides. If the owner can't be found, it
        // holds its last position.
        if (o >= 0) {
            Entity owner = level().getEntity(o);
            if (owner != null) this.setPos(owner.getX(), owner.getY(), owner.getZ());
        }
        // Only the server removes it; the client copy goes away with it.
        if (!level().isClientSide() && this.tickCount >= life()) this.discard();
    }

    /**
     * Effects can't be damaged or targeted.
     */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    @Override public boolean isPickable() { return false; }
    /**
     * The effect is rendered only within 96 blocks.
     */
    @Override public boolean shouldRenderAtSqrDistance(double d) { return d < 96.0 * 96.0; }
    /**
     * Nothing is saved.
     */
    @Override protected void readAdditionalSaveData(ValueInput i) { }
    @Override protected void addAdditionalSaveData(ValueOutput o) { }
}
