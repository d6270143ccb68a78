/*
 * Draws a target panel for the living entity under the crosshair and keeps all tracking state in
 * static fields that carry over between frames. Each render call first adopts a newly picked
 * entity. It then compares the entity's health with the previous frame's to spawn damage popups
 * and move a slowly draining ghost value, and fades the panel out once the entity has gone long
 * enough without being seen or hit. Drawing runs from back to front: shadow, panel, hatch, stripe
 * and text, then the layered health bar, tick marks and finally popups to the right of the panel.
 */
package com.belrezo.hxhmod.client;

import com.belrezo.hxhmod.client.gui.HxhGui;
import com.belrezo.hxhmod.entity.Foxbear;
import com.belrezo.hxhmod.entity.LakeMaster;
import com.belrezo.hxhmod.npc.HxhNpc;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.gui.GuiLayer;

/**
 * Target panel at the top of the screen: shows the living entity under the
 * crosshair with its name, kind, armor, a health bar with a trailing ghost of
 * recent damage, and floating damage numbers. Lingers a few seconds after the
 * target is no longer looked at.
 */
public class TargetHudLayer implements GuiLayer {
    /**
     * Panel size in GUI pixels; the hatch, stamp, bar and popup positions below are all offsets
     * from these.
     */
    private static final int W = 156, H = 33;
    /**
     * Time after the last sighting or hit before the panel is gone; its final 500 ms is the
     * fade-out.
     */
    private static final long LINGER_MS = 3000;
    private static final long POPUP_MS = 1200;

    /**
     * Entity id of the tracked target, or -1 for none; render returns early on -1 before any level
     * lookup.
     */
    private static int targetId = -1;
    /**
     * A value of -1 after reset means no baseline, so the first frame of a new target cannot
     * register a hit; ghostHealth lags behind the real health to draw the damage trail.
     */
    private static float lastHealth = -1, ghostHealth = -1;
    private static long lastSeen, lastHitAt;
    private static final List<Popup> POPUPS = new ArrayList<>();

    /**
     * lane is 0 to 2 and offsets each popup so consecutive hits don't overlap; big marks a hit of
     * at least 20% of max health.
     */
    private record Popup(float amount, long time, int lane, boolean big) {
    }

    private enum Kind {
        HOSTILE(0xFFC62828, "hostile"),
        NEUTRAL(0xFFF5A623, "neutral"),
        PASSIVE(0xFF7CB342, "passive"),
        BOSS(0xFF6A1B1B, "boss");
        final int color;
        final String key;
        Kind(int color, String key) { this.color = color; this.key = key; }
    }

    @Override
    public void render(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.gui.hud.isHidden() || mc.gui.screen() != null) return;
        long now = System.currentTimeMillis();

        Entity pick = mc.crosshairPickEntity;
        if (pick instanceof LivingEntity le && accepts(le)) {
            // Switching targets re-seeds both health values so the old target's health is never
            // diffed against the new one's.
            if (le.getId() != targetId) {
                targetId = le.getId();
                lastHealth = ghostHealth = le.getHealth();
                POPUPS.clear();
            }
            lastSeen = now;
        }
        if (targetId < 0) return;
        // The target left the level or is no longer living, so all state is dropped.
        if (!(mc.level.getEntity(targetId) instanceof LivingEntity target)) {
            reset();
            return;
        }

        float hp = Math.max(0, target.getHealth());
        // Clamping max to at least 1 keeps the hp / max fractions below from dividing by zero.
        float max = Math.max(1, target.getMaxHealth());

        // The 0.05 margin ignores float jitter; e.g. lastHealth 20 to hp 14 gives dmg 6, which
        // with max 20 is big since 6 >= 4.
        if (lastHealth >= 0 && hp < lastHealth - 0.05f) {
            float dmg = lastHealth - hp;
            POPUPS.add(new Popup(dmg, now, POPUPS.size() % 3, dmg >= max * 0.2f));
            // A hit refreshes lastSeen, so the panel stays up while the target takes damage even
            // if it is no longer under the crosshair.
            lastSeen = now;
            lastHitAt = now;
        }
        // Healing snaps the ghost up to hp, so the trail never sits below current health.
        if (hp > lastHealth) ghostHealth = hp;
        lastHealth = hp;
        // Once 350 ms have passed since the last hit, the ghost drains 1.2% of max per frame
        // towards hp (0.24 per frame at max 20), so the speed depends on frame rate.
        if (now - lastHitAt > 350) ghostHealth = Math.max(hp, ghostHealth - max * 0.012f);
        POPUPS.removeIf(p -> now - p.time() > POPUP_MS);

        // Stays 1 until 2500 ms after lastSeen, then falls linearly to 0 at 3000 ms; e.g. 2750 ms
        // gives 250/500 = 0.5, so a = 128.
        float fade = Math.min(1f, (LINGER_MS - (now - lastSeen)) / 500f);
        if (fade <= 0f) {
            reset();
            return;
        }
        int a = Math.round(fade * 255);
        float frac = Math.min(1f, hp / max);
        float ghost = Math.min(1f, ghostHealth / max);
        Kind kind = kindOf(target);
        Font font = mc.font;

        int x = (g.guiWidth() - W) / 2;
        int y = 5;
        // drop shadow
        g.fill(x + 2, y + 2, x + W + 3, y + H + 3, alpha(0x55000000, a));
        // panel
        HxhGui.inkBox(g, x, y, W, H, alpha(0xF2F2E8D0, a));
        // dot hatch in the right part of the panel, fading in from left to right
        for (int ty = y + 2; ty < y + H - 2; ty += 3) {
            // Every other hatch row starts one pixel further right, which staggers the dots; d is
            // the distance into the 46-pixel hatch area, and alpha ramps up over its first 30
            // pixels.
            for (int tx = x + W - 46 + ty / 3 % 2; tx < x + W - 2; tx += 3) {
                int d = tx - (x + W - 46);
                g.fill(tx, ty, tx + 1, ty + 1, alpha(0x1E14120F, Math.round(a * Math.min(1f, d / 30f))));
            }
        }
        // kind colour stripe on the left
        g.fill(x, y, x + 3, y + H, alpha(kind.color, a));
        // corner ink marks
        int ink = alpha(0xFF14120F, a);
        g.fill(x + W - 7, y + 1, x + W - 1, y + 2, ink);
        g.fill(x + W - 2, y + 1, x + W - 1, y + 7, ink);
        g.fill(x + 4, y + H - 2, x + 10, y + H - 1, ink);

        // target name
        HxhGui.text(g, font, target.getDisplayName(), x + 8, y + 4, alpha(0xFF14120F, a), 0.72f, false);
        // kind stamp, top right
        Component stamp = Component.translatable("gui.hxhmod.target." + kind.key);
        // The stamp is drawn at half scale, so its box is half the text width plus 3 pixels of
        // padding on each side.
        int sw = Math.round(font.width(stamp) * 0.5f) + 6;
        int sx = x + W - 6 - sw;
        g.fill(sx, y + 3, sx + sw, y + 10, alpha(kind.color, a));
        g.fill(sx, y + 3, sx + sw, y + 4, alpha(HxhGui.lighten(kind.color, 0.35f), a));
        HxhGui.text(g, font, stamp, sx + 3, y + 4, alpha(0xFFFFFFFF, a), 0.5f, false);
        // Armor, if any, is to the left of that
        int armor = target.getArmorValue();
        if (armor > 0) {
            Component ar = Component.literal("◆ " + armor);
            HxhGui.text(g, font, ar, sx - 6 - Math.round(font.width(ar) * 0.55f), y + 4,
                    alpha(0xFF5C6BC0, a), 0.55f, false);
        }

        // Health bar: background, ghost trail of recent damage, then current health
        int bx = x + 8, by = y + 13, bw = W - 16, bh = 6;
        HxhGui.inkBox(g, bx, by, bw, bh, alpha(0xFF3A3328, a));
        // Only the part of the ghost that extends past the current fill is drawn, which shows as
        // the pale trail of recent damage.
        int gw = Math.round(bw * ghost), fw = Math.round(bw * frac);
        if (gw > fw) g.fill(bx + fw, by, bx + gw, by + bh, alpha(0xFFFFF4D6, a));
        int color = frac > 0.5f ? 0xFF7CB342 : frac > 0.25f ? 0xFFF5A623 : 0xFFD84315;
        if (frac <= 0.25f) // pulse when health is low
            color = HxhGui.lighten(color, 0.25f * (0.5f + 0.5f * Mth.sin(now / 120f)));
        if (fw > 0) {
            g.fill(bx, by, bx + fw, by + bh, alpha(color, a));
            g.fill(bx, by, bx + fw, by + 2, alpha(HxhGui.lighten(color, 0.4f), a));
            g.fill(bx, by + bh - 1, bx + fw, by + bh, alpha(HxhGui.darken(color, 0.25f), a));
        }
        // Tick marks, one per 4 HP (10 segments from 40 HP up); every fifth is full height
        int segs = max >= 40 ? 10 : Math.max(1, Math.round(max / 4f));
        for (int i = 1; i < segs; i++) {
            int sxp = bx + Math.round(bw * i / (float) segs);
            g.fill(sxp, by, sxp + 1, by + (i % 5 == 0 ? bh : bh / 2), alpha(0x8014120F, a));
        }

        // Health numbers
        Component nums = Component.literal("❤ " + fmt(hp) + " / " + fmt(max));
        HxhGui.text(g, font, nums, x + 8, y + 22, alpha(0xFFB71C1C, a), 0.6f, false);
        // Percentage, right-aligned
        Component pct = Component.literal(Math.round(frac * 100f) + "%");
        HxhGui.textRight(g, font, pct, x + W - 8, y + 22, alpha(0xFF6B5F4B, a), 0.6f, false);

        // Damage popups beside the panel, rising and fading out
        for (Popup p : POPUPS) {
            // t runs from 0 to 1 over the popup's life; alpha follows 1 - t², so it fades slowly
            // at first and quickly at the end.
            float t = (now - p.time()) / (float) POPUP_MS;
            int pa = Math.round((1f - t * t) * 255);
            // Scale starts at 1.3 and falls linearly to 1.0 at t = 0.12.
            float pop = t < 0.12f ? 1.3f - t * 2.5f : 1f; // starts enlarged, then settles
            float sc = (p.big() ? 1.05f : 0.82f) * pop;
            String s = "-" + fmt(p.amount()) + (p.big() ? "!" : "");
            int px = x + W + 6 + p.lane() * 5;
            // A popup rises 16 pixels over its lifetime, and each lane sits 5 pixels further right
            // and 4 higher.
            int py = y + 12 - Math.round(t * 16) - p.lane() * 4; // rises over time
            outlined(g, font, Component.literal(s), px, py, p.big() ? 0xFFFF5252 : 0xFFFFB300, pa, sc);
        }
    }

    /**
     * Draws four ink copies offset by one pixel in each direction, then the coloured text on top,
     * which gives a one-pixel outline.
     */
    private static void outlined(GuiGraphicsExtractor g, Font font, Component c, int x, int y, int color, int a, float scale) {
        int ink = alpha(0xFF14120F, a);
        HxhGui.text(g, font, c, x - 1, y, ink, scale, false);
        HxhGui.text(g, font, c, x + 1, y, ink, scale, false);
        HxhGui.text(g, font, c, x, y - 1, ink, scale, false);
        HxhGui.text(g, font, c, x, y + 1, ink, scale, false);
        HxhGui.text(g, font, c, x, y, alpha(color, a), scale, false);
    }

    // Bosses are the named boss entities or anything with at least 100 max health.
    private static Kind kindOf(LivingEntity e) {
        // Bosses are checked first, so a hostile mob with 100 or more max health counts as a boss.
        if (e instanceof Foxbear || e instanceof LakeMaster || e.getMaxHealth() >= 100) return Kind.BOSS;
        if (e instanceof Enemy) return Kind.HOSTILE;
        if (e instanceof NeutralMob) return Kind.NEUTRAL;
        return Kind.PASSIVE;
    }

    /**
     * Filters out NPCs, armor stands, players and invisible entities; these never become the
     * target.
     */
    private static boolean accepts(LivingEntity e) {
        return !(e instanceof HxhNpc) && !(e instanceof ArmorStand) && !(e instanceof Player)
                && !e.isInvisible();
    }

    private static void reset() {
        targetId = -1;
        lastHealth = ghostHealth = -1;
        POPUPS.clear();
    }

    /**
     * Values within 0.05 of a whole number print without decimals, others with one decimal and a
     * comma separator; e.g. 3.02 gives "3" and 2.46 gives "2,5".
     */
    private static String fmt(float v) {
        return Math.abs(v - Math.round(v)) < 0.05f ? Integer.toString(Math.round(v))
                : String.format(java.util.Locale.ROOT, "%.1f", v).replace('.', ',');
    }

    private static int alpha(int argb, int a) {
        // Scales the colour's own alpha by a/255 rather than replacing it; e.g. 0x55 (85) with a =
        // 128 gives 85*128/255 = 42.
        return ((((argb >>> 24) & 0xFF) * a / 255) << 24) | (argb & 0x00FFFFFF);
    }
}
