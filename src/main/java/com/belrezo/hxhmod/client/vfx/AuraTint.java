package com.belrezo.hxhmod.client.vfx;

/**
 * Recolours effect art, drawn in its own base colour, to the caster's aura colour while a tint is
 * open (between {@link #begin} and {@link #end}).
 *
 * <p>The rule: a colour keeps its brightness relative to the base (its largest channel over the
 * base's largest channel) but takes the aura's hue, so the base itself becomes exactly the aura
 * and darker shades of the base become darker shades of the aura. Whiteness beyond the base's own
 * (the smallest channel above the base's smallest) is kept: such colours are blended toward a grey
 * of their own brightness, so white stays white and pale cores stay pale.
 */
public final class AuraTint {
    /**
     * True only inside begin/end with a non-zero aura; apply is the identity otherwise.
     */
    private static boolean active;
    private static int aura;
    private static int base;

    private AuraTint() {
    }

    /** Opens a tint: colours drawn in {@code baseRgb} come out in {@code auraRgb}. An aura of 0 tints nothing. */
    public static void begin(int auraRgb, int baseRgb) {
        aura = auraRgb & 0xFFFFFF;
        base = baseRgb & 0xFFFFFF;
        active = aura != 0;
    }

    public static void end() {
        active = false;
    }

    /**
     * Tints an RGB colour; the input's top byte is ignored and the result has none. Outside a tint
     * the colour is returned unchanged.
     */
    public static int apply(int rgb) {
        if (!active) return rgb;
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        int br = (base >> 16) & 0xFF, bg = (base >> 8) & 0xFF, bb = base & 0xFF;
        int baseMax = Math.max(br, Math.max(bg, bb));
        int baseMin = Math.min(br, Math.min(bg, bb));
        // Brightness relative to the base: 1 for the base, 0.5 for a half-dark shade of it.
        float k = baseMax == 0 ? 1f : max / (float) baseMax;
        // Whiteness beyond the base's: 0 at the base, 1 for pure white. For gold 0xFFD54F, the
        // core 0xFFF8E1 gives (225 - 79) / 176, about 0.83.
        float w = baseMin >= 255 ? 0f : Math.clamp((min - baseMin) / (255f - baseMin), 0f, 1f);
        return channel((aura >> 16) & 0xFF, k, w, max) << 16
                | channel((aura >> 8) & 0xFF, k, w, max) << 8
                | channel(aura & 0xFF, k, w, max);
    }

    /** As {@link #apply}, keeping the alpha byte of {@code argb}. */
    public static int applyArgb(int argb) {
        return (argb & 0xFF000000) | (apply(argb & 0xFFFFFF) & 0xFFFFFF);
    }

    private static int channel(int auraChannel, float k, float w, int grey) {
        float tinted = Math.min(255f, auraChannel * k);
        return Math.round(tinted + (grey - tinted) * w);
    }
}
