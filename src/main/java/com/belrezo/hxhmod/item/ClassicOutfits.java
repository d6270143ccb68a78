/*
 * Builds one armor material per garment for the characters' outfits, all through material(), so
 * the materials differ only in the equipment asset key that picks each piece's look. They share
 * the same durability multiplier, enchantability, equip sound, repair tag and defense map.
 * Changing a number in material() or DEFENSE therefore changes every outfit at once. DEFENSE comes
 * from Map.of, so it is immutable, and that lets one map instance serve every material.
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

/** Armor materials for the characters' outfits. Each uses leather-like values and its own
 *  equipment asset. */
public final class ClassicOutfits {
    // Light protection: these are garments.
    private static final Map<ArmorType, Integer> DEFENSE = Map.of(
        ArmorType.CHESTPLATE, 3,
        ArmorType.LEGGINGS, 2,
        ArmorType.BOOTS, 1
    );

    // ============================================================ Kurapika
    public static final ArmorMaterial KURAPIKA_TUNIC    = material("kurapika_tunic");
    /**
     * Each of these fields is filled while the class initializes, in declaration order, by a call
     * to material().
     */
    public static final ArmorMaterial KURAPIKA_TROUSERS = material("kurapika_trousers");
    public static final ArmorMaterial KURAPIKA_SHOES    = material("kurapika_shoes");

    // ============================================================ Leorio
    public static final ArmorMaterial LEORIO_SUIT_JACKET = material("leorio_suit_jacket");
    public static final ArmorMaterial LEORIO_TROUSERS    = material("leorio_trousers");
    public static final ArmorMaterial LEORIO_SHOES       = material("leorio_shoes");

    // ============================================================ Killua
    public static final ArmorMaterial KILLUA_SHIRT  = material("killua_shirt");
    public static final ArmorMaterial KILLUA_SHORTS = material("killua_shorts");
    public static final ArmorMaterial KILLUA_BOOTS  = material("killua_boots");

    // ============================================================ Kuroro
    public static final ArmorMaterial KURORO_COAT     = material("kuroro_coat");
    public static final ArmorMaterial KURORO_TROUSERS = material("kuroro_trousers");
    public static final ArmorMaterial KURORO_BOOTS    = material("kuroro_boots");

    // ============================================================ Netero
    public static final ArmorMaterial NETERO_ROBE     = material("netero_robe");
    public static final ArmorMaterial NETERO_TROUSERS = material("netero_trousers");
    public static final ArmorMaterial NETERO_GETA     = material("netero_geta");

    /**
     * The private constructor keeps this a holder of constants that is never instantiated.
     */
    private ClassicOutfits() {}

    /**
     * Called from the static field initializers above. It reads DEFENSE, which is already set only
     * because DEFENSE is declared before them; moved below, it would still be null here.
     */
    private static ArmorMaterial material(String name) {
        // In order, the arguments are: durability multiplier 5, the shared defense map,
        // enchantability 15, the leather equip sound, zero toughness, zero knockback resistance,
        // leather's repair tag and the asset key. A name such as "kurapika_tunic" becomes the key
        // hxhmod:kurapika_tunic under the equipment-asset root.
        return new ArmorMaterial(
            5, DEFENSE,
            15,
            SoundEvents.ARMOR_EQUIP_LEATHER,
            0f, 0f,
            ItemTags.REPAIRS_LEATHER_ARMOR,
            // the asset key names the garment's equipment asset
            ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.fromNamespaceAndPath("hxhmod", name))
        );
    }
}
