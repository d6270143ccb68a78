/*
 * Runs the skateboard entity's behavior. place() turns an item use on a block's top face into a
 * new board. interact() lets a nearby player sneak to pick an empty board back up, or mount an
 * empty one. tick() advances the board one step: on the server it reads the rider's last client
 * input, steers and speeds the board along its heading, then applies drag, a speed cap and
 * gravity, and moves it. The custom name passes from item to board on placement and back again on
 * pickup.
 */
package com.belrezo.hxhmod.item;

import com.belrezo.hxhmod.entity.KilluaSkateboard;
import com.belrezo.hxhmod.registry.ModEntities;
import com.belrezo.hxhmod.registry.ModItems;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

public final class SkateboardManager {
    /** Top horizontal speed of the board, in blocks per tick. */
    public static final double MAX_SPEED = 0.38;

    private SkateboardManager() {
    }

    public static InteractionResult place(UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        if (player == null || player.isSpectator() || context.getClickedFace() != Direction.UP) {
            return InteractionResult.FAIL;
        }

        Vec3 hit = context.getClickLocation();
        KilluaSkateboard board = ModEntities.KILLUA_SKATEBOARD.get()
            .create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        if (board == null) {
            return InteractionResult.FAIL;
        }
        // Placed 0.01 above the click point, which is on the block's top face.
        board.setPos(hit.x, hit.y + 0.01, hit.z);
        board.setYRot(player.getYRot());
        // Requires a sturdy top face under the click and 1.8 blocks of free space above the
        // board's box.
        if (!level.getBlockState(context.getClickedPos()).isFaceSturdy(level, context.getClickedPos(), Direction.UP)
            || !level.noCollision(board, board.getBoundingBox().expandTowards(0.0, 1.8, 0.0))) {
            return InteractionResult.FAIL;
        }
        if (!level.isClientSide()) {
            board.setCustomName(context.getItemInHand().get(DataComponents.CUSTOM_NAME));
            if (!level.addFreshEntity(board)) {
                return InteractionResult.FAIL;
            }
            // consume removes one item from the stack, except for a player in creative.
            context.getItemInHand().consume(1, player);
            level.gameEvent(player, GameEvent.ENTITY_PLACE, board.position());
        }
        return InteractionResult.SUCCESS;
    }

    public static InteractionResult interact(KilluaSkateboard board, Player player) {
        // 36 is 6 squared, so players farther than 6 blocks away are ignored.
        if (!board.isAlive() || player.isSpectator() || player.distanceToSqr(board) > 36.0) {
            return InteractionResult.PASS;
        }
        // A sneak-use picks up an empty board, and the rebuilt item carries the board's name back.
        if (player.isSecondaryUseActive()) {
            if (board.isVehicle()) {
                return InteractionResult.PASS;
            }
            if (!board.level().isClientSide()) {
                ItemStack item = new ItemStack(ModItems.KILLUA_SKATEBOARD.get());
                item.set(DataComponents.CUSTOM_NAME, board.getCustomName());
                board.discard();
                // If the inventory is full, the item is dropped at the player instead.
                if (!player.getInventory().add(item)) {
                    player.drop(item, false);
                }
            }
            return InteractionResult.SUCCESS;
        }
        if (board.isVehicle()) {
            return InteractionResult.PASS;
        }
        if (!board.level().isClientSide()) {
            // A refused mount returns PASS, so the controls hint appears only after a successful
            // mount.
            if (!player.startRiding(board)) {
                return InteractionResult.PASS;
            }
            player.sendOverlayMessage(Component.translatable("message.hxhmod.skateboard.controls"));
        }
        return InteractionResult.SUCCESS;
    }

    public static void tick(KilluaSkateboard board) {
        // The hurt shake and the stored damage both count down by one per tick and stop at zero.
        if (board.getHurtTime() > 0) {
            board.setHurtTime(board.getHurtTime() - 1);
        }
        if (board.getDamage() > 0.0f) {
            board.setDamage(Math.max(0.0f, board.getDamage() - 1.0f));
        }

        Vec3 old = board.getDeltaMovement();
        double vx = old.x;
        double vz = old.z;
        // Only a ServerPlayer rider steers, so input takes effect on the server. Other riders and
        // empty boards just coast.
        if (board.getFirstPassenger() instanceof ServerPlayer player && player.isAlive()) {
            Input input = player.getLastClientInput();
            if (input.shift()) {
                player.stopRiding();
            } else {
                // Left and right cancel out when both are held; otherwise the board turns 3.5
                // degrees per tick.
                float turn = (input.left() ? -1 : 0) + (input.right() ? 1 : 0);
                board.setYRot(Mth.wrapDegrees(board.getYRot() + turn * 3.5f));
                double yaw = Math.toRadians(board.getYRot());
                double speed = Math.sqrt(vx * vx + vz * vz);
                if (input.backward()) {
                    speed *= 0.7;
                } else if (input.forward() && board.onGround()) {
                    // Speed is added only on the ground, at 0.025 per tick before the drag below,
                    // up to MAX_SPEED.
                    speed = Math.min(MAX_SPEED, speed + 0.025);
                }
                // The current speed is re-aimed along the board's heading, with yaw 0 pointing to
                // +z, so sideways drift is dropped while the board is ridden.
                vx = -Math.sin(yaw) * speed;
                vz = Math.cos(yaw) * speed;
            }
        }

        // Drag per tick is 0.45 in water, 0.985 with a rider and 0.8 when empty. A ridden board
        // held forward at 0.38 drops to about 0.374 here, then returns to the cap on the next
        // tick.
        double drag = board.isInWater() ? 0.45 : board.isVehicle() ? 0.985 : 0.8;
        vx *= drag;
        vz *= drag;
        double horizontal = Math.sqrt(vx * vx + vz * vz);
        if (horizontal > MAX_SPEED) {
            vx *= MAX_SPEED / horizontal;
            vz *= MAX_SPEED / horizontal;
        }
        // An empty board sliding at 0.38 falls below 0.002 after about 24 ticks of 0.8 drag, and
        // then stops outright.
        if (horizontal < 0.002) {
            vx = 0.0;
            vz = 0.0;
        }

        // Gravity is 0.08 per tick, and the fall speed is limited to 1.5.
        board.setDeltaMovement(vx, Math.max(-1.5, old.y - 0.08), vz);
        board.move(MoverType.SELF, board.getDeltaMovement());
        // Landing clears the vertical velocity, so gravity does not build up while the board rests
        // on the ground.
        if (board.onGround()) {
            board.setDeltaMovement(board.getDeltaMovement().multiply(1.0, 0.0, 1.0));
        }
        // Set every tick so the board's new velocity is sent to clients.
        board.hurtMarked = true;
    }
}
