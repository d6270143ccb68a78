/*
 * Lets the player pick an aura colour and sends it to the server. init loads the current colour
 * from the client's nen data, or a fixed default when there is no player. Rendering draws the
 * panel, an animated flame preview around the player model, a 4×4 swatch grid, a hue strip and a
 * button. mouseClicked and mouseDragged use the same layout helpers for their hit tests, so what
 * is drawn and what is clickable stay aligned. Swatch and hue clicks only change the working
 * colour field; the packet goes out only when the button is clicked, and the screen then closes.
 */
package com.belrezo.hxhmod.client.gui;

import com.belrezo.hxhmod.client.nen.NenClient;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.nen.NenData;
import com.belrezo.hxhmod.network.ModNetwork;

import java.awt.Color;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Aura colour picker: the player model wrapped in animated aura flames, a swatch palette and a
 * hue strip. The button sends the chosen colour to the server.
 */
public class AuraColorScreen extends Screen {
    /**
     * Sixteen 24-bit RGB values with no alpha, laid out in four rows of four by i / 4 and i % 4. A
     * swatch shows as selected only when color equals an entry exactly, so colours taken from the
     * hue strip usually leave no swatch marked.
     */
    private static final int[] PALETTE = {
            0x7FD7FF, 0xF2F2F2, 0xFFE14D, 0xFFB300, 0xFF7A1A, 0xE53935,
            0xFF5CA8, 0x9C4DFF, 0x6A3DE8, 0x2F7BFF, 0x2EE6E6, 0x2EE6A0,
            0x4CD964, 0xB4F03C, 0xA0A6B0, 0x3A2A4A
    };

    private static final int W = 360;
    private static final int H = 220;
    /**
     * Working colour as 24-bit RGB with no alpha; full alpha is ORed in at each draw call.
     */
    private int color;
    private int x0;
    private int y0;

    public AuraColorScreen() {
        super(Component.translatable("gui.hxhmod.aura_color.title"));
    }

    @Override protected void init() {
        // Centres the W×H panel; every layout helper below is an offset from x0/y0.
        this.x0 = (this.width - W) / 2;
        this.y0 = (this.height - H) / 2;
        if (this.minecraft.player != null) {
            NenData d = NenClient.data(this.minecraft.player);
            this.color = d.color();
        } else {
            this.color = 0x7FD7FF;
        }
    }

    @Override public boolean isPauseScreen() { return false; }

    // ---- layout rects ----
    private int modelX0() { return this.x0 + 14; }
    private int modelY0() { return this.y0 + 36; }
    private int modelX1() { return this.x0 + 150; }
    private int modelY1() { return this.y0 + H - 14; }
    private int palX() { return this.x0 + 168; }
    private int palY() { return this.y0 + 54; }
    private static final int SW = 40;
    private static final int SH = 22;
    private static final int GAP = 4;
    private int hueX() { return palX(); }
    /**
     * Sits below the four swatch rows: palY + 4 * (22 + 4) + 10 = palY + 114, i.e. y0 + 168, so
     * the 12 px strip ends at y0 + 180.
     */
    private int hueY() { return palY() + 4 * (SH + GAP) + 10; }
    private int hueW() { return 172; }
    private int btnX() { return palX(); }
    /**
     * Button top is y0 + 188; with its 20 px height it ends 12 px above the panel bottom and clear
     * of the hue strip.
     */
    private int btnY() { return this.y0 + H - 32; }
    private int btnW() { return hueW(); }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        super.extractRenderState(g, mouseX, mouseY, a);
        LocalPlayer player = this.minecraft.player;
        if (player == null) return;
        int argb = 0xFF000000 | this.color;

        // panel card
        g.fill(this.x0 + 3, this.y0 + 3, this.x0 + W + 3, this.y0 + H + 3, 0x66000000);
        HxhGui.inkBox(g, this.x0, this.y0, W, H, 0xFFF2E8D0);
        int tbH = 26;
        g.fill(this.x0, this.y0, this.x0 + W, this.y0 + tbH, 0xFF14120F);
        HxhGui.text(g, this.font, this.title, this.x0 + 10, this.y0 + 8, argb, 1.2F, true);

        // ---- model panel: backdrop + aura + player in the chosen colour ----
        int mx0 = this.modelX0(), my0 = this.modelY0(), mx1 = this.modelX1(), my1 = this.modelY1();
        g.fill(mx0, my0, mx1, my1, 0xFF1A1714);
        // Tick count plus partial tick gives a phase that advances smoothly between ticks; 0.15
        // sets the animation speed.
        float t = (player.tickCount + a) * 0.15F;
        int cx = (mx0 + mx1) / 2;
        for (int i = 0; i < 14; i++) {   // aura flames rising around the model
            float ph = t + i * 0.7F;
            int fw = 10 + (i % 3) * 3;
            int fx = cx - 46 + i * 7 + Math.round(Mth.sin(ph * 0.7F) * 3F);
            // Flames near the centre rise highest: |i - 7| * 4 lowers the outer ones, so i = 0
            // starts 28 px below i = 7 before the sine bob of up to 22 px.
            int top = my0 + 16 + Math.round(Mth.abs(Mth.sin(ph)) * 22F) + Math.abs(i - 7) * 4;
            // Each flame fades from alpha 0 at its top to alpha 0x99 at its bottom.
            g.fillGradient(fx - fw / 2, top, fx + fw / 2, my1 - 6, this.color | 0x00000000, this.color | 0x99000000);
        }
        InventoryScreen.extractEntityInInventoryFollowsMouse(  // the player, following the mouse
                g, mx0, my0, mx1, my1, 62, 0.0625F, mouseX, mouseY, player);
        // Moves later drawing to a new layer, so the wisps below show in front of the player
        // model.
        g.nextStratum();
        for (int i = 0; i < 7; i++) {   // bright wisps in front
            float ph = t * 1.3F + i * 1.1F;
            int fx = cx - 36 + i * 12;
            int top = my0 + 40 + Math.round(Mth.abs(Mth.sin(ph)) * 30F);
            g.fillGradient(fx - 3, top, fx + 3, my1 - 10, this.color | 0x00000000, this.color | 0x40000000);
        }

        // ---- swatch palette ----
        HxhGui.text(g, this.font, Component.translatable("gui.hxhmod.aura_color.pick"),
                this.palX(), this.y0 + 36, 0xFF14120F, 0.8F, false);
        for (int i = 0; i < PALETTE.length; i++) {
            int sx = this.palX() + (i % 4) * (SW + GAP);
            int sy = this.palY() + (i / 4) * (SH + GAP);
            boolean sel = PALETTE[i] == this.color;
            boolean hov = in(mouseX, mouseY, sx, sy, SW, SH);
            // Border priority: selected first, then hovered, then the default tone.
            g.fill(sx - 1, sy - 1, sx + SW + 1, sy + SH + 1, sel ? 0xFF14120F : hov ? 0xFF6B5F4B : 0xFFB9AD93);
            g.fill(sx, sy, sx + SW, sy + SH, 0xFF000000 | PALETTE[i]);
            if (sel) g.fill(sx + 2, sy + SH - 4, sx + SW - 2, sy + SH - 2, 0xFF14120F);
        }

        // ---- hue strip ----
        HxhGui.text(g, this.font, Component.translatable("gui.hxhmod.aura_color.hue"),
                this.hueX(), this.hueY() - 9, 0xFF6B5F4B, 0.65F, false);
        for (int i = 0; i < this.hueW(); i++) {
            // Maps strip column i to a hue fraction in [0, 1); for example, column 86 of 172 gives
            // hue 0.5.
            int c = hue((float) i / this.hueW());
            g.fill(this.hueX() + i, this.hueY(), this.hueX() + i + 1, this.hueY() + 12, 0xFF000000 | c);
        }
        g.outline(this.hueX() - 1, this.hueY() - 1, this.hueW() + 2, 14, 0xFF14120F);

        // ---- confirm ----
        boolean awakened = HunterManager.get(player).nenAwakened();
        var label = Component.translatable(awakened ? "gui.hxhmod.aura_color.confirm" : "gui.hxhmod.aura_color.awaken");
        HxhButton.draw(g, this.btnX(), this.btnY(), this.btnW(), 20, label,
                0xFF000000 | HxhGui.darken(argb, 0.25F), true, in(mouseX, mouseY, this.btnX(), this.btnY(), this.btnW(), 20));
    }

    /**
     * HSBtoRGB returns ARGB with alpha 0xFF; the mask drops it so the result has the same 24-bit
     * form as PALETTE and color.
     */
    private static int hue(float h) { return Color.HSBtoRGB(h, 0.8F, 1.0F) & 0xFFFFFF; }

    /**
     * Half-open test: the right and bottom edges are outside, so adjacent swatches never both
     * match one point.
     */
    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Left clicks are tested against the swatches, then the hue strip, then the button, and the
     * first hit consumes the click; other buttons and misses go to the default handling.
     */
    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        if (event.button() == 0) {
            for (int i = 0; i < PALETTE.length; i++) {
                int sx = this.palX() + (i % 4) * (SW + GAP);
                int sy = this.palY() + (i / 4) * (SH + GAP);
                if (in(mx, my, sx, sy, SW, SH)) { this.color = PALETTE[i]; return true; }
            }
            if (in(mx, my, this.hueX(), this.hueY(), this.hueW(), 12)) {
                // The hit test excludes the right edge, so the fraction stays below 1.
                this.color = hue((float) ((mx - this.hueX()) / this.hueW()));
                return true;
            }
            if (in(mx, my, this.btnX(), this.btnY(), this.btnW(), 20)) {
                ClientPacketDistributor.sendToServer(new ModNetwork.NenChooseColor(this.color));
                this.onClose();
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Dragging accepts a band 20 px tall starting 4 px above the 12 px strip, so the colour
        // keeps tracking when the pointer drifts slightly off it; the clamp holds the hue fraction
        // within [0, 0.999].
        if (event.button() == 0 && in(event.x(), event.y(), this.hueX(), this.hueY() - 4, this.hueW(), 20)) {
            this.color = hue((float) Mth.clamp((event.x() - this.hueX()) / this.hueW(), 0D, 0.999D));
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }
}
