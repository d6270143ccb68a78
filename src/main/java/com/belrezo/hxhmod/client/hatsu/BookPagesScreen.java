/*
 * Shows a card grid of the player's saved pages from the chrollo skill tree and lets them pick
 * one. init collects every page with rank above zero and sizes the panel and cards from that
 * count. The render and click methods both place cards with cardX and cardY, so what is drawn and
 * what is clicked line up. A card counts as ready when its cooldown has ended and it is not the
 * marked page. Clicking a ready card sends its id to the server and closes the screen.
 */
package com.belrezo.hxhmod.client.hatsu;

import com.belrezo.hxhmod.client.gui.HxhGui;
import com.belrezo.hxhmod.hatsu.HatsuData;
import com.belrezo.hxhmod.hatsu.KuroroAbilities;
import com.belrezo.hxhmod.nen.CharacterSkill;
import com.belrezo.hxhmod.nen.NenData;
import com.belrezo.hxhmod.nen.NenManager;
import com.belrezo.hxhmod.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** 盗 — the page inventory: your saved pages; pick a ready one to select it. */
public class BookPagesScreen extends Screen {

    private static final int CARD_H = 44;
    private static final int GAP = 6;

    private final List<CharacterSkill> pages = new ArrayList<>();
    private int x0, y0, w, h, cols, cardW;

    public BookPagesScreen() {
        super(Component.translatable("gui.hxhmod.book.title"));
    }

    @Override
    protected void init() {
        // Cleared first because init runs again when the window is resized, and the list would
        // otherwise fill with duplicates.
        pages.clear();
        if (minecraft.player != null) {
            for (CharacterSkill s : CharacterSkill.treeOf("chrollo")) {
                if (KuroroAbilities.isPage(s) && KuroroAbilities.rank(minecraft.player, s) > 0) pages.add(s);
            }
        }
        // More than three pages switches to two columns; for example, five pages give two columns
        // and three rows.
        cols = pages.size() > 3 ? 2 : 1;
        w = cols == 2 ? 448 : 300;
        // The 28 is the 14-pixel inset on each side used by cardX. With two columns the width is
        // (448 - 28 - 6) / 2 = 207; with one it is 272.
        cardW = (w - 28 - (cols - 1) * GAP) / cols;
        // Rounds up and keeps at least one row, so an empty list still leaves room for the empty
        // message. Five pages give h = 34 + 3 * 50 + 10 = 194.
        int rows = Math.max(1, (pages.size() + cols - 1) / cols);
        h = 34 + rows * (CARD_H + GAP) + 10;
        x0 = (width - w) / 2;
        y0 = (height - h) / 2;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private int cardX(int i) {
        return x0 + 14 + (i % cols) * (cardW + GAP);
    }

    /**
     * The 32-pixel offset leaves room for the title bar drawn at y0 + 12.
     */
    private int cardY(int i) {
        return y0 + 32 + (i / cols) * (CARD_H + GAP);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        super.extractRenderState(g, mx, my, pt);
        var p = minecraft.player;
        if (p == null) return;
        NenData nd = NenManager.get(p);
        HatsuData hd = KuroroAbilities.get(p);
        // OR-ing in the alpha byte keeps the aura color fully opaque, whatever the top byte of the
        // stored color holds.
        int aura = 0xFF000000 | nd.color();
        int ink = HxhGui.darken(aura, 0.35F);
        long now = p.level().getGameTime();

        // Manga panel + the 盗 brand-kanji title bar.
        g.fill(x0 + 3, y0 + 3, x0 + w + 3, y0 + h + 3, 0x88000000);
        HxhGui.inkBox(g, x0, y0, w, h, 0xFF5A1F2B);
        HxhGui.inkBox(g, x0 + 6, y0 + 6, w - 12, h - 12, 0xFFF2E8D0);
        HxhGui.text(
                g, font, Component.literal("盗 ").append(title), x0 + 14, y0 + 12, 0xFF5A1F2B, 1.1F, false);

        if (pages.isEmpty()) {
            HxhGui.text(g, font, Component.translatable("gui.hxhmod.book.empty"), x0 + 14, y0 + 36, 0xFF6B5F4B, 0.75F, false);
            return;
        }
        for (int i = 0; i < pages.size(); i++) {
            CharacterSkill s = pages.get(i);
            int cx = cardX(i), cy = cardY(i), cw = cardW;
            // A zero or negative value means the cooldown has ended.
            long cd = hd.cooldownEnd(s.id) - now;
            boolean onMarker = hd.marked().equals(s.id);
            boolean ready = cd <= 0 && !onMarker;
            // Only ready cards can show hover, so the highlight appears only on cards a click will
            // act on.
            boolean hov = ready && mx >= cx && mx < cx + cw && my >= cy && my < cy + CARD_H;

            // Ink panel card with a hard drop shadow (manga style) + a left aura marker.
            g.fill(cx + 2, cy + 2, cx + cw + 2, cy + CARD_H + 2, 0x44000000);
            HxhGui.inkBox(g, cx, cy, cw, CARD_H,
                    ready ? (hov ? 0xFFFFF4D6 : 0xFFF2E8D0) : 0xFFE3D3AE);
            if (hov) g.outline(cx - 1, cy - 1, cw + 2, CARD_H + 2, 0xFFF5A623);
            g.fill(cx + 1, cy + 1, cx + 5, cy + CARD_H - 1, ready ? aura : 0xFFC9BC9C);

            // Kanji medallion + name + rank stamp.
            String kanji = s.kanji();
            HxhGui.text(g, font, Component.literal(kanji),
                    cx + 10, cy + 11, ready ? ink : 0xFF9A8F78, 1.55F, false);
            HxhGui.text(g, font, s.displayName(),
                    cx + 34, cy + 6, ready ? 0xFF14120F : 0xFF8A7F68, 0.85F, false);
            HxhGui.textRight(g, font,
                    Component.translatable("gui.hxhmod.tree.rank", KuroroAbilities.rank(p, s), s.maxRank),
                    cx + cw - 6, cy + 7, 0xFF6B5F4B, 0.58F, false);

            // (cd + 19) / 20 rounds up to whole seconds: 21 ticks left shows 2, and 1 tick left shows
            // 1.
            Component sub = onMarker
                    ? Component.translatable("gui.hxhmod.book.on_marker")
                    : ready
                            ? Component.translatable("char_skill.hxhmod." + s.id + ".short")
                            : Component.translatable("gui.hxhmod.book.cooldown", (cd + 19) / 20);
            // Divides by the 0.58 draw scale so wrapping happens in unscaled font units. A
            // 272-wide card wraps at 232 / 0.58 = 400, and only the first two lines are drawn.
            List<FormattedCharSequence> lines = font.split(sub, Math.round((cw - 40) / 0.58F));
            for (int li = 0; li < Math.min(2, lines.size()); li++) {
                g.pose().pushMatrix();
                g.pose().translate(cx + 34, cy + 19 + li * 7);
                g.pose().scale(0.58F, 0.58F);
                g.text(font, lines.get(li), 0, 0, onMarker ? ink : (ready ? 0xFF6B5F4B : 0xFFC62828), false);
                g.pose().popMatrix();
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        var p = minecraft.player;
        if (event.button() == 0 && p != null) {
            long now = p.level().getGameTime();
            for (int i = 0; i < pages.size(); i++) {
                int cx = cardX(i), cy = cardY(i), cw = cardW;
                if (event.x() >= cx && event.x() < cx + cw && event.y() >= cy && event.y() < cy + CARD_H) {
                    // Readiness is recomputed from current data rather than taken from the last
                    // frame. The test matches the render check, since cooldownEnd <= now is the
                    // same as cd <= 0.
                    boolean ready = KuroroAbilities.get(p).cooldownEnd(pages.get(i).id) <= now
                            && !KuroroAbilities.get(p).marked().equals(pages.get(i).id);
                    if (ready) {
                        ClientPacketDistributor.sendToServer(new ModNetwork.SelectPage(pages.get(i).id));
                        onClose();
                        return true;
                    }
                }
            }
        }
        // Clicks with other buttons, clicks outside every card and clicks on cards that aren't
        // ready fall through to the default handling.
        return super.mouseClicked(event, doubleClick);
    }
}
