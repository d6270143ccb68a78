/*
 * Runs a fish's behaviour on the server only: each tick it checks the owner, counts down its
 * timers, keeps or picks prey, and then either dives the prey or wanders near the owner. Movement
 * is its own steering velocity, applied by setPos with physics off. Clients receive only the
 * owner's network id. setup assigns the owner and the fish's slot in the pool, and setPower sets
 * bite strength and range. Nothing is saved, so after a reload the owner is null and the fish
 * discards itself.
 */
package com.belrezo.hxhmod.entity;

import com.belrezo.hxhmod.hatsu.KuroroAbilities;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Fish that wanders around its owner within a radius, then dives a nearby hostile
 * mob and <b>bites</b> it (via {@link KuroroAbilities#bite}). After a bite a fish
 * withdraws briefly before re-engaging. Discarded when the owner is gone, dead, in
 * another level or more than 48 blocks away.
 */
public class IndoorFish extends Entity {
    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.defineId(IndoorFish.class, EntityDataSerializers.INT);

    @Nullable
    private UUID owner;
    /**
     * Searching only happens when tickCount % 10 equals this value, so slots 0..9 spread the
     * searches over ten ticks; the slot also offsets the bob phase.
     */
    private int slot;          // index within the owner's pool (for stagger)
    private int total = 1;
    private int biteCooldown;  // ticks until this fish may bite again
    private int returning;     // ticks of withdrawal after a bite
    /**
     * Power is passed to KuroroAbilities.bite; radius bounds the target search, the wander ring
     * and how far prey may stray.
     */
    private float power = 1f;
    private float radius = 5f;
    @Nullable
    private LivingEntity target; // current prey, if any
    @Nullable
    private Vec3 waypoint;       // current wander goal
    private int waypointTime;

    public IndoorFish(EntityType<? extends IndoorFish> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public void setup(Player p, int slot, int total) {
        this.owner = p.getUUID();
        this.slot = slot;
        this.total = Math.max(1, total);
        this.entityData.set(OWNER_ID, p.getId());
    }

    @Nullable
    public UUID ownerUuid() {
        return owner;
    }

    public int ownerId() {
        return this.entityData.get(OWNER_ID);
    }

    /**
     * Without this call a fish bites with power 1 and uses a 5-block radius.
     */
    public void setPower(float power, float radius) {
        this.power = power;
        this.radius = radius;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER_ID, -1);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            return;
        }
        ServerPlayer p = owner == null ? null
                : (ServerPlayer) this.level().getPlayerByUUID(owner);
        // The fish ends if its owner is missing, dead, in another level, or more than 48 blocks
        // away, compared as squared distances.
        if (p == null || !p.isAlive() || p.level() != this.level()
                || this.distanceToSqr(p) > 48.0 * 48.0) {
            this.discard();
            return;
        }
        if (biteCooldown > 0) {
            biteCooldown--;
        }
        if (returning > 0) {
            returning--;
        }

        // Drop a dead or strayed target; look for a new one on this fish's staggered tick.
        if (target != null && (!target.isAlive() || target.distanceTo(p) > radius + 3f)) {
            target = null;
        }
        if (target == null && (this.tickCount % 10) == slot) {
            target = findTarget(p);
        }

        Vec3 goal;
        double maxSpeed;
        double steer;
        // While withdrawing after a bite, the fish wanders even though it still holds a target.
        if (target != null && returning == 0) {
            // DIVE the target.
            goal = target.getBoundingBox().getCenter();
            maxSpeed = 0.55;
            steer = 0.12;
            // The fish's reference point is 0.9 above its feet, and a bite needs that point within
            // 1.6 of the target's centre.
            if (this.position().add(0, 0.9, 0).distanceTo(goal) < 1.6 && biteCooldown == 0) {
                KuroroAbilities.bite(p, this, target, power);
                // The cooldown outlasts the withdrawal by 10 ticks, so the fish resumes its dive
                // before it is allowed to bite again.
                biteCooldown = 24; // 1.2s between bites
                returning = 14;     // pull back before the next strike
                // Clearing the waypoint makes the wander branch pick a fresh one right after the
                // bite.
                waypoint = null;
                this.level().playSound(null, this.blockPosition(), SoundEvents.SKELETON_STEP,
                        SoundSource.PLAYERS, 0.5f, 1.8f);
            }
        } else {
            // WANDER: pick / refresh a waypoint on a ring 2..radius around the owner,
            // 0.5..3.5 blocks above the owner's feet.
            if (waypoint == null || --waypointTime <= 0
                    || this.position().distanceTo(waypoint) < 1.2
                    || waypoint.distanceTo(p.position()) > radius + 1.0) {
                double a = this.random.nextDouble() * Math.PI * 2;
                // With radius 5 the distance ranges over 2..5 blocks from the owner.
                double r = 2.0 + this.random.nextDouble() * (radius - 2.0F);
                waypoint = p.position().add(Math.cos(a) * r,
                        0.5 + this.random.nextDouble() * 3.0, Math.sin(a) * r);
                // A waypoint is kept for 40..89 ticks unless it is reached or drifts out of the
                // ring first.
                waypointTime = 40 + this.random.nextInt(50);
            }
            goal = waypoint;
            maxSpeed = 0.18;
            steer = 0.035;
        }

        // Simple steering toward the goal.
        Vec3 want = goal.subtract(this.position().add(0, 0.9, 0));
        // Skipping normalize near zero avoids scaling a zero-length vector.
        if (want.lengthSqr() > 1e-4) {
            want = want.normalize().scale(maxSpeed);
        }
        // Each tick velocity moves a fraction of the way to the wanted velocity: about 0.109 when
        // diving (0.12 / 0.55 × 0.5) and about 0.097 when wandering (0.035 / 0.18 × 0.5).
        vel = vel.add(want.subtract(vel).scale(steer / Math.max(0.05, maxSpeed) * 0.5));
        if (vel.length() > maxSpeed) {
            vel = vel.normalize().scale(maxSpeed);
        }
        // A 0.015-block vertical sine bob, offset by slot × 20 ticks so fish in a pool don't bob
        // in step.
        Vec3 bob = new Vec3(0, Math.sin((this.tickCount + slot * 20) * 0.15) * 0.015, 0);
        this.setPos(this.getX() + vel.x + bob.x, this.getY() + vel.y + bob.y, this.getZ() + vel.z + bob.z);
        if (vel.horizontalDistanceSqr() > 1e-4) {
            this.setYRot((float) (Mth.atan2(-vel.x, vel.z) * Mth.RAD_TO_DEG));
        }
        // Pitch follows the vertical speed against the horizontal speed; the small addend keeps
        // the second argument above zero.
        this.setXRot((float) (-Mth.atan2(vel.y, Math.sqrt(vel.horizontalDistanceSqr()) + 1e-4) * Mth.RAD_TO_DEG));
    }

    /**
     * Steering velocity carried between ticks and never saved, so it starts at zero on each load.
     */
    private Vec3 vel = Vec3.ZERO;

    @Nullable
    private LivingEntity findTarget(Player p) {
        LivingEntity best = null;
        double bd = Double.MAX_VALUE;
        // Candidates are living mobs within radius of the owner's box that are not the owner's
        // puppets, and are either Enemy mobs or targeting the owner.
        for (Mob m : this.level().getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(radius),
                mob -> mob.isAlive() && !KuroroAbilities.isPuppetOf(mob, p) && (mob instanceof Enemy || mob.getTarget() == p))) {
            double dd = m.distanceToSqr(p);
            if (dd < bd) {
                bd = dd;
                best = m;
            }
        }
        // Returns the candidate nearest the owner, not the fish, or null when there is none.
        return best;
    }

    /**
     * Both save hooks are empty, so owner, slot and power are gone after a reload.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        return false; // invulnerable
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
