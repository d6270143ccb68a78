/*
 * Draws the hunter sheet as a card of stat rows, a nen readout and a progress footer, with a
 * status panel to its right and the player model over that panel. Clicking a row's plus button
 * sends a SpendPoints packet to the server with the stat's ordinal and an amount, and the screen
 * only sends: the shown values change when HunterManager's data does. Drawing and click handling
 * share plusY and overPlus, so the drawn buttons and their hit boxes keep the same layout. Card
 * and panel coordinates are content-local; only drawAbsolute converts to screen coordinates with
 * absX and absY.
 */
package com.belrezo.hxhmod.client.gui;

import com.belrezo.hxhmod.combat.Defense;
import com.belrezo.hxhmod.energy.AuraManager;
import com.belrezo.hxhmod.energy.EnergyPool;
import com.belrezo.hxhmod.energy.StaminaManager;
import com.belrezo.hxhmod.hunter.HunterCharacter;
import com.belrezo.hxhmod.hunter.HunterData;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.hunter.HunterStat;
import com.belrezo.hxhmod.network.ModNetwork;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The Hunter sheet — the Hunter License card. Three blocks on one card: the stat allocator with its
 * live effects (left), the nen readout (right) and progress (bottom), with a status panel beside it.
 */
public class HunterLicenseScreen extends HxhMenuScreen {

    private static final int CARD_W = 390;
    private static final int CARD_H = 224;
    /**
     * The panel starts after the 390-wide card plus a 6-pixel gutter, and 396 + 150 = 546 is the
     * width contentWidth reports.
     */
    private static final int PANEL_X = 396;
    private static final int PANEL_W = 150;

    /* The allocator, in card-local units. One row per stat. */
    private static final int ROW_Y = 56;
    /**
     * With the five stats the rows start at 56, 79, 102, 125 and 148; the last one ends near 171,
     * above the footer at FOOT_Y.
     */
    private static final int ROW_STEP = 23;
    /**
     * The plus buttons occupy x 253 to 267 in every row.
     */
    private static final int PLUS_X = 253;
    private static final int PLUS_SIZE = 14;

    /** Top of the footer band. */
    private static final int FOOT_Y = 178;

    public HunterLicenseScreen() {
        super(Component.translatable("gui.hxhmod.license.title"));
    }

    @Override
    protected Tab tab() {
        return Tab.SHEET;
    }

    /**
     * 540 + 6 = 546, which equals PANEL_X + PANEL_W, so the panel's right edge is the content's
     * right edge.
     */
    @Override
    protected int contentWidth() {
        /* Card plus a small gutter plus the status panel. */
        return 540 + 6;
    }

    /**
     * Inset 3 from the row top, so the 14-pixel button sits inside the row; DEXTERITY (ordinal 1)
     * gives 56 + 23 + 3 = 82.
     */
    private int plusY(HunterStat stat) {
        return ROW_Y + stat.ordinal() * ROW_STEP + 3;
    }

    /**
     * Half-open box: x 253 counts as inside, x 267 does not. HxhButton.draw shifts the button one
     * pixel on hover, but this box does not move.
     */
    private boolean overPlus(HunterStat stat, double lx, double ly) {
        int y = plusY(stat);
        return lx >= PLUS_X && lx < PLUS_X + PLUS_SIZE && ly >= y && ly < y + PLUS_SIZE;
    }

    @Override
    protected boolean contentClicked(Player player, double lx, double ly, MouseButtonEvent click) {
        HunterData data = HunterManager.get(player);
        // Returning false with no points lets the click go elsewhere; drawCard greys the buttons
        // out under the same condition.
        if (data.points() <= 0) return false;
        for (HunterStat stat : HunterStat.values()) {
            if (overPlus(stat, lx, ly)) {
                // Shift asks for 5 points at once; the requested amount is sent as is.
                int amount = click.hasShiftDown() ? 5 : 1;
                ClientPacketDistributor.sendToServer(new ModNetwork.SpendPoints(stat.ordinal(), amount));
                click();
                // True consumes the click, so only the first matching button fires.
                return true;
            }
        }
        return false;
    }

    @Override
    protected void drawContent(GuiGraphicsExtractor g, Player player, double mx, double my) {
        // The data is read once per frame and passed to both blocks, so card and panel show the
        // same snapshot.
        HunterData d = HunterManager.get(player);
        drawCard(g, player, d, mx, my);
        drawStatusPanel(g, player, d);
    }

    /**
     * The player doll, drawn in screen coordinates over the top of the status panel; it follows the
     * mouse.
     */
    @Override
    protected void drawAbsolute(GuiGraphicsExtractor g, Player player, int mouseX, int mouseY) {
        // The model's box runs from 12 pixels inside each panel edge and from y 34 to 120, between
        // the panel heading and the first status row at 127; its size scales with the screen
        // scale.
        InventoryScreen.extractEntityInInventoryFollowsMouse(
                g,
                absX(PANEL_X + 12),
                absY(34),
                absX(PANEL_X + PANEL_W - 12),
                absY(120),
                Math.round(38 * scale),
                0.0625f,
                mouseX,
                mouseY,
                player);
    }

    /* ------------------------------------------------------------------
     *  The card itself.
     * ------------------------------------------------------------------ */

    private void drawCard(GuiGraphicsExtractor g, Player player, HunterData d, double mx, double my) {
        // Null before a character is chosen; the class multiplier and the nen block both check for
        // it.
        HunterCharacter c = d.characterOrNull();

        // The card texture's source is 780 by 448, twice the on-screen card.
        HxhGui.blit2x(g, HxhGui.LICENSE_CARD, 0, 0, CARD_W, CARD_H);

        /* Header: the license title and the player's name once licensed, otherwise just the name. */
        if (d.hunterLicense()) {
            HxhGui.text(g, font, title, 14, 11, HxhGui.WHITE, 1.5f, true);
            HxhGui.textRight(g, font, player.getName(), CARD_W - 14, 14, HxhGui.WHITE, 1.0f, true);
        } else {
            HxhGui.text(g, font, player.getName(), 14, 12, HxhGui.WHITE, 1.3f, true);
        }

        /* ---- Attributes ---- */
        HxhGui.text(g, font, Component.translatable("gui.hxhmod.license.attributes"), 14, ROW_Y - 14, HxhGui.INK, 0.85f, false);
        int pointsColor = d.points() > 0 ? 0xFFB26A00 : HxhGui.MUTED;
        // Right-aligned at 268, one pixel past the plus buttons, so the count lines up with their
        // column.
        HxhGui.textRight(
                g,
                font,
                Component.translatable("gui.hxhmod.license.points", d.points()),
                PLUS_X + PLUS_SIZE + 1,
                ROW_Y - 14,
                pointsColor,
                0.85f,
                false);
        // Same test as contentClicked's guard, so a disabled button and an ignored click always
        // agree.
        boolean canSpend = d.points() > 0;

        for (HunterStat stat : HunterStat.values()) {
            // Row top; plusY adds 3 to this same value.
            int y = ROW_Y + stat.ordinal() * ROW_STEP;

            /* Row bar in the stat's own color, then the stat. */
            g.fill(14, y + 1, 17, y + 20, stat.color());
            g.text(font, stat.displayName(), 21, y + 2, HxhGui.INK, false);
            /* What this stat currently gives. */
            HxhGui.text(g, font, effectText(stat, d), 21, y + 12, HxhGui.MUTED, 0.62f, false);

            /* The value, with the level bonus boxed beside it. */
            Component value = Component.literal(String.valueOf(d.stat(stat)));
            // The value's right edge is fixed at 230, so its digits grow leftwards and the bonus
            // box is placed relative to the measured width.
            HxhGui.textRight(g, font, value, 230, y + 4, HxhGui.INK, 1.25f, false);
            if (d.levelBonus() > 0f) {
                Component bonus = Component.translatable("gui.hxhmod.license.level_bonus", fmt(d.levelBonus()));
                /* Boxed, so it does not read as part of the value next to it. */
                int right = 230 - Math.round(font.width(value) * 1.25f) - 5;
                // Width of the bonus text at scale 0.55, plus 4 for 2 pixels of padding on each
                // side; the text is right-aligned 2 pixels inside the box.
                int w = Math.round(font.width(bonus) * 0.55f) + 4;
                g.fill(right - w, y + 4, right, y + 11, 0xFFE3F0D8);
                HxhGui.textRight(g, font, bonus, right - 2, y + 5, HxhGui.GREEN, 0.55f, false);
            }

            /* Class multiplier. Green when amplified, red when reduced, muted at 1. */
            if (c != null) {
                float m = c.multiplier(stat);
                // The 0.001 margins keep float rounding from colouring a multiplier of 1; 1.2 is
                // green and 0.8 is red.
                int mc = m > 1.001f ? HxhGui.GREEN : m < 0.999f ? 0xFFC62828 : HxhGui.MUTED;
                // Locale.ROOT keeps the decimal point a dot in every client locale.
                HxhGui.text(g, font, Component.literal(String.format(Locale.ROOT, "x%.1f", m)), 233, y + 7, mc, 0.7f, false);
            }

            /* The plus button, disabled while there are no points to spend. */
            HxhButton.draw(
                    g,
                    PLUS_X,
                    plusY(stat),
                    PLUS_SIZE,
                    PLUS_SIZE,
                    Component.literal("+"),
                    HxhGui.GREEN_LIGHT,
                    canSpend,
                    canSpend && overPlus(stat, mx, my));

            /* Dotted leader between rows. */
            if (stat.ordinal() < HunterStat.values().length - 1) {
                // One-pixel dots every 3 pixels from x 14 to just past the plus column (270),
                // drawn one pixel above the next row's top.
                for (int dx = 14; dx < PLUS_X + PLUS_SIZE + 3; dx += 3) {
                    g.fill(dx, y + ROW_STEP - 2, dx + 1, y + ROW_STEP - 1, 0x55000000);
                }
            }
        }

        /* ---- Nen ---- */
        int cx = 333;
        // cx is the hexagon's centre, 285 + 96 / 2; the descriptions wrap to 98 pixels around it.
        int textW = 98;
        if (c != null) {
            // A non-null type draws the dim sheet with only that type's circle copied in lit.
            HxhGui.nenHexagon(g, 285, 40, c.nenType());
            HxhGui.textCentered(g, font, c.displayName(), cx, 139, HxhGui.INK, 1.0f, false);
            HxhGui.textCentered(
                    g, font, c.nenType().displayName(), cx, 150, HxhGui.darken(c.nenType().color(), 0.25f), 0.85f, false);
            HxhGui.wrappedCentered(g, font, c.nenType().description(), cx, 160, textW, HxhGui.MUTED, 0.62f);
        } else if (d.nenAwakened()) {
            // Awakened but without a character: the whole lit hexagon, with no type chosen.
            HxhGui.blit2x(g, HxhGui.NEN_HEX, 285, 40, HxhGui.HEX_SIZE, HxhGui.HEX_SIZE);
            HxhGui.textCentered(g, font, Component.translatable("gui.hxhmod.nen.awakened"), cx, 141, 0xFF1565C0, 0.9f, false);
            HxhGui.wrappedCentered(g, font, Component.translatable("gui.hxhmod.nen.awakened.hint"), cx, 153, textW, HxhGui.MUTED, 0.62f);
        } else {
            HxhGui.blit2x(g, HxhGui.NEN_HEX_DIM, 285, 40, HxhGui.HEX_SIZE, HxhGui.HEX_SIZE);
            HxhGui.textCentered(g, font, Component.translatable("gui.hxhmod.nen.dormant"), cx, 141, HxhGui.MUTED, 0.9f, false);
            HxhGui.wrappedCentered(g, font, Component.translatable("gui.hxhmod.nen.dormant.hint"), cx, 153, textW, HxhGui.MUTED, 0.62f);
        }

        /* ---- Footer: level, XP, stamina, aura ---- */
        int footMid = FOOT_Y + 22;
        // footMid is 200, so the level text starts at 192 and the XP bar and text sit beside it.
        HxhGui.text(g, font, Component.translatable("gui.hxhmod.license.level", d.level()), 16, footMid - 8, HxhGui.INK, 1.4f, false);
        int needed = HunterManager.xpToNextLevel(d.level());
        // The cast makes this float division, so partial progress gives a partial bar; bar clamps
        // the fraction to 0..1.
        HxhGui.bar(g, 72, footMid - 6, 194, 6, (float) d.xp() / needed, HxhGui.ORANGE);
        HxhGui.text(
                g,
                font,
                Component.translatable("gui.hxhmod.license.xp", d.xp(), needed),
                72,
                footMid + 3,
                HxhGui.MUTED,
                0.65f,
                false);

        // Stamina is always enabled; the two energy rows sit at y 186 and 202.
        energyRow(g, Component.translatable("gui.hxhmod.license.stamina"), StaminaManager.get(player), HxhGui.STAMINA, footMid - 14, true);
        /* Aura reads as dormant until nen is awakened. */
        energyRow(g, Component.translatable("gui.hxhmod.license.aura"), AuraManager.get(player), HxhGui.AURA, footMid + 2, d.nenAwakened());
    }

    /**
     * The label and bar start at x 286 and the value is right-aligned at 376, so the 90-pixel bar
     * spans the same width as the text above it.
     */
    private void energyRow(GuiGraphicsExtractor g, Component label, EnergyPool pool, int color, int y, boolean enabled) {
        HxhGui.text(g, font, label, 286, y, HxhGui.INK, 0.6f, false);
        Component value = enabled
                ? Component.literal(Math.round(pool.current()) + " / " + pool.max())
                : Component.translatable("gui.hxhmod.nen.dormant.short");
        HxhGui.textRight(g, font, value, CARD_W - 14, y, enabled ? HxhGui.INK : HxhGui.MUTED, 0.6f, false);
        // A disabled pool draws an empty track whatever the pool holds.
        HxhGui.bar(g, 286, y + 6, 90, 4, enabled ? pool.fraction() : 0f, color);
    }

    /* ------------------------------------------------------------------
     *  The status panel.
     * ------------------------------------------------------------------ */

    private void drawStatusPanel(GuiGraphicsExtractor g, Player player, HunterData d) {
        int x = PANEL_X;
        // The panel texture is as tall as the card, so the two line up top and bottom.
        HxhGui.blit2x(g, HxhGui.STATUS_PANEL, x, 0, PANEL_W, CARD_H);

        HxhGui.text(g, font, Component.translatable("gui.hxhmod.status.title"), x + 12, 8, HxhGui.WHITE, 1.2f, true);
        HxhGui.textRight(
                g, font,
                Component.translatable("gui.hxhmod.license.level", d.level()),
                x + PANEL_W - 12, 9, HxhGui.WHITE, 0.9f, true);

        EnergyPool stamina = StaminaManager.get(player);
        EnergyPool aura = AuraManager.get(player);

        /* Read back off the attributes, so the panel shows what combat actually uses. */
        double damage = attr(player, Attributes.ATTACK_DAMAGE, HunterManager.MOD_STR_DAMAGE, HunterManager.damageBonus(d), false);
        double attackSpeed = attr(player, Attributes.ATTACK_SPEED, HunterManager.MOD_DEX_ATTACK_SPEED, HunterManager.attackSpeedBonus(d), true);
        AttributeInstance speedInstance = player.getAttribute(Attributes.MOVEMENT_SPEED);
        double speed = attr(player, Attributes.MOVEMENT_SPEED, HunterManager.MOD_DEX_SPEED, HunterManager.speedBonus(d), true);
        // Speed as a percentage of base, so 100% means unchanged; base 0.1 and value 0.12 show
        // 120%. A missing attribute or a zero base shows 100 instead of dividing by zero.
        double speedPct = speedInstance == null || speedInstance.getBaseValue() == 0 ? 100 : speed / speedInstance.getBaseValue() * 100;
        double armor = player.getArmorValue(); // whole armor points, as Defense reads them
        // Toughness is added to armor for the defense row, and the reduction percent is computed
        // from that same sum.
        double toughness = player.getAttributeValue(Attributes.ARMOR_TOUGHNESS);

        /* [label key, value]; a null value reads as dormant. */
        String[][] rows = {
            {"gui.hxhmod.status.health", fmt(player.getHealth()) + " / " + fmt(player.getMaxHealth())},
            {"gui.hxhmod.status.damage", fmt(damage)},
            {
                "gui.hxhmod.status.defense",
                fmt(armor + toughness + armorFallback(player, d)) + " · -"
                        + fmt(Defense.reduction(armor + toughness + armorFallback(player, d)) * 100.0) + "%"
            },
            {"gui.hxhmod.status.flee", fmt(HunterManager.flee(d) * 100.0) + "%"},
            {"gui.hxhmod.status.attack_speed", fmt(attackSpeed) + "/s"},
            {"gui.hxhmod.status.speed", Math.round(speedPct) + "%"},
            {"gui.hxhmod.status.stamina", Math.round(stamina.current()) + " / " + stamina.max()},
            /* Aura rows read as dormant until nen is awakened. */
            {"gui.hxhmod.status.aura", d.nenAwakened() ? Math.round(aura.current()) + " / " + aura.max() : null},
            {"gui.hxhmod.status.aura_cost", d.nenAwakened() ? "-" + fmt(HunterManager.auraCostReduction(d) * 100.0) + "%" : null},
        };
        // One tab colour per row, in row order; the array must stay as long as rows, or the loop
        // indexes past its end.
        int[] colors = {
            0xFFC62828, 0xFFC62828, 0xFF6D4C41, 0xFF00ACC1, 0xFF00897B, 0xFF00897B,
            0xFFB26A00, 0xFF1565C0, 0xFF283593
        };

        // Nine rows 10 pixels apart run from y 127 to 207, inside the 224-pixel panel.
        int y = 127;
        for (int i = 0; i < rows.length; i++) {
            /* The little colored tab before the label. */
            g.fill(x + 12, y + 1, x + 12 + 2, y + 7, colors[i]);
            HxhGui.text(g, font, Component.translatable(rows[i][0]), x + 17, y, HxhGui.INK, 0.72f, false);
            // A null value shows the short dormant text in the muted colour instead of a number.
            Component value = rows[i][1] == null ? Component.translatable("gui.hxhmod.nen.dormant.short") : Component.literal(rows[i][1]);
            HxhGui.textRight(g, font, value, x + PANEL_W - 12, y, rows[i][1] == null ? HxhGui.MUTED : HxhGui.INK, 0.72f, false);
            // Leaders go only between rows, never under the last one.
            if (i < rows.length - 1) {
                for (int dx = x + 12; dx < x + PANEL_W - 12; dx += 3) {
                    g.fill(dx, y + 8, dx + 1, y + 9, 0x40000000);
                }
            }
            y += 10;
        }
    }

    /** The constitution armor bonus, counted only while its modifier is not yet on the attribute. */
    private static double armorFallback(Player player, HunterData d) {
        AttributeInstance inst = player.getAttribute(Attributes.ARMOR);
        // If the attribute already carries the constitution modifier, getArmorValue already
        // includes it, so adding the bonus again would count it twice.
        if (inst == null || inst.hasModifier(HunterManager.MOD_CON_ARMOR)) return 0d;
        return HunterManager.armorBonus(d);
    }

    /** An attribute value including the hunter bonus, even before its modifier has been applied. */
    private static double attr(Player player, Holder<Attribute> attribute, Identifier modifier, double bonus, boolean multipliesBase) {
        AttributeInstance inst = player.getAttribute(attribute);
        // A player without the attribute reads 0.
        if (inst == null) return 0d;
        double value = inst.getValue();
        /* If the attribute already carries the hunter modifier the bonus is baked in; only add it
         * when it is not. */
        if (!inst.hasModifier(modifier) && bonus != 0d) {
            // Multiplying example: base 4 with bonus 0.1 adds 0.4, giving 4.4; additive bonuses
            // are added unchanged.
            value += multipliesBase ? inst.getBaseValue() * bonus : bonus;
        }
        return value;
    }

    private static Component effectText(HunterStat stat, HunterData d) {
        // Effective stat value; several effects below are derived directly from it, for example
        // DEXTERITY 7.4 gives round(14.8) = 15.
        float eff = d.effective(stat);
        // The switch has no default, so the compiler requires a case for each HunterStat constant;
        // adding a stat needs a case here.
        return switch (stat) {
            case STRENGTH ->
                Component.translatable("gui.hxhmod.effect.strength", fmt(HunterManager.damageBonus(d)));
            case DEXTERITY ->
                Component.translatable(
                        "gui.hxhmod.effect.dexterity",
                        fmt(HunterManager.speedBonus(d) * 100.0),
                        fmt(HunterManager.attackSpeedBonus(d) * 100.0),
                        fmt(HunterManager.flee(d) * 100.0),
                        fmt(Math.round(eff * 2.0)));
            case CONSTITUTION ->
                Component.translatable(
                        "gui.hxhmod.effect.constitution",
                        fmt(HunterManager.healthBonus(d)),
                        fmt(HunterManager.armorBonus(d)),
                        fmt(Math.round(eff * 3.0)));
            case INTELLIGENCE ->
                Component.translatable("gui.hxhmod.effect.intelligence", fmt(HunterManager.auraCostReduction(d) * 100.0));
            case SPIRIT ->
                Component.translatable("gui.hxhmod.effect.spirit", fmt(eff * 5.0), fmt(Math.round(eff * 1.0)));
        };
    }

    private static String fmt(double v) {
        // Values within 0.05 of a whole number print as integers: 3.02 gives "3" and 3.26 gives
        // "3.3". Locale.ROOT keeps the decimal point a dot.
        return Math.abs(v - Math.round(v)) < 0.05 ? String.valueOf(Math.round(v)) : String.format(Locale.ROOT, "%.1f", v);
    }
}
