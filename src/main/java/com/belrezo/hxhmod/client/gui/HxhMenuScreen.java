package com.belrezo.hxhmod.client.gui;

import com.belrezo.hxhmod.client.ModKeys;
import com.belrezo.hxhmod.hunter.HunterManager;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;

/**
 * A tabbed menu screen: the page content with a strip of tab buttons at its foot;
 * the active tab is drawn in the accent colour. Switching tabs replaces this screen
 * with the one for the other tab (see {@link #create}).
 *
 * <p>The page is laid out in one fixed coordinate space — by default
 * {@link #CONTENT_W} × {@link #CONTENT_H} — and an aspect-preserving {@code scale}
 * (never above 1) fits it to the window, centred.
 */
public abstract class HxhMenuScreen extends Screen {

    /**
     * Declaration order is the left-to-right order of the tab strip, since navX places each tab by
     * its ordinal.
     */
    public enum Tab {
        SHEET("gui.hxhmod.tab.sheet"),
        QUESTS("gui.hxhmod.tab.quests"),
        PARTY("gui.hxhmod.tab.party"),
        ABILITIES("gui.hxhmod.tab.abilities");

        final String key;

        Tab(String key) {
            this.key = key;
        }
    }

    /** The fixed composition size — the quest-board plate. */
    public static final int CONTENT_W = 476;

    public static final int CONTENT_H = 224;

    private static final int NAV_H = 18;

    private static final int NAV_W = 108;

    private static final int NAV_GAP = 8;

    /** Content-to-screen scale factor, at most 1. */
    protected float scale = 1;

    /** Top-left of the scaled content on the real screen. */
    protected float originX;

    protected float originY;

    protected HxhMenuScreen(Component title) {
        super(title);
    }

    protected abstract Tab tab();

    /** The game keeps running while the menu is open. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Override for a page of another size. */
    protected int contentWidth() {
        return CONTENT_W;
    }

    protected int contentHeight() {
        return CONTENT_H;
    }

    /** The tab strip hangs just below the content — attached to the page. */
    private int navY() {
        // Drawn 7 units below the content, so the strip counts toward the height that init fits to
        // the window.
        return contentHeight() + 7;
    }

    private int totalH() {
        // Page plus gap plus strip plus 1, e.g. 224 + 7 + 18 + 1 = 250 by default.
        return navY() + NAV_H + 1;
    }

    /** Paint the page at content coordinates, already scaled and translated. */
    protected abstract void drawContent(GuiGraphicsExtractor graphics, Player player, double mx, double my);

    /** Paint at ABSOLUTE coordinates above everything (tooltips float in real pixels). */
    protected void drawAbsolute(GuiGraphicsExtractor graphics, Player player, int mouseX, int mouseY) {
    }

    /** A click inside the content area, in content coordinates. Return true if consumed. */
    protected boolean contentClicked(Player player, double mx, double my, MouseButtonEvent event) {
        return false;
    }

    @Override
    protected void init() {
        // Keeps a 6-unit side margin and a 4-unit top/bottom margin, and never magnifies. A
        // 400×300 window gives min(1, 388/476, 292/250) ≈ 0.815, so originX ≈ 6 and originY ≈ 48.
        scale = Math.min(1f, Math.min(
                (width - 12f) / contentWidth(),
                (height - 8f) / totalH()));
        originX = (width - contentWidth() * scale) / 2f;
        originY = (height - totalH() * scale) / 2f;
    }

    /** The mouse in content coordinates — the space every page draws in. */
    protected double localX(double mouseX) {
        // Inverse of the translate-then-scale in extractRenderState, so hit tests line up with
        // what was drawn.
        return (mouseX - originX) / scale;
    }

    protected double localY(double mouseY) {
        return (mouseY - originY) / scale;
    }

    /** A content-space coordinate on the real screen, rounded to whole pixels. */
    protected int absX(int local) {
        return Math.round(originX + local * scale);
    }

    protected int absY(int local) {
        return Math.round(originY + local * scale);
    }

    private static boolean isUnlocked(Tab t, Player player) {
        // Only ABILITIES can be locked; it opens once the player's Nen is awakened.
        return t != Tab.ABILITIES || HunterManager.get(player).nenAwakened();
    }

    private int navX(Tab t) {
        // Four 108-wide tabs with three 8-wide gaps make 456, centred in 476. Tabs start at x =
        // 10, 126, 242 and 358.
        int total = Tab.values().length * NAV_W + (Tab.values().length - 1) * NAV_GAP;
        return (contentWidth() - total) / 2 + t.ordinal() * (NAV_W + NAV_GAP);
    }

    private boolean overNav(Tab t, double mx, double my) {
        int x = navX(t);
        return mx >= x && mx < x + NAV_W && my >= navY() && my < navY() + NAV_H;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        Player player = minecraft.player;
        // With no player, nothing is drawn, not even the parent screen's widgets.
        if (player == null) {
            return;
        }
        double mx = localX(mouseX);
        double my = localY(mouseY);
        // Translate before scale, so a content point lands at origin + local × scale, the same
        // mapping absX/absY use.
        graphics.pose().pushMatrix();
        graphics.pose().translate(originX, originY);
        graphics.pose().scale(scale, scale);

        drawContent(graphics, player, mx, my);

        for (Tab t : Tab.values()) {
            boolean unlocked = isUnlocked(t, player);
            boolean selected = t == tab();
            int color = selected ? HxhGui.GREEN : HxhGui.ORANGE;
            Component label = unlocked
                    ? Component.translatable(t.key)
                    : Component.translatable("gui.hxhmod.tab.locked", Component.translatable(t.key));
            HxhButton.draw(graphics, navX(t), navY(), NAV_W, NAV_H, label, color,
                    unlocked, unlocked && !selected && overNav(t, mx, my));
            if (selected) {
                graphics.fill(navX(t) + 6, navY() + NAV_H - 3, navX(t) + NAV_W - 6, navY() + NAV_H - 2,
                        HxhGui.lighten(HxhGui.GREEN, 0.6f));
            }
        }
        // Popped before drawAbsolute, which draws in real pixels.
        graphics.pose().popMatrix();
        drawAbsolute(graphics, player, mouseX, mouseY);
        super.extractRenderState(graphics, mouseX, mouseY, a);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        Player player = minecraft.player;
        // Only the left button is handled here; other buttons go straight to the parent.
        if (player == null || event.button() != 0) {
            return super.mouseClicked(event, doubleClick);
        }
        double mx = localX(event.x());
        double my = localY(event.y());
        for (Tab t : Tab.values()) {
            // Tab buttons take priority over page content. A click on the current or a locked tab
            // falls through to contentClicked.
            if (overNav(t, mx, my) && t != tab() && isUnlocked(t, player)) {
                click();
                // A new screen instance is built, so per-screen state such as a list's scroll
                // position starts afresh.
                minecraft.gui.setScreen(create(t));
                return true;
            }
        }
        if (contentClicked(player, mx, my, event)) {
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    protected void click() {
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
    }

    /** The screen for a tab. */
    public static Screen create(Tab t) {
        return switch (t) {
            case SHEET -> new HunterLicenseScreen();
            case QUESTS -> new QuestScreen();
            case PARTY -> new PartyScreen();
            case ABILITIES -> new AbilitiesScreen();
        };
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The key that opens the menu also closes it from any tab.
        if (ModKeys.OPEN_LICENSE.matches(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }
}
