package com.belrezo.hxhmod.entity;

import com.belrezo.hxhmod.hatsu.KuroroAbilities;
import com.belrezo.hxhmod.nen.CharacterSkill;
import com.belrezo.hxhmod.npc.NpcKind;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A stamped body (drawn with an NPC model) that fights for its owner while the Order Stamp
 * skill is active. It hunts autonomously, draws aggro from nearby hostiles and dissolves when
 * its lifetime runs out, when it is killed, or when the owner is gone, too far away or no
 * longer has the stamp active. A sun-moon stamped puppet detonates on contact or on death.
 */
public class OrderPuppetEntity extends PathfinderMob {
    /**
     * The owner's network id is synced, with -1 meaning unbound. The UUID field below is not
     * synced, and it is what tick() uses to find the owner.
     */
    private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.defineId(OrderPuppetEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SKIN_IDX = SynchedEntityData.defineId(OrderPuppetEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> SUN_MOON = SynchedEntityData.defineId(OrderPuppetEntity.class, EntityDataSerializers.BOOLEAN);

    private @Nullable UUID ownerUuid;
    /**
     * This is 500 server ticks, or 25 seconds at 20 ticks per second. It only counts down on ticks
     * where every owner check before it in the recall condition has passed.
     */
    private int lifeTicks = 500;
    private int hitCooldown;
    /**
     * Hits in tick() deal this field's value, not the ATTACK_DAMAGE attribute. setup() overwrites
     * it.
     */
    private float hitDamage = 6f;
    private @Nullable LivingEntity forcedTarget;

    public OrderPuppetEntity(EntityType<? extends OrderPuppetEntity> type, Level level) {
        super(type, level);
        // A puppet grants no experience when it dies.
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30)
                .add(Attributes.MOVEMENT_SPEED, 0.34D)
                .add(Attributes.ATTACK_DAMAGE, 6)
                .add(Attributes.FOLLOW_RANGE, 28)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    @Override
    protected void registerGoals() {
        // Floating is the only goal. Chasing, following and attacking are all driven by hand in
        // tick().
        this.goalSelector.addGoal(0, new FloatGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(OWNER_ID, -1);
        builder.define(SKIN_IDX, 0);
        builder.define(SUN_MOON, false);
    }

    /** Binds the puppet to its owner; the skin index wraps around the resident NPC models. */
    public void setup(ServerPlayer owner, int skinIdx, float maxHp, float dmg, boolean sunMoonStamped) {
        this.ownerUuid = owner.getUUID();
        this.entityData.set(OWNER_ID, owner.getId());
        // floorMod keeps the index in [0, n) even for negative input. With 5 residents, -1 becomes
        // 4. An empty resident list makes floorMod throw ArithmeticException.
        this.entityData.set(SKIN_IDX, Math.floorMod(skinIdx, NpcKind.residents().length));
        this.entityData.set(SUN_MOON, sunMoonStamped);
        this.hitDamage = dmg;
        AttributeInstance hp = this.getAttribute(Attributes.MAX_HEALTH);
        // Max health never goes below 12, so maxHp = 5 gives 12 HP.
        if (hp != null) hp.setBaseValue(Math.max(12f, maxHp));
        // The max must be raised first, or health stays capped at the old max of 30.
        this.setHealth(this.getMaxHealth());
    }

    public @Nullable UUID ownerUuid() { return this.ownerUuid; }
    public int ownerId() { return this.entityData.get(OWNER_ID); }
    public String modelId() {
        NpcKind[] res = NpcKind.residents();
        // The synced index is wrapped again, so any value read on either side indexes safely.
        return res[Math.floorMod(this.entityData.get(SKIN_IDX), res.length)].modelId();
    }
    public boolean isSunMoonStamped() { return this.entityData.get(SUN_MOON); }
    public void setSunMoonStamped(boolean v) { this.entityData.set(SUN_MOON, v); }

    /** Owner-ordered target, preferred while it stays alive and near the owner. */
    public void commandTarget(@Nullable LivingEntity target) {
        // The ordered target is also kept in its own field. It can win again after getTarget() has
        // been replaced.
        this.forcedTarget = target;
        this.setTarget(target);
    }

    @Override
    public void tick() {
        super.tick();
        // All behaviour below is server-only; clients just render the synced data.
        if (this.level().isClientSide()) return;
        ServerLevel sLevel = (ServerLevel) this.level();
        ServerPlayer owner = this.ownerUuid == null ? null
                : (ServerPlayer) sLevel.getPlayerByUUID(this.ownerUuid);

        // recall conditions: owner gone, owner out of range, no longer stamped, or lifetime ran out
        if (owner == null || !owner.isAlive() || owner.level() != sLevel
                || this.distanceToSqr(owner) > 48.0 * 48.0
                || !KuroroAbilities.get(owner).isActive(CharacterSkill.ORDER_STAMP.id)
                || --this.lifeTicks <= 0) {
            // The distance limit compares squared values: 48² = 2304, or 48 blocks.
            this.dissolve(sLevel);
            return;
        }
        // The cooldown only counts down while the puppet stays summoned.
        if (this.hitCooldown > 0) this.hitCooldown--;

        // hunt: forced target near the owner > current target > freshly picked target
        LivingEntity tgt = this.forcedTarget != null && this.forcedTarget.isAlive()
                && this.forcedTarget.distanceToSqr(owner) < 32.0 * 32.0
                ? this.forcedTarget : this.getTarget();
        // The owner and other puppets are never valid prey. findBestTarget may return null, which
        // switches to follow mode.
        if (tgt == null || !tgt.isAlive() || tgt == owner || tgt instanceof OrderPuppetEntity) {
            tgt = this.findBestTarget(owner);
            this.setTarget(tgt);
        }
        // every second, nearby hostiles (or mobs after the owner) may switch their aggro onto the puppet
        if (this.tickCount % 20 == 0) for (Mob m : sLevel.getEntitiesOfClass(Mob.class,
                this.getBoundingBox().inflate(5.5),
                m -> m.isAlive() && m != this && !(m instanceof OrderPuppetEntity) && !KuroroAbilities.isPuppetOf(m, owner)
                        && (m instanceof Enemy || m.getTarget() == owner))) {
            // Foxbear and LakeMaster never have their aggro pulled. Any other matching mob
            // switches with a 55% chance on each one-second check.
            if (m instanceof com.belrezo.hxhmod.entity.Foxbear || m instanceof com.belrezo.hxhmod.entity.LakeMaster) continue;
            if (m.getRandom().nextFloat() < 0.55f) m.setTarget(this);
        }
        if (tgt != null) {
            this.getLookControl().setLookAt(tgt, 30f, 30f);
            double distSqr = this.distanceToSqr(tgt);
            // A sun-moon puppet moves faster, at 1.38 instead of 1.18.
            double speed = this.isSunMoonStamped() ? 1.38D : 1.18D;
            // The path is only recomputed every fourth tick.
            if (this.tickCount % 4 == 0) this.getNavigation().moveTo(tgt, speed);
            // Reach grows with target width. A 0.6-wide target gives 1.9 + 0.36 = 2.26 blocks.
            double reach = 1.9D + tgt.getBbWidth() * 0.6;
            if (distSqr <= reach * reach) {
                if (this.isSunMoonStamped()) {
                    // a sun-moon stamped puppet detonates on contact
                    KuroroAbilities.detonatePuppet(owner, this, tgt);
                    // A detonation always consumes the puppet.
                    this.dissolve(sLevel);
                    return;
                }
                if (this.hitCooldown <= 0) {
                    // 16 ticks (0.8 s) between hits.
                    this.hitCooldown = 16;
                    this.swing(InteractionHand.MAIN_HAND);
                    // the hit is credited to the owner and damps the target's knockback
                    Vec3 vel = tgt.getDeltaMovement();
                    // Clearing the hurt-immunity window lets this hit land even if the target was
                    // just damaged.
                    tgt.invulnerableTime = 0;
                    // The puppet is the direct source and the owner the causing entity, so the hit
                    // is credited to the owner.
                    tgt.hurtServer(sLevel, owner.damageSources().mobProjectile(this, owner), this.hitDamage);
                    // The target's velocity is set to 40% of its pre-hit value, replacing the
                    // knockback the hit applied.
                    tgt.setDeltaMovement(vel.scale(0.4));
                    // Amplifier 1 is Slowness II, for 45 ticks.
                    tgt.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 45, 1, false, true));
                    sLevel.sendParticles(new DustParticleOptions(0xFFD32F2F, 1.0f),
                            tgt.getX(), tgt.getY() + tgt.getBbHeight() * 0.6, tgt.getZ(), 8, 0.25, 0.25, 0.25, 0.0);
                    sLevel.playSound(null, this.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG,
                            SoundSource.PLAYERS, 0.7f, 0.9f);
                }
            }
        } else if (this.distanceToSqr(owner) > 5.0 * 5.0 && this.tickCount % 10 == 0) {
            // nothing to hunt — follow the owner
            this.getNavigation().moveTo(owner, 1.1D);
        }
    }

    /**
     * Damage from the owner is ignored. When the puppet dies it dissolves, and a sun-moon
     * stamped puppet detonates on the spot.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Any damage whose causing entity has the owner's UUID is refused outright.
        if (source.getEntity() != null && ownerUuid != null
                && ownerUuid.equals(source.getEntity().getUUID())) return false;
        boolean hurt = super.hurtServer(level, source, amount);
        // The damage was applied and killed the puppet.
        if (hurt && !this.isAlive()) {
            // a sun-moon puppet that dies detonates on the spot
            if (this.isSunMoonStamped() && this.ownerUuid != null
                    && level.getPlayerByUUID(this.ownerUuid) instanceof ServerPlayer sp)
                KuroroAbilities.detonatePuppet(sp, this, this);
            // Dissolving discards the puppet immediately.
            this.dissolve(level);
        }
        return hurt;
    }

    /**
     * Priority is the owner's last victim, then the owner's last attacker, then the nearest
     * hostile. Each must be alive, not the owner, not a puppet, and within 24 blocks of the owner.
     */
    private @Nullable LivingEntity findBestTarget(ServerPlayer owner) {
        // whatever the owner last struck or was struck by is the prey
        if (owner.getLastHurtMob() != null && owner.getLastHurtMob().isAlive()
                && owner.getLastHurtMob() != owner && !(owner.getLastHurtMob() instanceof OrderPuppetEntity)
                && !KuroroAbilities.isPuppetOf(owner.getLastHurtMob(), owner)
                && owner.getLastHurtMob().distanceToSqr(owner) < 24.0 * 24.0)
            return owner.getLastHurtMob();
        if (owner.getLastHurtByMob() != null && owner.getLastHurtByMob().isAlive()
                && owner.getLastHurtByMob() != owner && !(owner.getLastHurtByMob() instanceof OrderPuppetEntity)
                && !KuroroAbilities.isPuppetOf(owner.getLastHurtByMob(), owner)
                && owner.getLastHurtByMob().distanceToSqr(owner) < 24.0 * 24.0)
            return owner.getLastHurtByMob();
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        // otherwise the hostile (or mob targeting the owner) around the owner that is nearest to the puppet
        for (Mob m : this.level().getEntitiesOfClass(Mob.class, owner.getBoundingBox().inflate(18),
                m -> m.isAlive() && m != this && !(m instanceof OrderPuppetEntity)
                        && !KuroroAbilities.isPuppetOf(m, owner)
                        && ((m instanceof Enemy)
                        || (m.getTarget() == owner)))) {
            double d = m.distanceToSqr(this);
            if (d < bestDist) { bestDist = d; best = m; }
        }
        return best;
    }

    /** Bursts into ash, smoke and red dust with a page-turn sound, then removes the puppet. */
    public void dissolve(ServerLevel level) {
        level.sendParticles(ParticleTypes.WHITE_ASH, this.getX(), this.getY() + 0.9, this.getZ(),
                28, 0.35, 0.55, 0.35, 0.02);
        level.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + 0.9, this.getZ(),
                12, 0.3, 0.45, 0.3, 0.03);
        level.sendParticles(new DustParticleOptions(0xFFD32F2F, 1.0f),
                this.getX(), this.getY() + 1.4, this.getZ(), 10, 0.2, 0.2, 0.2, 0.0);
        level.playSound(null, this.blockPosition(), SoundEvents.BOOK_PAGE_TURN,
                SoundSource.PLAYERS, 0.8f, 0.7f);
        this.discard();
    }

    @Override
    protected boolean shouldDropLoot(ServerLevel level) { return false; }
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }
    @Override
    protected void readAdditionalSaveData(ValueInput input) { super.readAdditionalSaveData(input); }
    @Override
    protected void addAdditionalSaveData(ValueOutput output) { super.addAdditionalSaveData(output); }
}
