package com.belrezo.hxhmod.client.gui;

import com.belrezo.hxhmod.hunter.NenType;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/**
 * Shared drawing helpers for the HxH screens: the ink palette, the GUI textures, bars, the nen
 * hexagon, scaled text and color math.
 *
 * <p>GUI textures are stored at twice their on-screen size; {@link #blit2x} draws them down to it.
 */
public final class HxhGui {

    private HxhGui() {}

    /* ------------------------------------------------------------------
     *  Palette.
     * ------------------------------------------------------------------ */

    public static final int INK = 0xFF14120F;
    public static final int PAPER = 0xFFF2E8D0;
    public static final int PAPER_DARK = 0xFFE3D3AE;
    public static final int MUTED = 0xFF6B5F4B;
    public static final int GREEN = 0xFF2E7D32;
    public static final int GREEN_LIGHT = 0xFF43A047;
    public static final int ORANGE = 0xFFF5A623;
    public static final int WHITE = 0xFFFFFFFF;

    /** Aura color. */
    public static final int AURA = 0xFF4FC3F7;

    /** Stamina color. */
    public static final int STAMINA = 0xFFFFB300;

    public static final Identifier LICENSE_CARD = tex("license_card");
    public static final Identifier NEN_HEX = tex("nen_hex");
    public static final Identifier NEN_HEX_DIM = tex("nen_hex_dim");
    public static final Identifier STATUS_PANEL = tex("status_panel");
    public static final Identifier QUEST_BOARD = tex("quest_board");
    public static final Identifier HUD_BAR_FRAME = tex("hud/bar_frame");
    public static final Identifier HUD_ICON_AURA = tex("hud/icon_aura");
    public static final Identifier HUD_ICON_STAMINA = tex("hud/icon_stamina");

    private static Identifier tex(String name) {
        return Identifier.fromNamespaceAndPath("hxhmod", "textures/gui/" + name + ".png");
    }

    /* ------------------------------------------------------------------
     *  Textures. {@code w}/{@code h} are the size on screen; the source
     *  is twice that.
     * ------------------------------------------------------------------ */

    /** Draws a whole texture whose source is twice the on-screen size. */
    public static void blit2x(GuiGraphicsExtractor g, Identifier texture, int x, int y, int w, int h) {
        // Both the region and the texture size are 2w x 2h, so the file must be exactly twice the
        // on-screen size or it will be cropped or stretched.
        g.blit(
                RenderPipelines.GUI_TEXTURED,
                texture,
                x, y,
                0f, 0f,
                w, h,
                w * 2, h * 2,
                w * 2, h * 2);
    }

    /**
     * Draws a 2x texture to an arbitrary height in three bands: a fixed top and bottom band and a
     * middle band stretched to fill the rest.
     */
    public static void blitTall(
            GuiGraphicsExtractor g, Identifier texture, int x, int y, int w, int h, int texW, int texH) {
        // These are screen pixels; the source bands are 120 and 48 px. h should be at least 84 so
        // the middle band keeps a positive height.
        int topSrc = 60, bottomSrc = 24; // band heights, screen px
        // The middle band's source height in screen px. For example, texH 400 gives 200 - 84 =
        // 116, which is 232 source px stretched to h - 84.
        int midSrc = (texH / 2) - topSrc - bottomSrc;
        g.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0f, 0f, w, topSrc, w * 2, topSrc * 2, texW, texH);
        g.blit(
                RenderPipelines.GUI_TEXTURED,
                texture,
                x,
                y + topSrc,
                0f,
                topSrc * 2,
                w,
                h - topSrc - bottomSrc,
                w * 2,
                midSrc * 2,
                texW,
                texH);
        g.blit(
                RenderPipelines.GUI_TEXTURED,
                texture,
                x,
                y + h - bottomSrc,
                0f,
                texH - bottomSrc * 2,
                w,
                bottomSrc,
                w * 2,
                bottomSrc * 2,
                texW,
                texH);
    }

    /* ------------------------------------------------------------------
     *  The nen hexagon. In nen_hex.png.
     * ------------------------------------------------------------------ */

    /** Hexagon size on screen in GUI pixels. The art runs at 2x (192px source). */
    public static final int HEX_SIZE = 96;

    /**
     * The center of each nen type's circle on the hexagon, in screen pixels relative to its top-left,
     * in {@link NenType#ordinal()} order.
     */
    private static final int[][] HEX_CENTERS = {{48, 14}, {77, 31}, {77, 65}, {48, 82}, {19, 65}, {19, 31}};

    /**
     * Draws the nen hexagon at 2x: fully lit when {@code highlight} is null, otherwise dimmed with only
     * that type's circle lit.
     */
    public static void nenHexagon(GuiGraphicsExtractor g, int x, int y, NenType highlight) {
        blit2x(g, highlight == null ? NEN_HEX : NEN_HEX_DIM, x, y, HEX_SIZE, HEX_SIZE);
        if (highlight != null) {
            // Entries follow NenType ordinals, so a type past the sixth would index out of
            // HEX_CENTERS.
            int[] c = HEX_CENTERS[highlight.ordinal()];
            /* Copy the type's circle from the lit sheet over the dim one. */
            g.blit(
                    RenderPipelines.GUI_TEXTURED,
                    NEN_HEX,
                    x + c[0] - 12, y + c[1] - 12,
                    (c[0] - 12) * 2, (c[1] - 12) * 2,
                    24, 24,
                    48, 48,
                    192, 192);
        }
    }

    /**
     * One lit nen circle, no hexagon. {@code size} is in screen pixels.
     */
    public static void nenCircle(GuiGraphicsExtractor g, NenType type, int x, int y, int size) {
        int[] c = HEX_CENTERS[type.ordinal()];
        int srcSize = 24;
        /* Crop the circle out of the sheet and stretch it to the on-screen box. */
        g.blit(
                RenderPipelines.GUI_TEXTURED,
                NEN_HEX,
                x, y,
                (c[0] - srcSize / 2) * 2, (c[1] - srcSize / 2) * 2,
                size, size,
                srcSize * 2, srcSize * 2,
                192, 192);
    }

    /* ------------------------------------------------------------------
     *  Rectangles.
     * ------------------------------------------------------------------ */

    /** A filled rectangle with a one-pixel ink border around it. */
    public static void inkBox(GuiGraphicsExtractor g, int x, int y, int w, int h, int fill) {
        // The border lies outside the given rectangle, so the box covers (w + 2) x (h + 2).
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, INK);
        g.fill(x, y, x + w, y + h, fill);
    }

    /** A progress bar: a dark inked track filled from the left by {@code fraction}. */
    public static void bar(GuiGraphicsExtractor g, int x, int y, int w, int h, float fraction, int color) {
        inkBox(g, x, y, w, h, 0xFF3A3328);
        // The clamp keeps out-of-range fractions inside the track. For example, w 90 at 0.5 fills
        // 45 px.
        int filled = Math.round(w * Math.clamp(fraction, 0f, 1f));
        if (filled > 0) {
            g.fill(x, y, x + filled, y + h, color);
            /* A thin top highlight. */
            g.fill(x, y, x + filled, y + 1, lighten(color, 0.45f));
        }
    }

    /* ------------------------------------------------------------------
     *  Text at fractional scale.
     * ------------------------------------------------------------------ */

    /**
     * Draws text at {@code scale} via the pose stack. {@code x}/{@code y} are the on-screen top-left.
     */
    public static void text(
            GuiGraphicsExtractor g, Font font, Component text, int x, int y, int color, float scale, boolean shadow) {
        // Translate comes before scale so x/y stay unscaled and the text is drawn at the scaled
        // origin. The push/pop keeps the transform from leaking into later draws.
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        g.text(font, text, 0, 0, color, shadow);
        g.pose().popMatrix();
    }

    /** {@link #text} with the right edge at {@code rightX}. */
    public static void textRight(
            GuiGraphicsExtractor g,
            Font font,
            Component text,
            int rightX,
            int y,
            int color,
            float scale,
            boolean shadow) {
        // Uses the scaled width. For example, 20 px text at 0.85 shifts left by 17.
        text(g, font, text, rightX - Math.round(font.width(text) * scale), y, color, scale, shadow);
    }

    /**
     * Wraps {@code text} to {@code maxWidth} screen pixels and draws it centered on {@code cx},
     * returning the height used.
     */
    public static int wrappedCentered(
            GuiGraphicsExtractor g, Font font, Component text, int cx, int y, int maxWidth, int color, float scale) {
        // Splits in unscaled font units so each line fits maxWidth once scaled. For example, 98 /
        // 0.62 gives 158.
        List<FormattedCharSequence> lines = font.split(text, Math.round(maxWidth / scale));
        // At scale 0.62 a line takes round(5.58) + 1 = 7 px. Text that splits into no lines
        // returns a height of 0.
        int linePx = Math.round(9 * scale) + 1;
        for (int i = 0; i < lines.size(); i++) {
            FormattedCharSequence line = lines.get(i);
            int width = Math.round(font.width(line) * scale);
            g.pose().pushMatrix();
            g.pose().translate(cx - width / 2f, y + i * linePx);
            g.pose().scale(scale, scale);
            g.text(font, line, 0, 0, color, false);
            g.pose().popMatrix();
        }
        return lines.size() * linePx;
    }

    /** {@link #text} centered on {@code cx}. */
    public static void textCentered(
            GuiGraphicsExtractor g, Font font, Component text, int cx, int y, int color, float scale, boolean shadow) {
        text(g, font, text, cx - Math.round(font.width(text) * scale / 2f), y, color, scale, shadow);
    }

    /* ------------------------------------------------------------------
     *  Color math.
     * ------------------------------------------------------------------ */

    /** Lightens an ARGB color toward white, keeping its alpha. */
    public static int lighten(int argb, float amount) {
        // >>> avoids sign extension, since an opaque color is a negative int.
        int a = argb >>> 24;
        int r = (argb >> 16) & 0xFF;
        int gr = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        // Each channel moves by that fraction of its distance to 255. For example, 100 at 0.18
        // becomes 128.
        r += Math.round((255 - r) * amount);
        gr += Math.round((255 - gr) * amount);
        b += Math.round((255 - b) * amount);
        return (a << 24) | (r << 16) | (gr << 8) | b;
    }

    /** Darkens an ARGB color toward black, keeping its alpha. */
    public static int darken(int argb, float amount) {
        int a = argb >>> 24;
        int r = (argb >> 16) & 0xFF;
        int gr = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        // Each channel is scaled by 1 - amount. For example, 200 at 0.25 becomes 150.
        return (a << 24)
                | (Math.round(r * (1f - amount)) << 16)
                | (Math.round(gr * (1f - amount)) << 8)
                | Math.round(b * (1f - amount));
    }
}
