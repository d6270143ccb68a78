// Stand-in for the host's API (Minecraft/NeoForge): MerchantOffer, one trade with its use count.
package net.minecraft.world.item.trading;

import java.util.Optional;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCost;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;
    private int uses;

    public MerchantOffer(ItemCost baseCost, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCost = baseCost;
        this.costB = costB;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    /**
     * The base count is returned as is; the game scales it by demand, price multiplier and special
     * price.
     */
    public ItemStack getCostA() { return baseCost.itemStack(); }

    public ItemStack getCostB() { return costB.map(ItemCost::itemStack).orElse(ItemStack.EMPTY); }

    public ItemStack getResult() { return result; }

    public int getUses() { return uses; }

    public int getMaxUses() { return maxUses; }

    public boolean isOutOfStock() { return uses >= maxUses; }

    public void increaseUses() { uses++; }
}
