/*
 * Defines the five hunter stats, each with a key for its translation entries and a packed display
 * colour, and maps a numeric index back to a stat.
 */
package com.belrezo.hxhmod.hunter;

import net.minecraft.network.chat.Component;

/**
 * The five core attributes of a Hunter.
 */
public enum HunterStat {
    STRENGTH("strength", -3790808),
    DEXTERITY("dexterity", -16742021),
    CONSTITUTION("constitution", -9614271),
    INTELLIGENCE("intelligence", -14142061),
    SPIRIT("spirit", -8708190);

    private final String id;
    private final int color;

    HunterStat(String id, int color) {
        this.id = id;
        this.color = color;
    }

    public String id() {
        return id;
    }

    /** Packed ARGB display colour. */
    public int color() {
        return color;
    }

    public Component displayName() {
        // The key is built from the id, for example stat.hxhmod.strength.
        return Component.translatable("stat.hxhmod." + id);

    }

    public Component shortName() {
        return Component.translatable("stat.hxhmod." + id + ".short");
    }

    public static HunterStat byIndex(int index) {
        HunterStat[] all = values();
        // Indexes follow declaration order, from 0 for STRENGTH to 4 for SPIRIT; any other index
        // returns null, so callers must check.
        return index >= 0 && index < all.length ? all[index] : null;
    }
}
