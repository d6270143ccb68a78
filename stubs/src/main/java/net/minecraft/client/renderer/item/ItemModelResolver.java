// Stand-in for the host's API (Minecraft/NeoForge): ItemModelResolver, fills an item render state from a stack.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public class ItemModelResolver {
    public void updateForNonLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context,
            @Nullable Entity entity) {
        state.stack = stack;
        state.displayContext = context;
    }
}
