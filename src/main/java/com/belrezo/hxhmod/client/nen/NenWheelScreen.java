/*
 * Shows every NenSkill as a card on a ring around a central info panel, reading the player's
 * HunterData and client-side NenData afresh each frame. Drawing happens in a layout space whose
 * origin is the screen centre and whose scale is fixed by init, and lx/ly invert that same
 * translate-and-scale so hit testing matches what is drawn. Each frame stores the card under the
 * mouse in hovered, and the key and click handlers act on that field. toggleHovered only sends a
 * NenToggle packet with the skill id; the screen changes no Nen state itself, so a toggle shows
 * once NenClient.data reflects it.
 */
package com.belrezo.hxhmod.client.nen;

import com.belrezo.hxhmod.client.ModKeys;
import com.belrezo.hxhmod.client.gui.HxhGui;
import com.belrezo.hxhmod.energy.AuraManager;
import com.belrezo.hxhmod.hunter.HunterData;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.nen.NenData;
import com.belrezo.hxhmod.nen.NenManager;
import com.belrezo.hxhmod.nen.NenSkill;
import com.belrezo.hxhmod.network.ModNetwork;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The Nen wheel: ability cards arrayed in a ring around a central info panel,
 * drawn with {@link HxhGui}. While open, a card is clicked — or hovered and the
 * {@link ModKeys#NEN_WHEEL} key released — to toggle it.
 */
public class NenWheelScreen extends Screen {

    /**
     * Full layout extent in unscaled pixels; used only to compute scale, not for drawing.
     */
    private static final int VW = 440;
    private static final int VH = 380;
    private static final int R = 168;          // card ring radius
    private static final int CARD_W = 92;
    private static final int CARD_H = 34;
    private static final int MID_W = 212;
    private static final int MID_H = 120;

    /**
     * Index into NenSkill.values() under the mouse, or -1 when over the centre panel or before the
     * first frame.
     */
    private int hovered = -1;
    private float scale = 1f;
    /**
     * Screen position of the layout origin, set to the window centre in init.
     */
    private float ox, oy;

    public NenWheelScreen() {
        super(Component.translatable("gui.hxhmod.nen.wheel"));
    }

    /**
     * With a 300-pixel-tall window, (300 - 10) / 380 ≈ 0.76 is the smaller factor, so the layout
     * shrinks with a 5-pixel margin per side; the outer min with 1 means a large window never
     * enlarges it.
     */
    @Override
    protected void init() {
        // Fit the whole ring + panel on any window.
        scale = Math.min(1f, Math.min((width - 10f) / VW, (height - 10f) / VH));
        ox = width / 2f;
        oy = height / 2f;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps ticking while the wheel is open.
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Translucent black dim over the whole window behind the wheel.
        g.fill(0, 0, width, height, 0x88000000);
    }

    // -- hit testing ---------------------------------------------------------

    private double lx(double mx) {
        // Undoes translate(ox, oy) followed by scale(scale), turning a screen coordinate into a
        // layout coordinate.
        return (mx - ox) / scale;
    }

    private double ly(double my) {
        return (my - oy) / scale;
    }

    /**
     * Picks a slot purely by angle, so any point outside the panel selects a card however far from
     * the ring it is.
     */
    private int slotAt(double mx, double my) {
        double dx = lx(mx), dy = ly(my);
        // MID_W / 2 and MID_H / 2 are integer halves (106 and 60), matching the panel drawn later.
        if (Math.abs(dx) < MID_W / 2 && Math.abs(dy) < MID_H / 2) {
            return -1;
        }
        int n = NenSkill.values().length;
        double ang = Math.toDegrees(Math.atan2(dy, dx)) + 90; // 0 = straight up
        ang = ((ang % 360) + 360) % 360;
        // Rounding gives each slot a wedge of half a step either side of its centre, and % n folds
        // angles just below 360 back to slot 0. With n = 10, a point straight below the centre
        // gives atan2 = 90°, ang = 180, 180 / 36 = 5, slot 5.
        return (int) Math.round(ang / (360.0 / n)) % n;
    }

    /**
     * Card centres sit 36 degrees apart starting straight up at -90°, and since screen y grows
     * downward the index advances clockwise, as slotAt assumes.
     */
    private static int cardX(int i) {
        return (int) Math.round(Math.cos(Math.toRadians(i * 36 - 90)) * R);
    }

    private static int cardY(int i) {
        return (int) Math.round(Math.sin(Math.toRadians(i * 36 - 90)) * R);
    }

    // -- render --------------------------------------------------------------

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Draws the default screen elements first, so everything below sits on top of them.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        LocalPlayer player = minecraft.player;
        if (player == null) {
            return;
        }
        HunterData h = HunterManager.get(player);
        NenData d = NenClient.data(player);
        // The aura colour is forced fully opaque; auraInk is a darker tone of it used for the tag
        // fill and panel text.
        final int aura = 0xFF000000 | d.color();
        final int auraInk = HxhGui.darken(aura, 0.35f);

        // Refreshes hovered every frame so the key-release handler acts on the card last under the
        // mouse.
        hovered = slotAt(mouseX, mouseY);
        NenSkill[] all = NenSkill.values();

        // All following coordinates are relative to the screen centre and scaled; popMatrix at the
        // end must stay paired with this push.
        g.pose().pushMatrix();
        g.pose().translate(ox, oy);
        g.pose().scale(scale, scale);

        // -- dotted ring, plus a dotted line out to the hovered card -----------
        for (int k = 0; k < 180; k += 2) {
            // k runs 0 to 178 in steps of 2, giving 90 dots every 4 degrees, 6 pixels inside the
            // card ring.
            double an = Math.toRadians(k * 2.0);
            int px = (int) Math.round(Math.cos(an) * (R - 6));
            int py = (int) Math.round(Math.sin(an) * (R - 6));
            g.fill(px - 1, py - 1, px + 1, py + 1, 0xAAF2E8D0);
        }
        if (hovered >= 0) {
            int tx = cardX(hovered), ty = cardY(hovered);
            for (int k = 0; k <= 24; k++) {
                float f = k / 24f;
                // 25 evenly spaced points from the centre to the hovered card; points within 2
                // pixels of the panel are skipped so the line seems to start at its edge.
                int px = Math.round(tx * f), py = Math.round(ty * f);
                if (Math.abs(px) >= MID_W / 2 + 2 || Math.abs(py) >= MID_H / 2 + 2) {
                    g.fill(px - 1, py - 1, px + 2, py + 2, 0xFFF5A623);
                }
            }
        }

        // -- ability cards, ringed --------------------------------------------
        for (int i = 0; i < all.length; i++) {
            NenSkill s = all[i];
            boolean unlocked = NenManager.unlocked(h, d, s);
            boolean active = d.isActive(s) || (s == NenSkill.KO && d.koPrimed());
            boolean hov = i == hovered;
            // The hovered card is raised 2 pixels while its shadow subtracts lift and stays in
            // place, so the lift reads as depth.
            int lift = hov ? -2 : 0;
            int x = cardX(i) - CARD_W / 2;
            int y = cardY(i) - CARD_H / 2 + lift;

            g.fill(x + 2, y + 2 - lift, x + CARD_W + 2, y + CARD_H + 2 - lift, 0xAA000000);
            if (active) {
                // & binds tighter than |, so this is the skill's aura RGB at alpha 0x66, a halo 3
                // pixels wider than the card.
                g.fill(x - 3, y - 3, x + CARD_W + 3, y + CARD_H + 3, 0x66000000 | d.color() & 0xFFFFFF);
            }
            HxhGui.inkBox(g, x, y, CARD_W, CARD_H, unlocked ? 0xFFF2E8D0 : 0xFFE3D3AE);
            if (hov) {
                g.outline(x - 1, y - 1, CARD_W + 2, CARD_H + 2, 0xFFF5A623);
            }

            // aura stripe when toggled on; faded when locked
            g.fill(x + 1, y + 1, x + 5, y + CARD_H - 1,
                    active ? aura : unlocked ? 0xFF8A7F68 : 0xFFC9BC9C);

            HxhGui.text(g, font, s.displayName(), x + 9, y + 5,
                    unlocked ? 0xFF14120F : 0xFF9A8F78, 0.95f, false);

            if (unlocked) {
                float m = d.mastery(s);
                HxhGui.bar(g, x + 9, y + CARD_H - 14, CARD_W - 40, 4, m,
                        m >= 1f ? 0xFF43A047 : 0xFF0288D1);
                HxhGui.textRight(g, font, Component.literal(Math.round(m * 100) + "%"),
                        x + CARD_W - 5, y + CARD_H - 15, 0xFF6B5F4B, 0.6f, false);
            } else {
                // Shows the level key when the hunter's level is below the skill's and dev mode is
                // off, otherwise the generic requirement key; both get s.level.
                HxhGui.text(g, font, Component.translatable(
                        h.level() < s.level && !d.devAll() ? "gui.hxhmod.nen.level" : "gui.hxhmod.nen.req",
                        s.level), x + 9, y + CARD_H - 14, 0xFF9A8F78, 0.62f, false);
            }

            // "on" tag
            if (active) {
                Component on = Component.translatable(s == NenSkill.KO
                        ? "gui.hxhmod.nen.ko_tag" : "gui.hxhmod.nen.on_tag");
                // Tag width is the label's width at 0.6 scale plus 6 pixels of padding,
                // right-aligned 3 pixels inside the card.
                int w = Math.round(font.width(on) * 0.6f) + 6;
                g.fill(x + CARD_W - w - 3, y + 3, x + CARD_W - 3, y + 12, auraInk);
                HxhGui.text(g, font, on, x + CARD_W - w, y + 5, 0xFFFFFFFF, 0.6f, false);
            }
        }

        // -- centre info panel ------------------------------------------------
        int mx0 = -MID_W / 2, my0 = -MID_H / 2;
        g.fill(mx0 + 3, my0 + 3, mx0 + MID_W + 3, my0 + MID_H + 3, 0xAA000000);
        HxhGui.inkBox(g, mx0, my0, MID_W, MID_H, 0xFFF2E8D0);
        // Green header band, a dark 2-pixel divider under it, and an orange accent stripe near the
        // right end.
        g.fill(mx0 + 1, my0 + 1, mx0 + MID_W - 1, my0 + 19, 0xFF2E7D32);
        g.fill(mx0 + 1, my0 + 19, mx0 + MID_W - 1, my0 + 21, 0xFF14120F);
        g.fill(mx0 + MID_W - 46, my0 + 1, mx0 + MID_W - 38, my0 + 19, 0xFFF5A623);
        HxhGui.text(g, font, Component.translatable("gui.hxhmod.nen.wheel_title"),
                mx0 + 7, my0 + 6, 0xFFFFFFFF, 0.95f, true);
        // Count of toggled skills against the allowed maximum, both from NenManager.
        HxhGui.textRight(g, font, Component.translatable("gui.hxhmod.nen.active_count",
                        NenManager.countToggles(d), NenManager.maxActive(h, d)),
                mx0 + MID_W - 6, my0 + 7, 0xFFFFFFFF, 0.6f, true);

        int y = my0 + 25;
        if (hovered >= 0) {
            NenSkill s = all[hovered];
            float m = d.mastery(s);
            boolean unlocked = NenManager.unlocked(h, d, s);
            HxhGui.text(g, font, s.displayName(), mx0 + 8, y, auraInk, 1.2f, false);
            y += 13;
            // The kind's translation key comes from its enum name, lowercased with Locale.ROOT so
            // the key does not change with the system locale.
            HxhGui.text(g, font, Component.translatable(
                    "gui.hxhmod.nen.kind." + s.kind.name().toLowerCase(Locale.ROOT), s.level),
                    mx0 + 8, y, 0xFF6B5F4B, 0.58f, false);
            y += 9;
            if (unlocked) {
                // Chooses the cost unit key: TOGGLE costs are per second, ACTIVE per use, and any
                // other kind per hit.
                String unit = s.kind == NenSkill.Kind.TOGGLE ? "gui.hxhmod.nen.cost_s"
                        : s.kind == NenSkill.Kind.ACTIVE ? "gui.hxhmod.nen.cost_use"
                        : "gui.hxhmod.nen.cost_hit";
                // The mastery-scaled base cost goes through AuraManager.effectiveCost for this
                // player before NenManager.f formats it.
                HxhGui.text(g, font, Component.translatable(unit,
                        NenManager.f(AuraManager.effectiveCost(player, s.cost(m)))),
                        mx0 + 8, y, 0xFF0277BD, 0.66f, false);
                y += 9;
                HxhGui.bar(g, mx0 + 8, y + 1, MID_W - 50, 4, m,
                        m >= 1f ? 0xFF43A047 : 0xFF0288D1);
                HxhGui.textRight(g, font, Component.literal(Math.round(m * 100) + "%"),
                        mx0 + MID_W - 8, y, 0xFF6B5F4B, 0.6f, false);
                y += 9;
                wrap(g, NenManager.effectText(s, m, h), mx0 + 8, y, MID_W - 16, 0xFF14120F, 0.6f);
            } else {
                wrap(g, Component.translatable("gui.hxhmod.nen.locked_hint"), mx0 + 8, y + 2,
                        MID_W - 16, 0xFF9A8F78, 0.66f);
            }
        } else {
            HxhGui.text(g, font, Component.translatable("gui.hxhmod.nen.wheel_pick"),
                    mx0 + 8, y, 0xFF14120F, 0.75f, false);
            y += 12;
            StringBuilder names = new StringBuilder();
            // Active ids that NenSkill.byId cannot resolve are skipped; the rest are joined with "
            // · ", and an empty result selects the "none" message.
            for (String id : d.active()) {
                NenSkill s = NenSkill.byId(id);
                if (s != null) {
                    names.append(names.length() > 0 ? " · " : "").append(s.displayName().getString());
                }
            }
            Component list = names.length() > 0
                    ? Component.translatable("gui.hxhmod.nen.wheel_active", names.toString())
                    : Component.translatable("gui.hxhmod.nen.wheel_none");
            wrap(g, list, mx0 + 8, y, MID_W - 16, auraInk, 0.66f);
        }

        HxhGui.text(g, font, Component.translatable("gui.hxhmod.nen.wheel_footer"),
                mx0 + 8, my0 + MID_H - 11, 0xFF6B5F4B, 0.55f, false);

        g.pose().popMatrix();
    }

    private void wrap(GuiGraphicsExtractor g, Component c, int x, int y, int w, int color, float sc) {
        // Splits at w / sc in unscaled font units so the lines fit w once scaled; for w = 196 and
        // sc = 0.6 that is 327 units.
        List<FormattedCharSequence> lines = font.split(c, Math.round(w / sc));
        // Line height is the font's 9-pixel line scaled plus 1, e.g. round(5.4) + 1 = 6 at 0.6.
        int lh = Math.round(9 * sc) + 1;
        // At most five lines are drawn; any further lines are dropped.
        for (int i = 0; i < Math.min(lines.size(), 5); i++) {
            // Each line gets its own push/pop so the translate and scale never stack across lines.
            g.pose().pushMatrix();
            g.pose().translate(x, y + i * lh);
            g.pose().scale(sc, sc);
            g.text(font, lines.get(i), 0, 0, color, false);
            g.pose().popMatrix();
        }
    }

    // -- input ---------------------------------------------------------------

    private void toggleHovered() {
        // Nothing is sent when the mouse was over the centre panel.
        if (hovered < 0) {
            return;
        }
        ClientPacketDistributor.sendToServer(
                new ModNetwork.NenToggle(NenSkill.values()[hovered].id()));
    }

    /** Releasing the wheel key toggles the hovered card and closes the wheel. */
    @Override
    public boolean keyReleased(KeyEvent event) {
        // Releasing the wheel key closes the screen even when nothing is hovered.
        if (ModKeys.NEN_WHEEL.matches(event)) {
            toggleHovered();
            onClose();
            return true;
        }
        return super.keyReleased(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Left click recomputes hovered from the click position itself, toggles that card and
        // keeps the wheel open; the click is consumed even over the panel.
        if (event.button() == 0) {
            hovered = slotAt(event.x(), event.y());
            toggleHovered();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }
}
