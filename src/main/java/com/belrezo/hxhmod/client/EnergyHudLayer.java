package com.belrezo.hxhmod.client;

import com.belrezo.hxhmod.client.gui.HxhGui;
import com.belrezo.hxhmod.energy.EnergyPool;

import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.gui.GuiLayer;

/**
 * Barra de energia do HUD, à esquerda ou à direita da hotbar. Cada barra tem
 * ícone + moldura + número.
 */
public class EnergyHudLayer implements GuiLayer {

    public enum Side { LEFT, RIGHT }

    private static final int FRAME_W = 85, FRAME_H = 11; // moldura, em "pixéis da fonte"
    private static final int INNER_W = 81, INNER_H = 7;  // área útil (recuo de 2 px)
    private static final int ICON = 13;                  // quadrado do ícone, antes da moldura
    private static final int GAP = 3;                    // respiro entre uma barra e a próxima

    private static final int COLOR_TEXT = 0xFFF5F0E1;

    private final Side side;
    private final Function<LocalPlayer, EnergyPool> source;
    private final Predicate<LocalPlayer> visible;
    private final Identifier icon;
    private final int fill, lowFill;

    public EnergyHudLayer(Side side, Function<LocalPlayer, EnergyPool> source,
            Predicate<LocalPlayer> visible, Identifier icon, int fill, int lowFill) {
        this.side = side;
        this.source = source;
        this.visible = visible;
        this.icon = icon;
        this.fill = fill;
        this.lowFill = lowFill;
    }

    @Override
    public void render(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        Hud gui = mc.gui.hud;
        // Returning here also skips the height reservation at the end, so a hidden bar leaves no
        // gap.
        if (player == null || gui.isHidden() || player.isSpectator() || !visible.test(player)) return;

        EnergyPool pool = source.apply(player);

        // Empilha barra por barra de baixo para cima junto da hotbar (e da barra de XP,
        // do ar e demais HUDs que já registraram altura): leftHeight sobe a cada uma.
        int stack = (side == Side.LEFT) ? gui.leftHeight : gui.rightHeight;
        // Posição base (sem empilhar): LEFT com barra+ícone à esquerda da hotbar; RIGHT
        // recua a largura total pra barra+ícone não cobrirem a hotbar.
        int innerX = (side == Side.LEFT)
                ? g.guiWidth() / 2 - 91
                : g.guiWidth() / 2 + 91 - INNER_W;
        // The hotbar is 182 wide, so ±91 are its edges; at guiWidth 400 innerX is 109 on the LEFT
        // and 210 on the RIGHT, with the frame starting 2 px further left.
        int frameX = innerX - 2;
        // Bottom-aligned: continua o stack visual do Minecraft para ícone/fonte não
        // invadirem outra faixa quando ele já termina abaixo da altura efetiva do HUD.
        int baseY = g.guiHeight() - stack + 9;
        // With guiHeight 240 and stack 39, baseY is 210, frameY 196 and innerY 198.
        int frameY = baseY - FRAME_H - GAP;
        int innerY = frameY + 2;

        // Moldura cinza recuada.
        HxhGui.blit2x(g, HxhGui.HUD_BAR_FRAME, frameX, frameY, FRAME_W, FRAME_H);

        // Preenchimento proporcional, cresça pra dentro (uma borda fixa na moldura).
        float f = pool.fraction();
        // Rounded width: fraction 0.5 gives 41 of 81 px; an empty pool gives 0 and draws no fill.
        int fillW = Math.round(INNER_W * f);
        if (fillW > 0) {
            // Below 20% the low colour replaces the normal one; on the RIGHT bar a food level of 6
            // or less overrides both, except in creative.
            int color = (f < 0.2f) ? lowFill : fill;
            // Estamina penalizada com a saciedade baixa -> cor apagada.
            if (side == Side.RIGHT && !player.isCreative()
                    && player.getFoodData().getFoodLevel() <= 6) color = 0xFF8D7A62;
            // LEFT preenche da esquerda pra direita; RIGHT da direita pra esquerda.
            int fx0 = (side == Side.RIGHT) ? innerX + INNER_W - fillW : innerX;
            g.fill(fx0, innerY, fx0 + fillW, innerY + INNER_H, color);
            // Top 2 px lightened and bottom 1 px darkened, over the same width as the fill.
            g.fill(fx0, innerY, fx0 + fillW, innerY + 2, HxhGui.lighten(color, 0.45f));
            g.fill(fx0, innerY + INNER_H - 1, fx0 + fillW, innerY + INNER_H, HxhGui.darken(color, 0.3f));
        }
        // Divisórias de leitura.
        for (int i = 1; i < 4; i++) {
            // With INNER_W 81 the ticks fall at +20, +40 and +60, drawn even when the bar is
            // empty.
            int tx = innerX + (INNER_W * i) / 4;
            g.fill(tx, innerY + 1, tx + 1, innerY + INNER_H - 1, 0x55000000);
        }

        // Ícone quadrado na ponta externa, pixel art, com respiro da moldura.
        int iconX = (side == Side.LEFT) ? frameX - ICON - 1 : frameX + FRAME_W + 1;
        // The 13 px icon starts 1 px above the 11 px frame, so it overhangs by one pixel at top
        // and bottom.
        int iconY = frameY - 1;
        HxhGui.blit2x(g, icon, iconX, iconY, ICON, ICON);

        // Número atual — ao lado do ícone, sem o sufixo " / max".
        String text = String.valueOf(Math.round(pool.current()));
        int tw = mc.font.width(text);
        int tx = (side == Side.LEFT) ? iconX - tw - 2 : iconX + ICON + 2;
        g.text(mc.font, text, tx, frameY + 2, COLOR_TEXT, true);

        // Reserva a altura desta barra pra próxima empilhar acima.
        int used = 16;
        // Reserves 16 px, 2 more than frame plus gap, on this side's own height counter.
        if (side == Side.LEFT) gui.leftHeight += used; else gui.rightHeight += used;
    }
}
