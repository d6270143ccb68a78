/*
 * Checks AuraTint's colour rule. Colours pass through unchanged outside begin/end and with aura 0.
 * Inside a tint, the base maps to the aura while alpha and white are kept, and shades of the base
 * map to matching shades of the aura. end() restores pass-through.
 */
package com.belrezo.hxhmod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belrezo.hxhmod.client.vfx.AuraTint;
import org.junit.jupiter.api.Test;

/** AuraTint's rules, on which the effect renderers' colours rest. */
class AuraTintTest {
    static final int GOLD = 0xFFD54F, RED = 0xE53935;

    @Test
    void baseBecomesTheAuraInsideATintOnly() {
        assertEquals(0x80FFD54F, AuraTint.applyArgb(0x80FFD54F), "no tint open");
        // Between begin(aura, base) and end(), apply maps RGB and applyArgb maps the colour while
        // keeping its alpha byte.
        AuraTint.begin(0, GOLD);
        assertEquals(GOLD, AuraTint.apply(GOLD), "aura 0 tints nothing");
        AuraTint.begin(RED, GOLD);
        assertEquals(RED, AuraTint.apply(GOLD));
        assertEquals(0x40000000 | RED, AuraTint.applyArgb(0x40000000 | GOLD), "alpha kept");
        assertEquals(0xFFFFFF, AuraTint.apply(0xFFFFFF), "white stays white");
        assertEquals(0x731D1B, AuraTint.apply(0x806A27), "a half-dark gold becomes a half-dark red");
        AuraTint.end();
        assertEquals(GOLD, AuraTint.apply(GOLD));
    }
}
