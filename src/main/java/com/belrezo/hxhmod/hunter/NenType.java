/*
 * Lists the six Nen types, each with a key for its translation entries, a symbol and a packed
 * colour. The declaration order places them on a circle, which affinity uses to score how close
 * two types are.
 */
package com.belrezo.hxhmod.hunter;

import net.minecraft.network.chat.Component;

/** The six Nen types. */
public enum NenType {
    /**
     * Each constant's position on the circle is its ordinal, so reordering these constants changes
     * every affinity.
     */
    ENHANCER("enhancer", "強", -12867019),

    TRANSMUTER("transmuter", "変", -7453523),

    CONJURER("conjurer", "具", -2740185),

    SPECIALIST("specialist", "特", -14064897),

    MANIPULATOR("manipulator", "操", -6908266),

    EMITTER("emitter", "放", -736226);

    private final String id;
    private final String kanji;
    private final int color;

    NenType(String id, String kanji, int color) {
        this.id = id;
        this.kanji = kanji;
        this.color = color;
    }

    public String id() {
        return id;
    }

    public String kanji() {
        return kanji;
    }

    public int color() {
        return color;
    }

    public Component displayName() {
        return Component.translatable("nen_type.hxhmod." + id);
    }

    public Component description() {
        return Component.translatable("nen_type.hxhmod." + id + ".desc");
    }

    /** Affinity by distance between the two types on the six-type circle. */
    public float affinity(NenType other) {
        int direct = Math.abs(this.ordinal() - other.ordinal());
        // Distance wraps around the circle. ENHANCER (0) against EMITTER (5) gives direct 5 and
        // distance 1, so 0.80; against SPECIALIST (3) the distance is 3, so 0.40.
        int distance = Math.min(direct, 6 - direct);
        return switch (distance) {
            case 0 -> 1.00F;
            case 1 -> 0.80F;
            case 2 -> 0.60F;
            default -> 0.40F;
        };
    }
}
