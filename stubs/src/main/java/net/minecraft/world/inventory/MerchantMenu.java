// Stand-in for the host's API (Minecraft/NeoForge): MerchantMenu, the trading menu a merchant opens for a player.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import org.jspecify.annotations.Nullable;

/** A player's trade with a merchant: offers made from the player's inventory while the merchant trades with it nearby. */
public class MerchantMenu {
    public final Player player;
    public final AbstractVillager trader;

    public MerchantMenu(Player player, AbstractVillager trader) {
        this.player = player;
        this.trader = trader;
    }

    /** Each offer as a line: its number (from 1), what it costs, what it gives, the uses left. */
    public List<String> lines() {
        List<String> lines = new ArrayList<>();
        MerchantOffers offers = trader.getOffers();
        for (int i = 0; i < offers.size(); i++) {
            MerchantOffer o = offers.get(i);
            lines.add((i + 1) + ": " + o.getCostA() + (o.getCostB().isEmpty() ? "" : " + " + o.getCostB()) + " -> "
                    + o.getResult() + " (" + (o.getMaxUses() - o.getUses()) + " uses left)");
        }
        return lines;
    }

    /** Makes offer {@code n} (from 1) once: the cost taken, the result given, the merchant notified; else why not. */
    public @Nullable String trade(int n) {
        MerchantOffers offers = trader.getOffers();
        if (n < 1 || n > offers.size()) return "no offer " + n;
        MerchantOffer offer = offers.get(n - 1);
        if (offer.isOutOfStock()) return "offer " + n + " is used up";
        Inventory inv = player.getInventory();
        List<ItemStack> costs = List.of(offer.getCostA(), offer.getCostB());
        for (ItemStack cost : costs) {
            int have = 0;
            for (int s = 0; s < inv.getContainerSize(); s++) if (inv.getItem(s).is(cost.getItem())) have += inv.getItem(s).getCount();
            if (have < cost.getCount()) return "missing " + cost;
        }
        for (ItemStack cost : costs) {
            for (int s = 0, left = cost.getCount(); s < inv.getContainerSize() && left > 0; s++) {
                ItemStack stack = inv.getItem(s);
                if (!stack.is(cost.getItem())) continue;
                int take = Math.min(left, stack.getCount());
                stack.shrink(take);
                left -= take;
            }
        }
        ItemStack result = offer.getResult().copy();
        if (!inv.add(result)) player.drop(result, false);
        trader.notifyTrade(offer);
        return null;
    }

    /** Open while the merchant, alive, still trades with the living player within 8 blocks. */
    public boolean stillValid() {
        return trader.isAlive() && player.isAlive() && trader.getTradingPlayer() == player && player.distanceToSqr(trader) <= 64;
    }

    /** Closed: the merchant stops trading. */
    public void removed() {
        trader.setTradingPlayer(null);
    }
}
