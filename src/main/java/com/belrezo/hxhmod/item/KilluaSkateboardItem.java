package com.belrezo.hxhmod.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/** Killua's skateboard. Use it on the top of a block to set the board down; placement is
 *  handled by {@link SkateboardManager}. */
public final class KilluaSkateboardItem extends Item {

    public KilluaSkateboardItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Placement rules, spawning the board and consuming the item all live in
     * SkateboardManager.place.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        return SkateboardManager.place(context);
    }
}
