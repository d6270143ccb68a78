package com.belrezo.hxhmod.item;

import com.belrezo.hxhmod.entity.LakeMaster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Gon's rod. It casts a {@link GonFishingHook}, the only hook the Lake Master bites; reeling in a
 * hook the Master holds starts the fishing game instead of the ordinary retrieve.
 */
public class GonFishingRodItem extends FishingRodItem {

    public GonFishingRodItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (player.fishing != null) {
            // A biting Master takes over the reel-in; otherwise the vanilla retrieve runs.
            if (player instanceof ServerPlayer sp && LakeMaster.tryHook(sp, player.fishing)) {
                return InteractionResult.SUCCESS;
            }
            return super.use(level, player, hand);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 0.5F, 0.4F);
        if (level instanceof ServerLevel sl) {
            // No luck or lure bonus: the line length is what sets this hook apart.
            sl.addFreshEntity(new GonFishingHook(player, sl, 0, 0));
        }
        return InteractionResult.SUCCESS;
    }
}
