/*
 * Turns a right-click into a ranged yoyo throw. On the server, use() traces the look ray against
 * blocks and then against living entities up to where that ray stopped. It launches a YoyoEntity
 * at the found entity's center, or else at the ray's end, and calls pull() on a struck entity.
 * pull() nudges that entity's velocity, makes a mob with no target turn on the thrower, and hands
 * off to KilluaAbilities for the shock. The cooldown and arm swing run on both sides.
 */
package com.belrezo.hxhmod.item;

import com.belrezo.hxhmod.entity.Foxbear;
import com.belrezo.hxhmod.entity.LakeMaster;
import com.belrezo.hxhmod.entity.YoyoEntity;
import com.belrezo.hxhmod.hatsu.KilluaAbilities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Killua's yoyo. Right-click throws a {@link YoyoEntity} toward what the player is looking
 *  at, up to {@link #PULL_RANGE} blocks; a living entity in the way is pulled toward the
 *  thrower. */
public final class KilluaYoyoItem extends Item {

    public static final double PULL_RANGE = 10.0;
    /**
     * Cooldown in ticks; 25 ticks is 1.25 seconds.
     */
    public static final int PULL_COOLDOWN = 25;

    public KilluaYoyoItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel sl) {
            Vec3 eye = player.getEyePosition();
            Vec3 look = player.getViewVector(1f);
            // look is a unit vector, so end lies exactly PULL_RANGE blocks out along the line of
            // sight.
            Vec3 end = eye.add(look.scale(PULL_RANGE));

            HitResult block = level.clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // A solid block cuts the ray short, so entities behind it can't be picked. Fluids are
            // ignored, so water does not stop the throw.
            if (block.getType() != HitResult.Type.MISS) end = block.getLocation();

            // The search box covers the segment with a 1-block margin. The squared segment length
            // limits hits to entities before the block hit, and the closest match is returned.
            EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, end,
                new AABB(eye, end).inflate(1.0),
                e -> e instanceof LivingEntity
                    && e.isAlive() && !e.isSpectator() && e != player,
                eye.distanceToSqr(end));

            Vec3 target = hit != null ? hit.getEntity().getBoundingBox().getCenter() : end;
            YoyoEntity.launch(sl, player, target);
            if (hit != null && hit.getEntity() instanceof LivingEntity living) {
                pull(player, living);
            }
            level.playSound(null, player.blockPosition(),
                SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 0.6f, 1.6f);
        }
        // These two steps sit outside the server check, so the client applies the cooldown and
        // swing too.
        player.getCooldowns().addCooldown(stack, PULL_COOLDOWN);
        player.swing(hand);
        return InteractionResult.SUCCESS;
    }

    /** Jolts the mob toward the player: a capped horizontal push plus a small hop, both
     *  scaled down by knockback resistance. Foxbears and Lake Masters resist at least 90%. */
    static void pull(Player player, LivingEntity mob) {
        double resist = mob.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (mob instanceof Foxbear || mob instanceof LakeMaster) {
            resist = Math.max(resist, 0.9);
        }
        // Resistance 0 gives full force and 0.9 leaves 10%. At 0.99 or above, the pull is skipped
        // entirely.
        double scale = Math.max(0.0, 1.0 - resist);
        if (scale <= 0.01) return;
        Vec3 toward = player.position().subtract(mob.position());
        // The jolt is 16% of the horizontal gap, capped at 1.3. A mob 5 blocks away gets 0.8; one
        // 10 blocks away would get 1.6 and is cut to 1.3. A Foxbear at scale 0.1 gets at most 0.13
        // sideways plus a 0.032 hop.
        Vec3 jolt = new Vec3(toward.x * 0.16, 0.0, toward.z * 0.16);
        if (jolt.length() > 1.3) jolt = jolt.normalize().scale(1.3);
        mob.setDeltaMovement(mob.getDeltaMovement().add(jolt.scale(scale))
            .add(0.0, 0.32 * scale, 0.0));
        // Flags the changed velocity so the server sends it to clients.
        mob.hurtMarked = true;
        // a mob without a target turns on the thrower
        if (mob instanceof Mob hostile && hostile.getTarget() == null) {
            hostile.setTarget(player);
        }
        if (player instanceof ServerPlayer sp) {
            KilluaAbilities.yoyoPullShock(sp, mob);
        }
    }
}
