/*
 * Shows the character roster as a scrollable grid of cards, three per row with two rows visible,
 * and sends the chosen character's id to the server. scrollRow decides which slice of the list
 * firstVisible and lastVisible cover. cardX and cardY place cards relative to that slice, so
 * rendering and click hit tests share the same positions. Clicking a card stores it in selected
 * and enables the confirm button; confirm sends ChooseCharacter and replaces this screen with
 * HunterLicenseScreen. The bottom strip shows a hint until a card is picked, then that character's
 * description.
 */
package com.belrezo.hxhmod.client.gui;

import com.belrezo.hxhmod.hunter.HunterCharacter;
import com.belrezo.hxhmod.hunter.HunterCharacters;
import com.belrezo.hxhmod.hunter.HunterStat;
import com.belrezo.hxhmod.network.ModNetwork;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * Character select screen: the roster as selectable cards, each with its nen type, stat
 * multipliers and a description. Choosing takes a click on a card and then confirm.
 */
public class CharacterSelectScreen extends Screen {

    private static final int W = 320;
    private static final int H = 200;
    private static final int CARD_W = 96;
    private static final int CARD_H = 62;
    private static final int COLS = 3;
    private static final int GAP = 6;
    private static final int GRID_X = 8;
    private static final int GRID_Y = 38;
    private static final int VISIBLE_ROWS = 2;

    /**
     * Roster snapshot taken at construction; list index i identifies a card for drawing, hit
     * testing and selection alike.
     */
    private final List<HunterCharacter> characters = List.copyOf(HunterCharacters.all());
    private int left;
    private int top;
    /**
     * Null until a card is clicked; confirm stays inactive while it is null.
     */
    private @Nullable HunterCharacter selected;
    private HxhButton confirm;
    private int scrollRow;

    public CharacterSelectScreen() {
        super(Component.translatable("gui.hxhmod.select.title"));
    }

    @Override
    protected void init() {
        this.left = (this.width - W) / 2;
        this.top = (this.height - H) / 2;
        int bx = this.left + W - 104;
        int by = this.top + H - 25;
        this.confirm = this.addRenderableWidget(new HxhButton(bx, by, 94, 18,
                Component.translatable("gui.hxhmod.select.confirm"), 0xFF43A047, b -> {
            // Guard for the case where the button fires with nothing chosen.
            if (this.selected == null) return;
            ClientPacketDistributor.sendToServer(new ModNetwork.ChooseCharacter(this.selected.id()));
            this.minecraft.gui.setScreen(new HunterLicenseScreen());
        }));
        // Each init creates a new button, so its active flag is set again from the current
        // selection.
        this.confirm.active = this.selected != null;
    }

    /** Number of card rows needed for the whole roster. */
    private int totalRows() {
        // Ceiling division: for example, 7 characters give (7 + 2) / 3 = 3 rows.
        return (this.characters.size() + COLS - 1) / COLS;
    }

    private int firstVisible() {
        return this.scrollRow * COLS;
    }

    private int lastVisible() {
        // Capped at the list size so a partial last row stops early; with 7 characters and
        // scrollRow 1 the slice is 3 to 7.
        return Math.min(this.characters.size(), this.firstVisible() + VISIBLE_ROWS * COLS);
    }

    private int cardX(int i) {
        // Position within the visible slice: column = offset % 3 with a pitch of 102 px; cardY
        // uses row = offset / 3 with a pitch of 68 px.
        return this.left + GRID_X + (i - this.firstVisible()) % COLS * (CARD_W + GAP);
    }

    private int cardY(int i) {
        return this.top + GRID_Y + (i - this.firstVisible()) / COLS * (CARD_H + 6);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        int max = Math.max(0, this.totalRows() - VISIBLE_ROWS);
        // One row per wheel event whatever the delta; positive sy scrolls up by lowering
        // scrollRow. With 3 rows the range is 0 to 1. Always returns true, so the scroll is
        // consumed wherever the pointer is.
        this.scrollRow = Math.clamp(this.scrollRow - (int) Math.signum(sy), 0, max);
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only cards in the visible slice can be hit.
        for (int i = this.firstVisible(); i < this.lastVisible(); i++) {
            int cx = this.cardX(i);
            int cy = this.cardY(i);
            if (event.x() >= cx && event.x() < cx + CARD_W && event.y() >= cy && event.y() < cy + CARD_H) {
                this.selected = this.characters.get(i);
                this.confirm.active = true;
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(this.left - 3, this.top - 3, this.left + W + 3, this.top + H + 3, 0xFF14120F);
        g.fill(this.left, this.top, this.left + W, this.top + H, 0xFFF2E8D0);
        int bannerH = 28;
        g.fill(this.left, this.top, this.left + W, this.top + bannerH, 0xFF2E7D32);
        // Dotted pattern across the title banner.
        for (int x = 2; x < W; x += 6) for (int y = 2; y < bannerH; y += 6) {
            g.fill(this.left + x + (y / 6) % 2 * 3, this.top + y,
                    this.left + x + 1 + (y / 6) % 2 * 3, this.top + y + 1, 0xFF1E5E24);
        }
        g.fill(this.left, this.top + bannerH, this.left + W, this.top + bannerH + 2, 0xFF14120F);
        HxhGui.text(g, this.font, this.title, this.left + 12, this.top + 9, 0xFFFFFFFF, 1.4F, true);

        for (int i = this.firstVisible(); i < this.lastVisible(); i++) {
            this.drawCard(g, this.characters.get(i), this.cardX(i), this.cardY(i), mouseX, mouseY);
        }
        int rows = this.totalRows();
        if (rows > VISIBLE_ROWS) {
            int sbX = this.left + W - 7, sbY = this.top + GRID_Y, sbH = VISIBLE_ROWS * (CARD_H + 6) - 6;
            g.fill(sbX, sbY, sbX + 3, sbY + sbH, 0x33000000);
            // Track height is 2 * 68 - 6 = 130. The thumb is scaled by visible/total rows with a
            // 10 px minimum (4 rows give 65 px). rows > VISIBLE_ROWS keeps the divisor below
            // nonzero.
            int thumbH = Math.max(10, sbH * VISIBLE_ROWS / rows);
            int thumbY = sbY + (sbH - thumbH) * this.scrollRow / (rows - VISIBLE_ROWS);
            g.fill(sbX, thumbY, sbX + 3, thumbY + thumbH, 0xFF14120F);
        }

        int bannerY = this.top + H - 30;
        g.fill(this.left, bannerY, this.left + W, bannerY + 1, 0xFF14120F);
        Component desc = this.selected == null
                ? Component.translatable("gui.hxhmod.select.hint") : this.selected.description();
        // Hint or description at 3/4 scale, wrapped to the space left of the confirm button.
        g.pose().pushMatrix();
        g.pose().translate(this.left + 10, this.top + H - 25);
        g.pose().scale(0.75F, 0.75F);
        // The wrap width is divided by the 0.75 scale so the scaled text spans W - 124 = 196
        // screen pixels (261 unscaled).
        g.textWithWordWrap(this.font, desc, 0, 0, Math.round((W - 124) / 0.75F), 0xFF6B5F4B, false);
        g.pose().popMatrix();

        // Widgets are drawn last, so the confirm button appears over the panel.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    private void drawCard(GuiGraphicsExtractor g, HunterCharacter c, int x, int y, int mouseX, int mouseY) {
        boolean hover = mouseX >= x && mouseX < x + CARD_W && mouseY >= y && mouseY < y + CARD_H;
        boolean isSelected = c == this.selected;
        int nen = c.nenType().color();
        int border = isSelected ? HxhGui.darken(nen, 0.2F) : 0xFF14120F;
        // The selected card gets a 2 px border tinted from its nen colour, others 1 px dark.
        int t = isSelected ? 2 : 1;
        g.fill(x - t, y - t, x + CARD_W + t, y + CARD_H + t, border);
        g.fill(x, y, x + CARD_W, y + CARD_H, isSelected ? HxhGui.lighten(nen, 0.82F) : hover ? 0xFFF8F1DF : 0xFFE3D3AE);
        g.fill(x, y, x + CARD_W, y + 3, nen);

        // nen type icon
        HxhGui.nenCircle(g, c.nenType(), x + 4, y + 7, 22);

        // name + nen type
        g.text(this.font, c.displayName(), x + 30, y + 9, 0xFF14120F, false);
        HxhGui.text(g, this.font, c.nenType().displayName(), x + 30, y + 20,
                HxhGui.darken(nen, 0.3F), 0.7F, false);

        // one column per stat: multiplier value and bar, tinted by whether it raises or lowers the stat
        int colW = 18;
        for (HunterStat s : HunterStat.values()) {
            int cx = x + 4 + s.ordinal() * colW;
            float m = c.multiplier(s);
            HxhGui.text(g, this.font, s.shortName(), cx, y + 35, 0xFF6B5F4B, 0.6F, false);
            // A ±0.001 band around 1 treats float noise as neutral: green above it, red below.
            int valColor = m > 1.001F ? 0xFF2E7D32 : m < 0.999F ? 0xFFC62828 : 0xFF14120F;
            HxhGui.text(g, this.font, Component.literal(String.format(Locale.ROOT, "%.1f", m)),
                    cx, y + 43, valColor, 0.7F, false);
            // Maps multipliers 0.6 to 1.5 onto 0 to 14 px, with a floor of 5%: m = 1.0 gives
            // round(14 * 0.444) = 6, m = 0.5 gives 1, and m ≥ 1.5 gives 14.
            int barW = Math.round(14 * Math.clamp((m - 0.6F) / 0.9F, 0.05F, 1.0F));
            g.fill(cx, y + 52, cx + 14, y + 55, 0x33000000);
            g.fill(cx, y + 52, cx + barW, y + 55, s.color());
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
