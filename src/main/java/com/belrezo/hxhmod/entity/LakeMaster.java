/*
 * Runs a water boss as a five-phase state machine that the server advances once per tick in
 * aiStep. The phase is stored in synced entity data. While uncaught, it loops around a home point
 * and scans for a qualifying hook. It then swims to the hook, bites, and waits up to 40 ticks for
 * tryHook, which the caller invokes with the reeling player, to hand control to FishingGame.
 * onCaught lowers armor, caps health and starts FIGHT, where it chases players in water until 1200
 * idle ticks trigger recover. There are no AI goals: swimTo sets velocity and travel applies it
 * directly.
 */
package com.belrezo.hxhmod.entity;

import com.belrezo.hxhmod.item.GonFishingHook;
import com.belrezo.hxhmod.party.PartyManager;
import com.belrezo.hxhmod.registry.ModItems;
import com.belrezo.hxhmod.story.FishingGame;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Lake Master — a swimming world boss. It can't be hurt while it lurks; it bites on a nearby
 * Gon fishing hook cast by a player allowed to fish it, and hooking it opens a QTE (see FishingGame).
 * Once caught, the fight itself begins.
 */
public class LakeMaster extends PathfinderMob {
    /** Belonging to the world (everyone can fish it). */
    public static final String WORLD_TAG = "hxhmod.worldboss=lake_master";

    /**
     * Phase values held in STATE. The default branch of aiStep handles CIRCLING and any other
     * unlisted value.
     */
    public static final int CIRCLING = 0, SEEKING = 1, BITING = 2, HOOKED = 3, FIGHT = 4;
    /** Armor while it is not caught. */
    public static final double FULL_ARMOR = 16.0;
    /** Health cap once it is reeled in. */
    public static final double CAUGHT_HEALTH = 200.0;

    /**
     * Synced so state() gives the same phase on client and server. It is written only through
     * setState, which runs on the server tick paths.
     */
    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.defineId(LakeMaster.class, EntityDataSerializers.INT);

    /**
     * Each instance gets its own random UUID. It stays hidden until caught: aiStep sets visibility
     * from caught every tick, and viewers are added and removed in
     * startSeenByPlayer/stopSeenByPlayer.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(
            UUID.randomUUID(),
            Component.translatable("entity.hxhmod.lake_master"),
            BossEvent.BossBarColor.BLUE,
            BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * BlockPos.ZERO doubles as "unset". On the first server tick, aiStep replaces it with the
     * current block position, and it is saved as a long.
     */
    private BlockPos home = BlockPos.ZERO;
    /**
     * Position on the patrol loop in radians. It grows by 0.012 per circling tick, so one full
     * loop takes about 2π/0.012 ≈ 524 ticks.
     */
    private double angle;
    /**
     * Counts down once per circle call. The boss surfaces while the decremented value is below 60,
     * which gives 60 ticks (59 down to 0). It is then reset to 300–699. The first surfacing starts
     * after 340 ticks.
     */
    private int surfaceTimer = 400;
    /** Radius of the patrol loop (shrinks near shores so it doesn't swim onto land). */
    private double orbit = 9.0;
    /**
     * Ticks since the last setState. aiStep increments it before the switch, so the first tick in
     * a new phase sees 1.
     */
    private int stateTicks;
    /**
     * While above zero, the circling branch does not scan for hooks. escape raises it to 160
     * ticks.
     */
    private int seekCooldown = 60;
    /**
     * Set to 30 after each attack in fight and counted down every server tick.
     */
    private int attackCooldown;
    /**
     * FIGHT ticks with no valid target. It resets to 0 whenever a target is found.
     */
    private int calmTicks;
    /**
     * Network entity id of the hook being chased, or -1 for none. It is not saved, so after a
     * reload it starts at -1.
     */
    private int hookId = -1;
    /**
     * Gates damage immunity and boss bar visibility. It is saved, and loading it as true restores
     * FIGHT.
     */
    private boolean caught;

    public LakeMaster(EntityType<? extends LakeMaster> type, Level level) {
        super(type, level);
        // Gravity is off because swimTo controls vertical motion too; without this it would sink
        // while targeting sea-level depths.
        this.setNoGravity(true);
        this.setPersistenceRequired();
        this.bossBar.setVisible(false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // MAX_HEALTH 400 is the uncaught pool; onCaught caps current health at CAUGHT_HEALTH. The
        // ARMOR base value is switched between FULL_ARMOR and 8 by onCaught and recover.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 400.0)
                .add(Attributes.ARMOR, FULL_ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    public void setHome(BlockPos pos) {
        this.home = pos;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Every new or reloaded entity starts CIRCLING; only readAdditionalSaveData moves it
        // straight to FIGHT.
        builder.define(STATE, CIRCLING);
    }

    /** Synced phase, readable on both sides. */
    public int state() {
        return this.entityData.get(STATE);
    }

    private void setState(int s) {
        this.entityData.set(STATE, s);
        // Resetting stateTicks makes the BITING timeout and particle cadences count from entry
        // into the new phase.
        this.stateTicks = 0;
    }

    public boolean isCaught() {
        return this.caught;
    }

    /** Anyone may fish a world boss; otherwise only the tagged owner. */
    public boolean canFish(Player p) {
        if (this.entityTags().contains(WORLD_TAG)) {
            return true;
        }
        // The owner tag embeds the player's UUID string, so only an exact match on that tag
        // passes.
        return this.entityTags().contains("hxhmod.owner=" + p.getUUID());
    }

    @Override
    protected void registerGoals() {
        // No goals: all movement is driven by hand in aiStep.
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // All phase logic and timers are server-only; the client just reads the synced STATE.
        if (this.level().isClientSide()) {
            return;
        }
        if (this.home.equals(BlockPos.ZERO)) {
            this.home = this.blockPosition();
        }
        ServerLevel level = (ServerLevel) this.level();
        this.stateTicks++;
        if (this.seekCooldown > 0) {
            this.seekCooldown--;
        }
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }

        this.bossBar.setProgress(this.getHealth() / this.getMaxHealth());
        // Recomputed every tick, so the bar appears on catch and vanishes on recover without extra
        // calls.
        this.bossBar.setVisible(this.caught);

        switch (state()) {
            case SEEKING -> {
                FishingHook hook = hook(level);
                // If the hook vanishes, leaves water or dies, it drops back to CIRCLING without
                // setting seekCooldown, so it can rescan on the next tick that is a multiple of
                // 10.
                if (hook != null && hook.isInWater()) {
                    // Aims 3.5 blocks below sea level under the bobber rather than at its exact
                    // height.
                    swimTo(hook.getX(), level.getSeaLevel() - 3.5, hook.getZ(), 0.22);
                    // Only horizontal distance counts, so it bites as soon as it is under the
                    // hook, whatever its depth.
                    if (horizontalDist(hook) < 3.5) {
                        bite(level, hook);
                    }
                } else {
                    setState(CIRCLING);
                }
            }
            case BITING -> {
                FishingHook hook = hook(level);
                // The hook was removed or died mid-bite; escape with null skips discarding.
                if (hook == null) {
                    escape(level, null);
                    break;
                }
                // Tugging on the line: drags the bobber under and thrashes.
                swimTo(hook.getX(), level.getSeaLevel() - 3.0, hook.getZ(), 0.15);
                // Adds downward speed every tick so the bobber visibly dips while the bite window
                // is open.
                hook.setDeltaMovement(hook.getDeltaMovement().add(0, -0.12, 0));
                if (this.stateTicks % 5 == 0) {
                    level.sendParticles(ParticleTypes.SPLASH, hook.getX(), level.getSeaLevel() + 0.2,
                            hook.getZ(), 15, 1.2, 0, 1.2, 0.3);
                }
                // The 41st tick in BITING, about two seconds at 20 ticks per second; tryHook must
                // match before then.
                if (this.stateTicks > 40) {
                    // Not reeled in in time — it slips off.
                    if (hook.getPlayerOwner() instanceof ServerPlayer p) {
                        p.sendOverlayMessage(
                                Component.translatable("message.hxhmod.master.missed").withStyle(ChatFormatting.GRAY));
                    }
                    escape(level, hook);
                }
            }
            // Nothing in this tick branch leaves HOOKED; the phase changes only through calls made
            // from outside aiStep, such as onCaught or escape.
            case HOOKED -> {
                // Between QTEs: lurks below, thrashing around the bobber.
                FishingHook hook = hook(level);
                // With no hook it orbits its own position, so the target drifts along with it.
                double hx = hook != null ? hook.getX() : this.getX();
                double hz = hook != null ? hook.getZ() : this.getZ();
                // Different frequencies on x and z give a wandering pattern within about 3 blocks
                // of the bobber.
                swimTo(hx + Math.sin(this.tickCount * 0.3) * 3.0, level.getSeaLevel() - 2.5,
                        hz + Math.cos(this.tickCount * 0.23) * 3.0, 0.2);
                if (this.stateTicks % 6 == 0) {
                    level.sendParticles(ParticleTypes.SPLASH, this.getX(), level.getSeaLevel() + 0.2,
                            this.getZ(), 25, 3.0, 0, 3.0, 0.4);
                }
                if (this.stateTicks % 30 == 0) {
                    playSound(SoundEvents.GENERIC_SPLASH, 2.0f, 0.6f);
                }
            }
            case FIGHT -> fight(level);
            default -> {
                circle(level);
                // Scans only every 10 ticks once the cooldown is over, since findHook queries a
                // 48-block box.
                if (this.seekCooldown == 0 && this.tickCount % 10 == 0) {
                    FishingHook hook = findHook(level);
                    if (hook != null) {
                        this.hookId = hook.getId();
                        setState(SEEKING);
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------- circling / surfacing

    private void circle(ServerLevel level) {
        this.surfaceTimer--;
        // Read before the reset below, so the tick that reaches 0 still counts as surfacing.
        boolean surfacing = this.surfaceTimer < 60;
        if (this.surfaceTimer <= 0) {
            this.surfaceTimer = 300 + this.getRandom().nextInt(400);
        }
        // Check a point ahead on the loop; shrink the loop near shores, regrow it in open water.
        this.angle += 0.012;
        // The probe point is 0.25 rad ahead on the loop, about 2.2 blocks ahead at the full
        // 9-block radius.
        double ax = home.getX() + 0.5 + Math.cos(angle + 0.25) * orbit;
        double az = home.getZ() + 0.5 + Math.sin(angle + 0.25) * orbit;
        if (!isWaterColumn(level, BlockPos.containing(ax, home.getY(), az))) {
            // Shrinks 0.4 per tick but regrows only 0.02. Going from 9 to 0 takes 23 ticks;
            // regrowing takes 450.
            orbit = Math.max(0.0, orbit - 0.4);
        } else if (orbit < 9.0) {
            orbit = Math.min(9.0, orbit + 0.02);
        }
        double tx = home.getX() + 0.5 + Math.cos(angle) * orbit;
        double tz = home.getZ() + 0.5 + Math.sin(angle) * orbit;
        // Surfacing rises to 2.2 below sea level; otherwise it keeps home's height.
        swimTo(tx, surfacing ? level.getSeaLevel() - 2.2 : home.getY(), tz, 0.12);
        if (surfacing && this.tickCount % 4 == 0) {
            level.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, this.getX(), this.getY() + 2.0,
                    this.getZ(), 12, 2.5, 1.0, 2.5, 0.1);
            level.sendParticles(ParticleTypes.SPLASH, this.getX(), level.getSeaLevel() + 0.1,
                    this.getZ(), 10, 3.0, 0, 3.0, 0.2);
            if (this.tickCount % 40 == 0) {
                playSound(SoundEvents.GENERIC_SPLASH, 2.0f, 0.5f);
            }
        }
    }

    private @Nullable FishingHook findHook(ServerLevel level) {
        FishingHook best = null;
        // Starts at the search radius squared, so box corners farther than 48 blocks away are
        // never picked.
        double bestD = 48.0 * 48.0;
        for (FishingHook h : level.getEntitiesOfClass(FishingHook.class, this.getBoundingBox().inflate(48.0))) {
            // A hook qualifies only if it is a GonFishingHook in water, owned by a server player
            // who canFish and is not already in a FishingGame session.
            if (h instanceof GonFishingHook && h.isInWater()
                    && h.getPlayerOwner() instanceof ServerPlayer p
                    && canFish(p) && !FishingGame.inSession(p)) {
                double d = h.distanceToSqr(this);
                if (d < bestD) {
                    bestD = d;
                    best = h;
                }
            }
        }
        return best;
    }

    private @Nullable FishingHook hook(ServerLevel level) {
        // Looks the id up afresh each call, so a discarded or replaced hook yields null instead of
        // a stale reference.
        return hookId >= 0 && level.getEntity(hookId) instanceof FishingHook h && h.isAlive() ? h : null;
    }

    private void bite(ServerLevel level, FishingHook hook) {
        playSound(SoundEvents.GENERIC_SPLASH, 3.0f, 0.4f);
        level.sendParticles(ParticleTypes.SPLASH, hook.getX(), level.getSeaLevel() + 0.2,
                hook.getZ(), 60, 2.0, 0.2, 2.0, 0.5);
        if (hook.getPlayerOwner() instanceof ServerPlayer p) {
            // The angler must stand at least 8 blocks above sea level; anything lower is treated
            // as too low.
            if (p.getY() < level.getSeaLevel() + 8) {
                // Angler stands too low: it rams them and slips off.
                p.hurtServer(level, this.damageSources().mobAttack(this), 16.0f);
                // The vector points from player to boss, so the push drags them toward the water
                // with a small lift.
                Vec3 pull = this.position().subtract(p.position()).normalize();
                p.push(pull.x * 1.2, 0.3, pull.z * 1.2);
                // Flags the player so the new velocity is sent to their client.
                p.hurtMarked = true;
                p.sendSystemMessage(Component.translatable("message.hxhmod.master.too_low")
                        .withStyle(ChatFormatting.RED));
                escape(level, hook);
                return;
            }
            p.sendOverlayMessage(Component.translatable("message.hxhmod.master.bite")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            level.playSound(null, p.blockPosition(), SoundEvents.NOTE_BLOCK_BELL.value(),
                    SoundSource.PLAYERS, 1.0f, 1.6f);
            setState(BITING);
        } else {
            escape(level, hook);
        }
    }

    /**
     * If a biting Master holds this hook, starts the fishing game (or lets it escape when that fails)
     * and returns true; otherwise returns false.
     */
    public static boolean tryHook(ServerPlayer player, FishingHook hook) {
        ServerLevel level = player.level();
        // Looks for bosses within 16 blocks of the hook; only one in BITING with this exact hook
        // id matches.
        for (LakeMaster m : level.getEntitiesOfClass(LakeMaster.class, hook.getBoundingBox().inflate(16.0))) {
            if (m.state() == BITING && m.hookId == hook.getId()) {
                // Returning true even when start fails tells the caller the hook belonged to a
                // boss, which has already escaped.
                if (!FishingGame.start(player, m)) {
                    m.escape(level, hook);
                    return true;
                }
                m.setState(HOOKED);
                return true;
            }
        }
        return false;
    }

    public void escape(ServerLevel level, @Nullable FishingHook hook) {
        if (hook != null) {
            // Discarding ends the cast so the same bobber cannot be re-targeted.
            hook.discard();
        }
        this.hookId = -1;
        // 160 ticks, about 8 seconds, before it looks for a new hook.
        this.seekCooldown = 160;
        setState(CIRCLING);
    }

    // ------------------------------------------------------------------- the fight

    /** Reeled in: armor drops, health is capped and the fight starts. */
    public void onCaught(ServerLevel level) {
        this.caught = true;
        this.calmTicks = 0;
        AttributeInstance armor = this.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            // Halves the uncaught armor of 16; recover restores FULL_ARMOR.
            armor.setBaseValue(8.0);
        }
        // Health above 200 drops to 200 (400 becomes 200); damage already taken is kept (150 stays
        // 150).
        if (this.getHealth() > CAUGHT_HEALTH) {
            this.setHealth((float) CAUGHT_HEALTH);
        }
        FishingHook hook = hook(level);
        if (hook != null) {
            hook.discard();
        }
        this.hookId = -1;
        // Launches it upward as a breach; no gravity means swimTo's damping slows it.
        this.setDeltaMovement(0, 0.9, 0);
        level.sendParticles(ParticleTypes.SPLASH, this.getX(), level.getSeaLevel() + 0.5,
                this.getZ(), 200, 4.0, 1.0, 4.0, 0.8);
        playSound(SoundEvents.ELDER_GUARDIAN_CURSE, 3.0f, 0.6f);
        // Players inside a 64-block box around it are told, whether or not they took part.
        for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, this.getBoundingBox().inflate(64.0))) {
            p.sendSystemMessage(Component.translatable("message.hxhmod.master.caught")
                    .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
        }
        setState(FIGHT);
    }

    /**
     * Targets the nearest living player within 32 blocks who is in water and not creative or
     * spectator. Without one it circles, and after 1200 calm ticks (one minute) it recovers.
     */
    private void fight(ServerLevel level) {
        Player target = null;
        double best = 32.0 * 32.0;
        for (Player p : level.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(32.0))) {
            if (p.isInWater() && !p.isCreative() && !p.isSpectator() && p.isAlive()) {
                double d = p.distanceToSqr(this);
                if (d < best) {
                    best = d;
                    target = p;
                }
            }
        }
        if (target == null) {
            this.calmTicks++;
            circle(level);
            if (this.calmTicks > 1200) {
                recover(level);
            }
            return;
        }
        this.calmTicks = 0;
        swimTo(target.getX(), target.getY() - 1.0, target.getZ(), 0.26);
        if (this.attackCooldown == 0 && distanceTo(target) < 4.5) {
            // One chance in three of an area smash instead of a single bite.
            if (this.getRandom().nextInt(3) == 0) {
                // Area smash: hits and knocks back every player nearby.
                for (Player p : level.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(5.0))) {
                    p.hurtServer(level, this.damageSources().mobAttack(this),
                            (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.7f);
                    Vec3 away = p.position().subtract(this.position()).normalize();
                    p.push(away.x * 1.4, 0.4, away.z * 1.4);
                    p.hurtMarked = true;
                }
                playSound(SoundEvents.GENERIC_SPLASH, 2.5f, 0.5f);
            } else {
                target.hurtServer(level, this.damageSources().mobAttack(this),
                        (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE));
                playSound(SoundEvents.EVOKER_FANGS_ATTACK, 2.0f, 0.5f);
            }
            // 30 ticks between attacks, whichever kind.
            this.attackCooldown = 30;
        }
    }

    private void recover(ServerLevel level) {
        this.caught = false;
        AttributeInstance armor = this.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.setBaseValue(FULL_ARMOR);
        }
        // Back to full max health (400 by default), so an interrupted fight loses all progress.
        this.setHealth(this.getMaxHealth());
        for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, this.getBoundingBox().inflate(64.0))) {
            p.sendSystemMessage(
                    Component.translatable("message.hxhmod.master.recovered").withStyle(ChatFormatting.GRAY));
        }
        setState(CIRCLING);
    }

    // ------------------------------------------------------------------- movement

    private void swimTo(double x, double y, double z, double speed) {
        Vec3 to = new Vec3(x - this.getX(), y - this.getY(), z - this.getZ());
        // Out of water it moves at 40% speed. A near-zero offset yields no push, which avoids
        // normalizing a zero vector.
        Vec3 v = to.lengthSqr() > 1.0e-4 ? to.normalize().scale(this.isInWater() ? speed : speed * 0.4) : Vec3.ZERO;
        // Blends 70% of the old velocity with 30% of the desired one. From rest at speed 0.2:
        // 0.06, then 0.102, approaching 0.2.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.7).add(v.scale(0.3)));
        if (to.horizontalDistanceSqr() > 0.01) {
            // atan2 gives the heading from +x; subtracting 90 converts it to Minecraft yaw, where
            // 0 faces +z.
            float yaw = (float) (Mth.atan2(to.z, to.x) * Mth.RAD_TO_DEG) - 90.0f;
            // Turns at most 2.5 degrees per tick, or 6 in FIGHT, so it swings round slowly while
            // patrolling.
            this.setYRot(Mth.approachDegrees(this.getYRot(), yaw, state() == FIGHT ? 6.0f : 2.5f));
            this.yBodyRot = this.getYRot();
            this.yHeadRot = this.getYRot();
        }
    }

    private double horizontalDist(Entity e) {
        double dx = e.getX() - this.getX();
        double dz = e.getZ() - this.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Samples a 3x3 grid (2 blocks apart), 3 blocks tall, around the point: all must be water. */
    private static boolean isWaterColumn(ServerLevel level, BlockPos p) {
        // 27 checks; the first non-water block ends the scan with false.
        for (int dx = -2; dx <= 2; dx += 2) {
            for (int dz = -2; dz <= 2; dz += 2) {
                for (int dy = 0; dy <= 2; dy++) {
                    if (!level.getFluidState(p.offset(dx, dy, dz)).is(FluidTags.WATER)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * First spot found on rings around (cx,cz), out to {@code maxR}, that is at least 7 deep, has
     * nothing above sea level and has water 4 blocks out in all 8 directions. Returns a position in
     * the lower middle of the water there, or null.
     */
    public static @Nullable BlockPos findDeepWater(ServerLevel level, int cx, int cz, int maxR) {
        int sea = level.getSeaLevel();
        // Rings grow by 2 blocks, each with r×3 samples; r=0 gives the single center, and r=10
        // gives 30 samples about 2.1 blocks apart.
        for (int r = 0; r <= maxR; r += 2) {
            int steps = Math.max(1, r * 3);
            for (int i = 0; i < steps; i++) {
                double a = 2.0 * Math.PI * i / steps;
                int x = cx + (int) Math.round(Math.cos(a) * r);
                int z = cz + (int) Math.round(Math.sin(a) * r);
                // Loads the chunk so the heightmap reads below reflect real terrain.
                level.getChunk(x >> 4, z >> 4);
                int floor = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
                // Needs at least 7 blocks of water between the ocean floor and sea level.
                if (sea - floor < 7) {
                    continue;
                }
                // Skips spots with anything solid or fluid-blocking above sea level, such as ice
                // or a boat dock.
                if (level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) > sea) {
                    continue;
                }
                boolean open = true;
                for (int k = 0; k < 8 && open; k++) {
                    double b = Math.PI * k / 4.0;
                    BlockPos q = new BlockPos(x + (int) Math.round(Math.cos(b) * 4), sea - 1,
                            z + (int) Math.round(Math.sin(b) * 4));
                    // Samples 8 directions, 4 blocks out, one block below sea level.
                    open = level.getFluidState(q).is(FluidTags.WATER);
                }
                if (open) {
                    // Integer midpoint minus one, clamped to between floor+1 and sea−5. Floor 50
                    // and sea 63 give 55; floor 56 gives 58.
                    int y = Math.max(floor + 1, Math.min(sea - 5, (floor + sea) / 2 - 1));
                    return new BlockPos(x, y, z);
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------- flags / loot / saves

    @Override
    public void travel(Vec3 input) {
        // Moves only by the current velocity, with no friction or input; swimTo's blend is the
        // only damping.
        this.move(MoverType.SELF, this.getDeltaMovement());
    }

    @Override
    public boolean canBreatheUnderwater() {
        return true;
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distSqr) {
        return false;
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Immune until caught, except to sources that bypass invulnerability.
        return !this.caught && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        super.dropCustomDeathLoot(level, source, killedByPlayer);
        // Loot scales with the killer's party.
        double m = PartyManager.dropMultiplier(source.getEntity());
        this.spawnAtLocation(level, new ItemStack(ModItems.LAKE_MASTER_MEAT.get(), (int) Math.round(8 * m)));
        this.spawnAtLocation(level, new ItemStack(ModItems.LAKE_MASTER_SCALE.get(), (int) Math.round(5 * m)));
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Only players tracking the entity get the bar; visibility still depends on caught.
        this.bossBar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossBar.removePlayer(player);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putLong("home", this.home.asLong());
        // Phase and hookId are not saved; caught alone determines whether loading resumes the
        // fight.
        output.putBoolean("caught", this.caught);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing home reads as 0, which aiStep treats as unset and replaces.
        this.home = BlockPos.of(input.getLongOr("home", 0L));
        this.caught = input.getBooleanOr("caught", false);
        if (this.caught) {
            // Restores the fight phase, since STATE itself is not saved.
            setState(FIGHT);
        }
    }
}
