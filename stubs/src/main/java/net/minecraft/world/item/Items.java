// Stand-in for the host's API (Minecraft/NeoForge): Items, one plain item per vanilla name the mod uses (bread is food).
package net.minecraft.world.item;

import net.minecraft.world.food.FoodProperties;

public final class Items {
    public static final Item AIR = new Item(props("air"));
    public static final Item APPLE = new Item(props("apple"));
    public static final Item BAKED_POTATO = new Item(props("baked_potato"));
    public static final Item BAMBOO = new Item(props("bamboo"));
    public static final Item BOOK = new Item(props("book"));
    public static final Item BREAD = new Item(props("bread").food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.6F).build()));
    public static final Item CAKE = new Item(props("cake"));
    public static final Item CARROT = new Item(props("carrot"));
    public static final Item COAL = new Item(props("coal"));
    public static final Item COD = new Item(props("cod"));
    public static final Item COD_BUCKET = new Item(props("cod_bucket"));
    public static final Item COOKED_BEEF = new Item(props("cooked_beef"));
    public static final Item COOKED_COD = new Item(props("cooked_cod"));
    public static final Item COOKED_PORKCHOP = new Item(props("cooked_porkchop"));
    public static final Item COOKED_SALMON = new Item(props("cooked_salmon"));
    public static final Item DIRT = new Item(props("dirt"));
    public static final Item EMERALD = new Item(props("emerald"));
    public static final Item FISHING_ROD = new FishingRodItem(props("fishing_rod").durability(64));
    public static final Item IRON_AXE = new Item(props("iron_axe"));
    public static final Item IRON_CHESTPLATE = new Item(props("iron_chestplate"));
    public static final Item IRON_INGOT = new Item(props("iron_ingot"));
    public static final Item IRON_NUGGET = new Item(props("iron_nugget"));
    public static final Item IRON_PICKAXE = new Item(props("iron_pickaxe"));
    public static final Item IRON_SWORD = new Item(props("iron_sword"));
    public static final Item LANTERN = new Item(props("lantern"));
    public static final Item MAP = new Item(props("map"));
    public static final Item PAPER = new Item(props("paper"));
    public static final Item POTATO = new Item(props("potato"));
    public static final Item PUMPKIN_PIE = new Item(props("pumpkin_pie"));
    public static final Item SALMON = new Item(props("salmon"));
    public static final Item SHIELD = new Item(props("shield"));
    public static final Item STICK = new Item(props("stick"));
    public static final Item STRING = new Item(props("string"));
    public static final Item SUGAR_CANE = new Item(props("sugar_cane"));
    public static final Item TORCH = new Item(props("torch"));
    public static final Item TROPICAL_FISH = new Item(props("tropical_fish"));
    public static final Item WHEAT = new Item(props("wheat"));

    private Items() {}

    private static Item.Properties props(String name) {
        Item.Properties p = new Item.Properties();
        p.id = "minecraft:" + name;
        p.descriptionId = "item.minecraft." + name;
        return p;
    }
}
