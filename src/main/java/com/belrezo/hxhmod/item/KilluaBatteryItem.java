package com.belrezo.hxhmod.item;

import com.belrezo.hxhmod.hatsu.KilluaAbilities;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A battery Killua can drain for his electric abilities. Using it consumes one (outside
 *  creative) and puts the item on cooldown. */
public final class KilluaBatteryItem extends Item {

    public KilluaBatteryItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A player without electric abilities passes, leaving the use to other handling.
        if (!KilluaAbilities.canUseElectric(player)) return InteractionResult.PASS;
        // The client reports SUCCESS without consuming anything. The server decides.
        if (!(player instanceof ServerPlayer p)) return InteractionResult.SUCCESS;
        // A failed drain keeps the battery and sets no cooldown.
        if (!KilluaAbilities.useBattery(p)) return InteractionResult.FAIL;
        // 60 ticks is three seconds. The cooldown is set before the last battery empties the stack.
        p.getCooldowns().addCooldown(stack, 60);
        if (!p.getAbilities().instabuild) stack.shrink(1);
        return InteractionResult.SUCCESS;
    }
}
