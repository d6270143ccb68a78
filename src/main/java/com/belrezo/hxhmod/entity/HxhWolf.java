/*
 * Defines one hostile mob class used by two entity types, night wolf and alpha wolf, told apart by
 * comparing getType with the registered alpha type. When a new alpha spawns, it creates two night
 * wolves and stores its UUID in each as their leader; that link is saved under "hxh_leader". On
 * the server, each follower looks its leader up again on every use. customServerAiStep copies the
 * leader's target, and FollowLeaderGoal walks the follower back while it has no target. checkSpawn
 * keeps both types out of a fixed circle.
 */
package com.belrezo.hxhmod.entity;

import com.belrezo.hxhmod.registry.ModEntities;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Hostile wolf mob in two variants. A night wolf roams on its own; an alpha wolf,
 * when it spawns, <b>calls two night wolves that follow it</b>, staying near the
 * alpha and joining it on anything the alpha targets.
 */
public class HxhWolf extends Monster {
    /** UUID of the alpha this wolf follows; {@code null} for wolves without a leader. */
    @Nullable
    private UUID leader;

    public HxhWolf(EntityType<? extends HxhWolf> type, Level level) {
        super(type, level);
        // The alpha is a bigger prize than its followers.
        this.xpReward = isAlpha() ? 10 : 6;
    }

    public boolean isAlpha() {
        return this.getType() == ModEntities.ALPHA_WOLF.get();
    }

    /** Night wolf attributes (40 HP). */
    public static AttributeSupplier.Builder nightWolfAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.MOVEMENT_SPEED, 0.33)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    /** Alpha — tougher, harder-hitting and knockback-resistant. */
    public static AttributeSupplier.Builder alphaWolfAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.FOLLOW_RANGE, 36.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    /**
     * No spawns within 90 blocks of (-60, 130); elsewhere the any-light monster
     * spawn rules apply.
     */
    public static boolean checkSpawn(EntityType<? extends Monster> type, LevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Only X and Z count, so height is ignored; for example (0, y, 200) gives hypot(60, 70) ≈
        // 92.2, which allows the spawn.
        if (Math.hypot(pos.getX() - -60, pos.getZ() - 130) < 90.0) {
            return false;
        }
        return Monster.checkAnyLightMonsterSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win; melee at 2 outranks following at 5, which outranks strolling at 7,
        // and all three contend for movement.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.25, false));
        this.goalSelector.addGoal(5, new FollowLeaderGoal());
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        // Retaliation comes first, and other nearby HxhWolf mobs are alerted to the same attacker.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers(HxhWolf.class));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Nullable
    private HxhWolf leaderEntity() {
        // Returns null on the client, for wolves without a leader, and when the alpha is unloaded
        // or dead; the stored UUID is kept either way.
        if (this.leader == null || !(this.level() instanceof ServerLevel sl)) {
            return null;
        }
        Entity e = sl.getEntity(this.leader);
        return e instanceof HxhWolf w && w.isAlive() ? w : null;
    }

    /** Pack behaviour: a follower with no target of its own joins its alpha's fight. */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        HxhWolf l = this.leaderEntity();
        // A follower only adopts the alpha's target when it has none of its own, that target is
        // alive, and the alpha is closer than 24 blocks; at 30 blocks it stays out.
        if (l != null && this.getTarget() == null
                && l.getTarget() != null && l.getTarget().isAlive()
                && this.distanceTo(l) < 24.0F) {
            this.setTarget(l.getTarget());
        }
    }

    /** A fresh alpha summons two night wolves to run with it. */
    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, @Nullable SpawnGroupData data) {
        SpawnGroupData out = super.finalizeSpawn(level, difficulty, reason, data);
        // LOAD is excluded so alphas read back from saves do not call a fresh escort every time.
        if (this.isAlpha() && reason != EntitySpawnReason.LOAD) {
            for (int i = 0; i < 2; i++) {
                HxhWolf w = ModEntities.NIGHT_WOLF.get().create(level.getLevel(), EntitySpawnReason.REINFORCEMENT);
                if (w != null) {
                    // Each follower is placed at a random angle on a ring 1.5 blocks around the
                    // alpha, facing the alpha's direction.
                    double a = this.getRandom().nextDouble() * Math.PI * 2;
                    w.snapTo(this.getX() + Math.cos(a) * 1.5, this.getY(), this.getZ() + Math.sin(a) * 1.5,
                            this.getYRot(), 0.0F);
                    // The leader is set before addFreshEntity, so the link exists from the
                    // follower's first tick.
                    w.leader = this.getUUID();
                    level.addFreshEntity(w);
                }
            }
        }
        return out;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (this.leader != null) {
            output.putString("hxh_leader", this.leader.toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key yields an empty string and no leader; a malformed UUID throws
        // IllegalArgumentException, which is caught and also gives no leader.
        String s = input.getStringOr("hxh_leader", "");
        try {
            this.leader = s.isEmpty() ? null : UUID.fromString(s);
        } catch (IllegalArgumentException ex) {
            this.leader = null;
        }
    }

    /** Keep a loose escort distance from the living alpha while not fighting. */
    private final class FollowLeaderGoal extends Goal {
        /**
         * Starts at 0, so the first tick paths at once and later ticks re-path every 10.
         */
        private int recalc;

        FollowLeaderGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            HxhWolf l = HxhWolf.this.leaderEntity();
            return l != null && HxhWolf.this.getTarget() == null
                    && HxhWolf.this.distanceTo(l) > 6.0F;
        }

        @Override
        public boolean canContinueToUse() {
            HxhWolf l = HxhWolf.this.leaderEntity();
            return l != null && HxhWolf.this.getTarget() == null
                    && HxhWolf.this.distanceTo(l) > 3.0F;
        }

        @Override
        public void tick() {
            HxhWolf l = HxhWolf.this.leaderEntity();
            if (l != null && --this.recalc <= 0) {
                this.recalc = 10;
                // Navigation is re-aimed at the alpha's current position at 1.1 times speed.
                HxhWolf.this.getNavigation().moveTo(l, 1.1);
            }
        }
    }
}
