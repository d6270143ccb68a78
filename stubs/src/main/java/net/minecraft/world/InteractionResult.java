// Stand-in for the host's API (Minecraft/NeoForge): InteractionResult (outcome of a use/interact, optionally with the stack the held item becomes).
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

public final class InteractionResult {
    public static final InteractionResult SUCCESS = new InteractionResult("SUCCESS", true, null);
    public static final InteractionResult FAIL = new InteractionResult("FAIL", false, null);
    public static final InteractionResult PASS = new InteractionResult("PASS", false, null);

    private final String name;
    private final boolean consumesAction;
    private final @Nullable ItemStack heldItem;

    private InteractionResult(String name, boolean consumesAction, @Nullable ItemStack heldItem) {
        this.name = name;
        this.consumesAction = consumesAction;
        this.heldItem = heldItem;
    }

    public InteractionResult heldItemTransformedTo(ItemStack stack) { return new InteractionResult(name, consumesAction, stack); }

    public boolean consumesAction() { return consumesAction; }

    /** Stand-in: the stack the held item becomes, or null if unchanged. */
    public @Nullable ItemStack heldItem() { return heldItem; }

    @Override public String toString() { return name; }
}
