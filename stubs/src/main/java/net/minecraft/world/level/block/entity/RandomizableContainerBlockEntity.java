// Stand-in for the host's API (Minecraft/NeoForge): RandomizableContainerBlockEntity (item slots; no loot tables in the stand-in).
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

public abstract class RandomizableContainerBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items;

    protected RandomizableContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state);
        this.items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    /** Rolls the loot table into the slots; the stand-in's containers never carry one, so this leaves them as they are. */
    public void unpackLootTable(@Nullable Player player) {
    }

    @Override public int getContainerSize() { return items.length; }
    @Override public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    @Override public void clearContent() { Arrays.fill(items, ItemStack.EMPTY); }
}
