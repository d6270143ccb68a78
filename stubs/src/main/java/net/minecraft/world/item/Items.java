// Stand-in for the host's API (Minecraft/NeoForge): Items, one item per vanilla name the mod uses (the ones it hands out with the game's values).
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.block.Blocks;

/**
 * Carrot, potato, cod, salmon and tropical fish have no food properties here, though the game's
 * versions are edible.
 */
public final class Items {
    public static final Item AIR = new Item(props("air"));
    public static final Item APPLE = new Item(props("apple").food(food(4, 0.3F)));
    public static final Item BAKED_POTATO = new Item(props("baked_potato").food(food(5, 0.6F)));
    public static final Item BAMBOO = new Item(props("bamboo"));
    public static final Item BARREL = new BlockItem(Blocks.BARREL, props("barrel"));
    public static final Item BOOK = new Item(props("book"));
    public static final Item BREAD = new Item(props("bread").food(food(5, 0.6F)));
    /**
     * Cake, dirt, bamboo, sugar cane, torch and lantern are plain items here and place nothing;
     * the game's are block items.
     */
    public static final Item CAKE = new Item(props("cake"));
    public static final Item CARROT = new Item(props("carrot"));
    public static final Item CHEST = new BlockItem(Blocks.CHEST, props("chest"));
    public static final Item COAL = new Item(props("coal"));
    public static final Item COD = new Item(props("cod"));
    public static final Item COD_BUCKET = new Item(props("cod_bucket"));
    public static final Item COOKED_BEEF = new Item(props("cooked_beef").food(food(8, 0.8F)));
    public static final Item COOKED_COD = new Item(props("cooked_cod").food(food(5, 0.6F)));
    public static final Item COOKED_PORKCHOP = new Item(props("cooked_porkchop").food(food(8, 0.8F)));
    public static final Item COOKED_SALMON = new Item(props("cooked_salmon").food(food(6, 0.8F)));
    public static final Item DIRT = new Item(props("dirt"));
    public static final Item EMERALD = new Item(props("emerald"));
    public static final Item FISHING_ROD = new FishingRodItem(props("fishing_rod").durability(64));
    /**
     * The game makes this an axe with axe properties; here it gets sword properties with the same
     * numbers.
     */
    public static final Item IRON_AXE = new Item(props("iron_axe").sword(ToolMaterial.IRON, 6.0F, -3.1F));
    /**
     * This material has no equip sound, repair tag or asset key, and defense only for the chest
     * slot, unlike the game's iron material.
     */
    public static final Item IRON_CHESTPLATE = new Item(props("iron_chestplate").humanoidArmor(
            new ArmorMaterial(15, Map.of(ArmorType.CHESTPLATE, 6), 9, null, 0.0F, 0.0F, null, null), ArmorType.CHESTPLATE));
    public static final Item IRON_INGOT = new Item(props("iron_ingot"));
    public static final Item IRON_NUGGET = new Item(props("iron_nugget"));
    public static final Item IRON_PICKAXE = new Item(props("iron_pickaxe"));
    public static final Item IRON_SWORD = new Item(props("iron_sword").sword(ToolMaterial.IRON, 3.0F, -2.4F));
    public static final Item LANTERN = new Item(props("lantern"));
    public static final Item MAP = new Item(props("map"));
    public static final Item PAPER = new Item(props("paper"));
    public static final Item POTATO = new Item(props("potato"));
    public static final Item PUMPKIN_PIE = new Item(props("pumpkin_pie").food(food(8, 0.3F)));
    public static final Item REDSTONE_BLOCK = new BlockItem(Blocks.REDSTONE_BLOCK, props("redstone_block"));
    public static final Item SALMON = new Item(props("salmon"));
    /**
     * No block or break sound is set; the game's shield has both.
     */
    public static final Item SHIELD = new Item(props("shield").durability(336)
            .delayedComponent(DataComponents.BLOCKS_ATTACKS, ctx -> new BlocksAttacks(0.25F, 1.0F,
                    List.of(new BlocksAttacks.DamageReduction(90.0F, Optional.empty(), 0.0F, 1.0F)),
                    new BlocksAttacks.ItemDamageFunction(3.0F, 1.0F, 1.0F),
                    Optional.of(DamageTypeTags.BYPASSES_SHIELD), Optional.empty(), Optional.empty())));
    public static final Item STICK = new Item(props("stick"));
    public static final Item STRING = new Item(props("string"));
    public static final Item SUGAR_CANE = new Item(props("sugar_cane"));
    public static final Item TORCH = new Item(props("torch"));
    public static final Item TROPICAL_FISH = new Item(props("tropical_fish"));
    public static final Item WHEAT = new Item(props("wheat"));

    private Items() {}

    private static FoodProperties food(int nutrition, float saturationModifier) {
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier).build();
    }

    private static Item.Properties props(String name) {
        Item.Properties p = new Item.Properties();
        p.id = "minecraft:" + name;
        p.descriptionId = "item.minecraft." + name;
        return p;
    }
}
