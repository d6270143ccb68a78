package com.belrezo.hxhmod.item;

import com.belrezo.hxhmod.hatsu.HatsuData;
import com.belrezo.hxhmod.hatsu.KuroroAbilities;
import com.belrezo.hxhmod.nen.CharacterSkill;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Kuroro's book, one item in two forms (open and closed). For a player who can use the
 *  book, using it opens or closes pages; for anyone else it just swaps to the other form. */
public final class BanditsSecretItem extends Item {

    /**
     * Read lazily through a supplier, so the paired form need not exist when this one is
     * constructed.
     */
    private final Supplier<? extends Item> other;
    /**
     * True for the form whose use opens pages. It also picks the swap sound and pitch.
     */
    private final boolean opening;

    public BanditsSecretItem(Properties properties, Supplier<? extends Item> other, boolean opening) {
        super(properties);
        this.other = other;
        this.opening = opening;
    }

    /** Sneak-using on a block toggles a teleport mark there while the teleport skill is active. */
    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Player p = ctx.getPlayer();
        // Only a sneaking player can mark. A use with no player passes to other handling.
        if (p == null || !p.isShiftKeyDown()) return InteractionResult.PASS;
        if (!KuroroAbilities.canUseBook(p)
            || !KuroroAbilities.get(p).isActive(CharacterSkill.TELEPORT.id)) {
            return InteractionResult.PASS;
        }
        // The mark is toggled only on the server, but the client still returns SUCCESS so the use
        // shows as handled.
        if (p instanceof ServerPlayer sp) {
            KuroroAbilities.toggleMark(sp, ctx.getClickedPos());
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // A player who can use the book never swaps forms here. The server runs the page action
        // and both sides report SUCCESS.
        if (KuroroAbilities.canUseBook(player)) {
            if (player instanceof ServerPlayer sp) {
                HatsuData data = KuroroAbilities.get(sp);
                if (opening) {
                    // Sneak-opening with marks set releases them.
                    if (sp.isShiftKeyDown() && data.hasMarked()) {
                        KuroroAbilities.releaseMarked(sp, null);
                    } else {
                        KuroroAbilities.openPages(sp);
                    }
                } else {
                    // Sneak-closing with Double Face bookmarks instead of ending the page.
                    if (sp.isShiftKeyDown() && KuroroAbilities.hasDoubleFace(sp)) {
                        KuroroAbilities.bookmark(sp);
                    } else {
                        KuroroAbilities.endPage(sp, true, null);
                    }
                }
            }
            return InteractionResult.SUCCESS;
        }
        // Swap the held stack to the other form of the book.
        ItemStack swapped = player.getItemInHand(hand).transmuteCopy(other.get());
        level.playSound(player, player.blockPosition(),
            opening ? SoundEvents.BOOK_PAGE_TURN : SoundEvents.BOOK_PUT,
            SoundSource.PLAYERS, 0.8f, opening ? 1f : 0.9f);
        // A 6-tick cooldown on the new form, so one held click does not flip the book straight
        // back.
        player.getCooldowns().addCooldown(swapped, 6);
        return InteractionResult.SUCCESS.heldItemTransformedTo(swapped);
    }
}
