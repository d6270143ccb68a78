// Stand-in for the host's API (Minecraft/NeoForge): a fishing hook is reeled in with a catch.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;

public class ItemFishedEvent extends PlayerEvent implements ICancellableEvent {
    private final List<ItemStack> stacks;
    private final FishingHook hook;

    public ItemFishedEvent(List<ItemStack> stacks, int rodDamage, FishingHook hook) {
        super(hook.getPlayerOwner());
        this.stacks = stacks;
        this.hook = hook;
    }

    public List<ItemStack> getDrops() { return stacks; }
}
