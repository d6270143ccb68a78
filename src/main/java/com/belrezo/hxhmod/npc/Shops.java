/*
 * A fixed catalogue of four shops, priced in emeralds. The id is what HxhNpc stores in its synced
 * data and save, and it also forms the title key shop.hxhmod.<id>. When an NPC needs trades,
 * offers() builds that shop's list through the buy and sell helpers.
 */
package com.belrezo.hxhmod.npc;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

import org.jspecify.annotations.Nullable;

/**
 * Lojas dos NPCs — catálogo pequeno e fixo, com preços em esmeralda.
 */
public enum Shops {
    FISHMONGER("fishmonger"),
    BLACKSMITH("blacksmith"),
    GROCER("grocer"),
    GENERAL("general");

    /**
     * Changing an id means saved NPCs with the old id no longer match in byId, so they lose their
     * shop.
     */
    private final String id;

    Shops(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public Component title() {
        return Component.translatable("shop.hxhmod." + id);
    }

    /**
     * Scans the constants in order. Any unknown id, including null, returns null, and
     * HxhNpc.shop() then treats the NPC as having no shop.
     */
    @Nullable
    public static Shops byId(String id) {
        for (Shops s : values()) {
            if (s.id.equals(id)) return s;
        }
        return null;
    }

    /**
     * Builds a new MerchantOffers on every call, so whoever receives it can change it without
     * touching the other shopkeepers. The offers keep the order they are added in here.
     */
    public MerchantOffers offers() {
        MerchantOffers o = new MerchantOffers();
        switch (this) {
            case FISHMONGER -> {
                sell(o, Items.COD, 6, 1);
                sell(o, Items.SALMON, 4, 1);
                sell(o, Items.TROPICAL_FISH, 3, 1);
                buy(o, 1, Items.COOKED_COD, 5);
                buy(o, 1, Items.COOKED_SALMON, 4);
                buy(o, 1, Items.STRING, 4);
                buy(o, 3, Items.FISHING_ROD, 1);
                buy(o, 4, Items.COD_BUCKET, 1);
            }
            case BLACKSMITH -> {
                buy(o, 2, Items.IRON_INGOT, 3);
                sell(o, Items.IRON_INGOT, 4, 1);
                sell(o, Items.COAL, 12, 1);
                buy(o, 1, Items.IRON_NUGGET, 6);
                buy(o, 5, Items.IRON_SWORD, 1);
                buy(o, 4, Items.IRON_PICKAXE, 1);
                buy(o, 3, Items.IRON_AXE, 1);
                buy(o, 9, Items.IRON_CHESTPLATE, 1);
                buy(o, 4, Items.SHIELD, 1);
            }
            case GROCER -> {
                buy(o, 1, Items.BREAD, 6);
                buy(o, 1, Items.APPLE, 4);
                buy(o, 1, Items.COOKED_PORKCHOP, 3);
                buy(o, 1, Items.PUMPKIN_PIE, 3);
                buy(o, 2, Items.CAKE, 1);
                sell(o, Items.WHEAT, 15, 1);
                sell(o, Items.CARROT, 12, 1);
                sell(o, Items.POTATO, 12, 1);
            }
            case GENERAL -> {
                buy(o, 1, Items.PAPER, 8);
                buy(o, 1, Items.BAMBOO, 16);
                buy(o, 2, Items.BOOK, 1);
                buy(o, 1, Items.TORCH, 8);
                buy(o, 1, Items.LANTERN, 1);
                buy(o, 2, Items.MAP, 1);
                buy(o, 1, Items.STRING, 4);
                sell(o, Items.PAPER, 24, 1);
                sell(o, Items.SUGAR_CANE, 20, 1);
            }
        }
        return o;
    }

    /** Jogador gasta esmeraldas e recebe o item. */
    private static void buy(MerchantOffers o, int emeralds, Item item, int count) {
        // The player pays emeralds and gets the item. For example, buy(o, 1, BREAD, 6) trades 1
        // emerald for 6 bread. Each offer allows 999 uses, gives 0 XP and has a price multiplier
        // of 0.
        o.add(new MerchantOffer(new ItemCost(Items.EMERALD, emeralds), Optional.empty(),
            new ItemStack(item, count), 999, 0, 0.0F));
    }

    /** Jogador traz o item e recebe esmeraldas. */
    private static void sell(MerchantOffers o, Item item, int count, int emeralds) {
        // The reverse of buy. For example, sell(o, WHEAT, 15, 1) means 15 wheat earns 1 emerald.
        o.add(new MerchantOffer(new ItemCost(item, count), Optional.empty(),
            new ItemStack(Items.EMERALD, emeralds), 999, 0, 0.0F));
    }
}
