package com.belrezo.hxhmod.item;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ToolMaterial;

/** Tool material and attack tuning for the characters' hand-held weapons, kept in one
 *  place for the items to read from. */
public final class AnimeWeapons {

    // ============================================================ Kurapika: sword
    /** Iron's durability, mining speed and enchantability with copper's damage bonus,
     *  repaired with wooden tool materials. */
    public static final ToolMaterial KURAPIKA_WOOD = new ToolMaterial(
        ToolMaterial.IRON.incorrectBlocksForDrops(),
        ToolMaterial.IRON.durability(),
        ToolMaterial.IRON.speed(),
        ToolMaterial.COPPER.attackDamageBonus(),
        ToolMaterial.IRON.enchantmentValue(),
        ItemTags.WOODEN_TOOL_MATERIALS
    );
    /**
     * Speed modifiers are all negative. Dagger and knife share -1.8, the closest to zero of these;
     * the briefcase's -2.6 is the furthest.
     */
    public static final float SWORD_DAMAGE_BASELINE = 3f;
    public static final float SWORD_SPEED_MODIFIER  = -2.2f;

    // ============================================================ Dagger
    public static final float DAGGER_DAMAGE_BASELINE = 1f;
    public static final float DAGGER_SPEED_MODIFIER  = -1.8f;

    /**
     * Holds constants only and is never instantiated.
     */
    private AnimeWeapons() {}

    // ============================================================ Leorio: the briefcase
    public static final float BRIEFCASE_DAMAGE_BASELINE = 3f;
    public static final float BRIEFCASE_SPEED_MODIFIER  = -2.6f;

    // ============================================================ Benz knife
    public static final float BENS_KNIFE_DAMAGE_BASELINE = 3f;
    /**
     * Same damage baseline as the sword and briefcase, with the dagger's speed modifier.
     */
    public static final float BENS_KNIFE_SPEED_MODIFIER  = -1.8f;
}
