// Stand-in for the host's API (Minecraft/NeoForge): FishingRodItem; casts a hook, or reels the cast one in.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

public class FishingRodItem extends Item {
    public FishingRodItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.fishing != null) {
            if (level instanceof ServerLevel) stack.hurtAndBreak(player.fishing.retrieve(stack), player);
        } else if (level instanceof ServerLevel sl) {
            // Luck and lure are fixed at 0, while the game takes both from the rod's enchantments.
            sl.addFreshEntity(new FishingHook(player, sl, 0, 0));
        }
        return InteractionResult.SUCCESS;
    }
}
