/*
 * A boss monster whose attacks run as a server-side state machine: each AI step advances one
 * integer state, counts down three move cooldowns and updates the boss bar. The state is stored in
 * synced entity data, so clients see each change and note the tick it happened on. From IDLE or
 * SWIPE the bear can start a charge, a ground slam or a leap; every other state blocks plain melee
 * and move selection until its tick timer returns it to IDLE. Incoming damage, melee follow-ups,
 * death loot and boss bar membership all hook into the same state value.
 */
package com.belrezo.hxhmod.entity;

import com.belrezo.hxhmod.party.PartyManager;
import com.belrezo.hxhmod.registry.ModItems;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Foxbear: a boss bear with a boss bar.
 *
 * The encounter runs on server-owned, tick-timed states (swipe, charge,
 * leap, shockwave slam, enrage) so every action has a telegraph window
 * and a recovery gap.
 */
public class Foxbear extends Monster {

    // ---- AI states ---------------------------------------------------------
    public static final int IDLE = 0;
    /**
     * The synced STATE holds one of these values; only IDLE and SWIPE count as not busy, so only
     * they allow plain melee, a new special move or the enrage roar to start.
     */
    public static final int SWIPE = 1;          // post-hit follow-through
    public static final int CHARGE_WINDUP = 2;  // roar + rear up
    public static final int CHARGING = 3;
    public static final int STUNNED = 4;        // after ramming a wall
    public static final int SLAM_WINDUP = 5;    // raise limbs
    public static final int SLAM = 6;           // shockwave recovery
    public static final int ROAR = 7;           // enrage at low health
    public static final int LEAP = 8;           // gap-close over cliffs

    /**
     * Synced integer so clients can see state changes for animation; it is defined with IDLE as
     * its default in defineSynchedData.
     */
    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.defineId(Foxbear.class, EntityDataSerializers.INT);
    /**
     * Identifier of the enrage speed modifier, checked before adding so the bonus is applied at
     * most once.
     */
    private static final Identifier ENRAGE_SPEED =
            Identifier.fromNamespaceAndPath("hxhmod", "foxbear_enrage");

    /**
     * Each instance gets its own random bar id; players join and leave it as they start and stop
     * tracking the entity, and its progress is reset every AI step.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(UUID.randomUUID(),
            Component.translatable("entity.hxhmod.foxbear"),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Ticks spent in the current state; setState sets it to 0 and each AI step adds one before the
     * switch runs.
     */
    private int stateTicks;
    /**
     * Move cooldowns in ticks, each lowered by one per AI step and stopping at 0; a move can only
     * be chosen at 0. The starting values delay the first leap, slam and charge by 60, 80 and 100
     * ticks after spawn.
     */
    private int chargeCd = 100;
    private int slamCd = 80;
    private int leapCd = 60;
    /**
     * Counts landed melee hits so that every third one adds the heavy knockback.
     */
    private int swipeCount;
    /**
     * Set once by the low-health roar and saved with the entity; it speeds up charges and scales
     * new cooldowns by 0.6.
     */
    private boolean enraged;
    /**
     * Horizontal unit direction fixed when the charge windup ends; the whole charge moves along it
     * and rams knock foes along it.
     */
    private Vec3 chargeDir = Vec3.ZERO;
    /**
     * True once the current charge has damaged a foe, which ends the charge that same tick.
     */
    private boolean chargeHit;

    public Foxbear(EntityType<? extends Foxbear> type, Level level) {
        super(type, level);
        this.xpReward = 60;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 150.0D)
                .add(Attributes.ARMOR, 6.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 0.0D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.28D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.7D)
                .add(Attributes.FOLLOW_RANGE, 48.0D)
                .add(Attributes.STEP_HEIGHT, 1.5D); // steps up over single-block walls
    }

    /**
     * Party scaling: +80% health and +1 armor per extra player.
     */
    public void applyPartyScale(int players) {
        // Example: 3 players gives extra 2, so max health 150 becomes 150 × 2.6 = 390 and armor 6
        // becomes 8; one player or fewer changes nothing. Each call multiplies the current base
        // again.
        int extra = Math.max(0, players - 1);
        if (extra == 0) return;
        mul(Attributes.MAX_HEALTH, 1.0 + 0.8 * extra);
        AttributeInstance armor = getAttribute(Attributes.ARMOR);
        if (armor != null) armor.setBaseValue(armor.getBaseValue() + extra);
        // Heals to the new maximum so a scaled boss starts at full health instead of at its old
        // value.
        setHealth(getMaxHealth());
    }

    /**
     * Multiplies the base value in place and does nothing when the entity lacks the attribute.
     */
    private void mul(Holder<Attribute> attr, double factor) {
        AttributeInstance inst = getAttribute(attr);
        if (inst != null) inst.setBaseValue(inst.getBaseValue() * factor);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(STATE, IDLE);
    }

    public int state() {
        return this.entityData.get(STATE);
    }

    private void setState(int state) {
        // Writing the synced value also triggers onSyncedDataUpdated, and the timer reset means
        // every state's thresholds count from its own start.
        this.entityData.set(STATE, state);
        this.stateTicks = 0;
    }

    /** Tick at which the synced state last changed, so client animations
     * can start from their first frame. */
    public int clientStateStart;

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Runs whenever STATE changes, recording the current tickCount for animation timing.
        if (STATE.equals(key)) {
            this.clientStateStart = this.tickCount;
        }
    }

    /**
     * True for every state except IDLE and SWIPE, so SWIPE's short follow-through still lets a
     * special move be chosen.
     */
    private boolean busy() {
        int s = state();
        return s != IDLE && s != SWIPE;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Plain melee only while no special move is running.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15D, true) {
            @Override
            public boolean canUse() {
                // Both canUse and canContinueToUse are gated, so a melee goal already running also
                // stops the moment a special state begins.
                return !Foxbear.this.busy() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return !Foxbear.this.busy() && super.canContinueToUse();
            }
        });
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        // Retaliation against the last attacker ranks above picking the nearest visible player.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // ---- Tick --------------------------------------------------------------

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Progress is the health fraction, so 75 of 150 shows the bar half full.
        this.bossBar.setProgress(this.getHealth() / this.getMaxHealth());
        this.stateTicks++;
        // Cooldowns drop on every step regardless of state, so a cooldown can run out during
        // another move.
        if (chargeCd > 0) chargeCd--;
        if (slamCd > 0) slamCd--;
        if (leapCd > 0) leapCd--;

        LivingEntity target = this.getTarget();
        // Cooldown scale: enraged, a 160-tick slam cooldown becomes 96 and a 140-tick leap
        // cooldown becomes 84.
        float speedUp = enraged ? 0.6f : 1.0f;

        // Enrage once, at 35% health.
        if (!enraged && this.getHealth() < this.getMaxHealth() * 0.35f && !busy()) {
            // With 150 max health this fires below 52.5 health, and only when not busy, so a
            // running charge or slam finishes first. Setting enraged first makes it happen once
            // per life, and the saved flag stops it repeating after a reload.
            enraged = true;
            setState(ROAR);
            playSound(SoundEvents.RAVAGER_ROAR, 2.5f, 0.7f);
        }

        switch (state()) {
            case SWIPE -> {
                // SWIPE lasts 10 ticks and only blocks nothing; it just marks the follow-through
                // for clients.
                if (stateTicks >= 10) setState(IDLE);
            }
            case CHARGE_WINDUP -> {
                // Navigation is stopped every tick of the windup so the melee goal cannot walk the
                // bear during the telegraph.
                this.getNavigation().stop();
                if (target != null) this.getLookControl().setLookAt(target, 30f, 30f);
                if (target != null) faceTowards(target.position());
                if (stateTicks % 4 == 0) groundParticles(level, 6);
                // After 20 ticks the direction is locked toward where the target is now, falling
                // back to the look direction when there is no target.
                if (stateTicks >= 20) {
                    Vec3 to = target != null
                            ? target.position().subtract(this.position())
                            : this.getLookAngle();
                    // The vertical part is dropped before normalizing so the charge runs level
                    // even toward a target above or below.
                    chargeDir = new Vec3(to.x, 0, to.z).normalize();
                    chargeHit = false;
                    setState(CHARGING);
                    playSound(SoundEvents.RAVAGER_ATTACK, 1.5f, 0.8f);
                }
            }
            case CHARGING -> {
                this.getNavigation().stop();
                // Horizontal speed is overwritten each tick at 0.85 blocks per tick, or 1.0
                // enraged, while the vertical speed is kept so gravity still applies.
                double v = enraged ? 1.0 : 0.85;
                this.setDeltaMovement(chargeDir.x * v, this.getDeltaMovement().y, chargeDir.z * v);
                // Converts the direction into a yaw by subtracting 90 degrees from the atan2
                // angle, the same formula faceTowards uses.
                this.setYRot((float)(Mth.atan2(chargeDir.z, chargeDir.x) * Mth.RAD_TO_DEG) - 90f);
                this.yBodyRot = this.getYRot();
                if (stateTicks % 2 == 0) groundParticles(level, 3);

                // Ram anyone in the path.
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        this.getBoundingBox().inflate(0.6), this::isFoe)) {
                    // Ram damage is 1.6 times attack damage, 12.8 with the base 8. Knockback and
                    // lift apply only when the hit lands, so a blocked or immune target does not
                    // end the charge.
                    if (e.hurtServer(level, this.damageSources().mobAttack(this), this.damage() * 1.6f)) {
                        e.knockback(2.2, -chargeDir.x, -chargeDir.z,
                                this.damageSources().mobAttack(this), 0);
                        e.push(0, 0.45, 0);
                        chargeHit = true;
                    }
                }
                // Order matters: a landed ram ends the charge normally; otherwise a wall bump
                // after tick 3 stuns the bear; otherwise the charge times out after 30 ticks.
                if (chargeHit) {
                    endCharge();
                } else if (this.horizontalCollision && stateTicks > 3) {
                    // Rammed a wall: stun, damage-vulnerable punish window.
                    playSound(SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, 1.6f, 0.6f);
                    shockwaveParticles(level, 1.5);
                    // Bounces the bear back off the wall with a small hop.
                    this.setDeltaMovement(-chargeDir.x * 0.4, 0.3, -chargeDir.z * 0.4);
                    // A wall bump costs 180 ticks, or 108 enraged, against 160 or 96 after a
                    // normal end.
                    chargeCd = (int) (180 * speedUp); // long CD after a whiff
                    setState(STUNNED);
                } else if (stateTicks >= 30) {
                    endCharge();
                }
            }
            case STUNNED -> {
                this.getNavigation().stop();
                // Crit particles every 6 ticks mark the 50-tick stun, during which hurtServer
                // raises incoming damage by 30%.
                if (stateTicks % 6 == 0) {
                    level.sendParticles(ParticleTypes.CRIT,
                            this.getX(), this.getY() + this.getBbHeight() + 0.3, this.getZ(),
                            4, 0.5, 0.1, 0.5, 0.05);
                }
                if (stateTicks >= 50) setState(IDLE);
            }
            case SLAM_WINDUP -> {
                this.getNavigation().stop();
                if (target != null) faceTowards(target.position());
                // SLAM is set before slam runs, so the hit happens at windup tick 18 and a 12-tick
                // recovery follows.
                if (stateTicks >= 18) {
                    setState(SLAM);
                    slam(level);
                }
            }
            case SLAM -> {
                if (stateTicks >= 12) setState(IDLE);
            }
            case ROAR -> {
                this.getNavigation().stop();
                // Particle rings at ticks 1 and 10; damage taken is halved for the 30 ticks of the
                // roar.
                if (stateTicks == 1 || stateTicks == 10) shockwaveParticles(level, 2.5);
                if (stateTicks >= 30) {
                    AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
                    // ADD_MULTIPLIED_BASE with 0.25 adds a quarter of the base, so speed 0.28
                    // becomes 0.35.
                    if (speed != null && !speed.hasModifier(ENRAGE_SPEED)) {
                        speed.addPermanentModifier(new AttributeModifier(
                                ENRAGE_SPEED, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                    }
                    setState(IDLE);
                }
            }
            case LEAP -> {
                // Airborne gap-close: ends on landing (or timeout) with a shockwave effect.
                if ((this.onGround() && stateTicks > 5) || stateTicks > 40) {
                    shockwaveParticles(level, 2.0);
                    playSound(SoundEvents.GENERIC_SMALL_FALL, 2.0f, 0.5f);
                    setState(IDLE);
                }
            }
            default -> { // IDLE / SWIPE: pick a special move when one is ready.
                // Break leaves the switch, so without a live target no move is chosen.
                if (target == null || !target.isAlive()) break;
                double dist = this.distanceTo(target);
                boolean sees = this.getSensing().hasLineOfSight(target);

                // Checked in order charge, slam, leap, so at most one starts per tick. The charge
                // cooldown is not set here; it is set when the charge ends in endCharge or a wall
                // stun.
                if (chargeCd == 0 && sees && dist >= 6.0 && dist <= 18.0 && onGround()) {
                    setState(CHARGE_WINDUP);
                    playSound(SoundEvents.POLAR_BEAR_WARNING, 2.0f, 0.6f);
                } else if (slamCd == 0 && dist <= 4.5 && onGround()
                        && (foesNear(level, 5.0) >= 2 || this.getRandom().nextInt(enraged ? 20 : 40) == 0)) {
                    setState(SLAM_WINDUP);
                    playSound(SoundEvents.POLAR_BEAR_WARNING, 1.8f, 0.9f);
                    slamCd = (int) (160 * speedUp);
                } else if (leapCd == 0 && dist <= 16.0 && onGround() && unreachable(target)) {
                    Vec3 d = target.position().subtract(this.position());
                    // Aim the arc at the target's height: higher target, higher pounce.
                    double h = Math.max(0.6, Math.min(1.4, 0.5 + (target.getY() - this.getY()) * 0.12));
                    // Horizontal launch speed is 14% of the offset, so a target 10 blocks away
                    // gives 1.4 blocks per tick.
                    this.setDeltaMovement(d.x * 0.14, h, d.z * 0.14);
                    faceTowards(target.position());
                    playSound(SoundEvents.RAVAGER_STEP, 2.0f, 0.6f);
                    leapCd = (int) (140 * speedUp);
                    setState(LEAP);
                }
            }
        }
    }

    /**
     * Same cooldown rule as speedUp: 160 ticks, 96 enraged; horizontal speed is cut to 20% so the
     * bear does not slide on.
     */
    private void endCharge() {
        chargeCd = (int) (160 * (enraged ? 0.6f : 1.0f));
        this.setDeltaMovement(this.getDeltaMovement().multiply(0.2, 1, 0.2));
        setState(IDLE);
    }

    /**
     * The box reaches 4.5 blocks beyond the hitbox sideways and 1.5 up and down, then the distance
     * check trims it to a 5.5 radius.
     */
    private void slam(ServerLevel level) {
        playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.2f, 0.7f);
        shockwaveParticles(level, 4.5);
        AABB box = this.getBoundingBox().inflate(4.5, 1.5, 4.5);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, this::isFoe)) {
            double d = e.distanceTo(this);
            if (d > 5.5) continue;
            // Close = full damage; the rim of the 5.5 radius deals 60%.
            e.hurtServer(level, this.damageSources().mobAttack(this),
                    this.damage() * (float)(1.0 - 0.4 * Math.min(1.0, d / 5.5)));
            Vec3 away = e.position().subtract(this.position()).normalize();
            e.push(away.x * 0.6, 0.7, away.z * 0.6);
            // Marks the victim's motion as changed so the push is sent to clients.
            e.hurtMarked = true;
            // Slowness with amplifier 1 for 60 ticks, credited to the bear.
            e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 1), this);
        }
    }

    private float damage() {
        return (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
    }

    private boolean isFoe(LivingEntity e) {
        // Players count unless creative or spectator; any other living entity counts only while it
        // is the bear's current target.
        return e != this && e.isAlive()
                && (e instanceof Player p ? !p.isCreative() && !p.isSpectator() : e == this.getTarget());
    }

    private int foesNear(ServerLevel level, double r) {
        // Counts only players, so mobs never help trigger the slam.
        return level.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(r), this::isFoe).size();
    }

    /** Is the target well above the bear on a spot it cannot path to? */
    private boolean unreachable(LivingEntity target) {
        // Pathfinding is only tried when the target is more than 2.5 blocks higher; a missing path
        // or one that cannot reach it means the target is unreachable.
        if (target.getY() - this.getY() > 2.5) {
            Path p = this.getNavigation().createPath(target, 1);
            return p == null || !p.canReach();
        }
        return false;
    }

    /**
     * Sets body, head and yaw at once so the model turns instantly instead of easing toward the
     * target.
     */
    private void faceTowards(Vec3 pos) {
        double dx = pos.x - this.getX();
        double dz = pos.z - this.getZ();
        float yaw = (float)(Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90f;
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
    }

    private void groundParticles(ServerLevel level, int count) {
        // Samples the block 0.2 below the feet; over air no block particles are sent.
        BlockState ground = level.getBlockState(
                BlockPos.containing(this.getX(), this.getY() - 0.2, this.getZ()));
        if (ground.isAir()) return;
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                this.getX(), this.getY() + 0.1, this.getZ(), count, 0.8, 0.1, 0.8, 0.15);
    }

    private void shockwaveParticles(ServerLevel level, double radius) {
        BlockState ground = level.getBlockState(
                BlockPos.containing(this.getX(), this.getY() - 0.2, this.getZ()));
        // 24 points spaced 15 degrees apart form the ring; POOF particles are sent even over air.
        int ring = 24;
        for (int i = 0; i < ring; i++) {
            double a = (i * 2 * Math.PI) / ring;
            double x = this.getX() + Math.cos(a) * radius;
            double z = this.getZ() + Math.sin(a) * radius;
            if (!ground.isAir()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                        x, this.getY() + 0.1, z, 3, 0.2, 0.1, 0.2, 0.1);
            }
            level.sendParticles(ParticleTypes.POOF, x, this.getY() + 0.2, z, 1, 0, 0, 0, 0.02);
        }
    }

    // ---- Combat ------------------------------------------------------------

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // No plain melee during a special move; a landed hit enters SWIPE.
        if (busy()) return false;
        // A landed hit enters SWIPE, and hits 3, 6, 9 and so on also throw the victim with 1.6
        // knockback.
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            swipeCount++;
            setState(SWIPE);
            // Every third bear hit is a heavy — throws the victim clear.
            if (swipeCount % 3 == 0 && target instanceof LivingEntity le) {
                Vec3 d = le.position().subtract(this.position()).normalize();
                le.knockback(1.6, -d.x, -d.z, this.damageSources().mobAttack(this), 0);
            }
        }
        return hit;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Both multipliers apply before the base damage code runs, so a stunned bear takes 30%
        // more and a roaring bear half.
        if (state() == STUNNED) amount *= 1.3f; // punish window
        if (state() == ROAR) amount *= 0.5f;    // damage resistance while roaring
        return super.hurtServer(level, source, amount);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentHit) {
        super.dropCustomDeathLoot(level, source, recentHit);
        // Bonus yield scales with the party drop multiplier of the killer.
        double loot = PartyManager.dropMultiplier(source.getEntity());
        // Counts are rounded: with a multiplier of 1.5, meat becomes 9 and hide round(4.5) = 5.
        // These drops come on top of the normal loot from super.
        spawnAtLocation(level, new ItemStack(ModItems.FOXBEAR_MEAT.get(), (int) Math.round(6 * loot)));
        spawnAtLocation(level, new ItemStack(ModItems.FOXBEAR_HIDE.get(), (int) Math.round(3 * loot)));
    }

    /** Immune to fall damage, so leaps never hurt it. */
    @Override
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        // Returning false skips fall damage entirely, covering the leap's landings.
        return false;
    }

    // ---- Boss bar & despawn ------------------------------------------------

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // The bar is shown exactly to players who are tracking the entity.
        this.bossBar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossBar.removePlayer(player);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        // A null name leaves the bar's last title in place.
        if (name != null) this.bossBar.setName(name);
    }

    @Override
    public boolean removeWhenFarAway(double distSqr) {
        return false; // boss: never despawns
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return SoundEvents.POLAR_BEAR_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.POLAR_BEAR_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.POLAR_BEAR_DEATH;
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.HOSTILE;
    }

    @Override
    protected float getSoundVolume() {
        return 1.6f; // it's a foxbear — be heard
    }

    @Override
    public float getVoicePitch() {
        return 0.7f;
    }

    // ---- NBT ---------------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the enrage flag is written; state, cooldowns and swipe count restart from their
        // field initial values after a reload.
        output.putBoolean("enraged", enraged);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.enraged = input.getBooleanOr("enraged", false);
        // Copies a saved custom name onto the bar after loading.
        if (this.hasCustomName()) this.bossBar.setName(this.getDisplayName());
    }
}
