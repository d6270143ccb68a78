package com.belrezo.hxhmod.item;

import com.belrezo.hxhmod.hunter.HunterCharacter;
import com.belrezo.hxhmod.hunter.HunterData;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.network.ModNetwork;
import com.belrezo.hxhmod.registry.ModItems;
import com.belrezo.hxhmod.story.QuestManager;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/** Water divination glass. Before nen awakens it can offer the awakening (once the
 *  "wi_depart" quest is done); afterwards it plays a water reaction and either names the
 *  character's nen type or opens the character-select screen. */
public class WaterDivinationGlassItem extends Item {
    public WaterDivinationGlassItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The client reports success. Everything else runs on the server.
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        HunterData data = HunterManager.get(sp);

        ServerLevel sl = (ServerLevel) level;

        // Before nen has awakened, the glass only offers the awakening once the quest allows it
        if (!data.nenAwakened()) {
            // The id must match the quest's id exactly, or the awakening is never offered.
            if (QuestManager.get(sp).isCompleted("wi_depart")) {
                QuestManager.offerAwakening(sp);
            } else {
                sp.sendOverlayMessage(Component.translatable("message.hxhmod.glass.dormant")
                    .withStyle(ChatFormatting.GRAY));
            }
            return InteractionResult.SUCCESS;
        }
        // Without a character, divination needs level 20.
        if (!data.hasCharacter() && data.level() < 20) {
            // The 20 is the message argument. Keep it in step with the level check above.
            sp.sendOverlayMessage(Component.translatable("message.hxhmod.glass.too_early", 20)
                .withStyle(ChatFormatting.GRAY));
            return InteractionResult.SUCCESS;
        }

        // Cosmetic: play water particles + chime
        sl.sendParticles(ParticleTypes.SPLASH,
            sp.getX(), sp.getEyeY() - 0.3, sp.getZ(),
            20, 0.25, 0.1, 0.25, 0.05);
        sl.sendParticles(ParticleTypes.ENCHANT,
            sp.getX(), sp.getEyeY(), sp.getZ(),
            30, 0.4, 0.4, 0.4, 0.5);
        level.playSound(null,
            sp.getX(), sp.getY(), sp.getZ(),
            SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1F, 1.2F);

        // With a character, describe how the water reacts to their nen type
        HunterCharacter c = data.characterOrNull();
        // The nen type id completes the translation key, so every type needs a water_reaction
        // entry.
        if (c != null) {
            sp.sendSystemMessage(Component.translatable(
                "message.hxhmod.water_reaction." + c.nenType().id())
                .withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY));
        } else {
            // No character yet: tell the client to open the character-select screen.
            PacketDistributor.sendToPlayer(sp, new ModNetwork.OpenCharacterSelect());
        }
        return InteractionResult.SUCCESS;
    }

    /** Returns whether the player currently has a water divination glass in either hand. */
    public static boolean isHolding(Player player) {
        // Checks both hands, so the glass counts whichever hand holds it.
        return player.getMainHandItem().is(ModItems.WATER_DIVINATION_GLASS.get())
            || player.getOffhandItem().is(ModItems.WATER_DIVINATION_GLASS.get());
    }
}
