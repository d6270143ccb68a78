/*
 * Builds the three materials for Gon's outfit through material(), which matches the one in
 * ClassicOutfits except that it reads durability and enchantability from named constants. The
 * pieces are told apart only by their equipment asset keys.
 */
package com.belrezo.hxhmod.item;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAssets;

/** Gon's outfit: jacket, shorts and boots. Like {@link ClassicOutfits} it uses
 *  leather-like armor values. */
public final class GonOutfit {
    // Ordinary clothes: leather's values.
    private static final int DURABILITY = 5;
    private static final int ENCHANTMENT_VALUE = 15;
    /**
     * The two ints above are compile-time constants, but this map is built during class
     * initialization. It must stay declared before JACKET and the fields after it, because they
     * read it.
     */
    private static final Map<ArmorType, Integer> DEFENSE = Map.of(
        ArmorType.CHESTPLATE, 3,
        ArmorType.LEGGINGS, 2,
        ArmorType.BOOTS, 1
    );

    public static final ArmorMaterial JACKET  = material("gon_jacket");
    public static final ArmorMaterial SHORTS  = material("gon_shorts");
    public static final ArmorMaterial BOOTS   = material("gon_boots");

    private GonOutfit() {}

    /**
     * The asset string becomes a key under the hxhmod namespace, for example hxhmod:gon_jacket.
     */
    private static ArmorMaterial material(String asset) {
        return new ArmorMaterial(
            DURABILITY, DEFENSE,
            ENCHANTMENT_VALUE,
            SoundEvents.ARMOR_EQUIP_LEATHER,
            0f, 0f,
            ItemTags.REPAIRS_LEATHER_ARMOR,
            ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.fromNamespaceAndPath("hxhmod", asset))
        );
    }
}
