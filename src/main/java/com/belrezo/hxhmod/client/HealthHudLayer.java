package com.belrezo.hxhmod.client;

import com.belrezo.hxhmod.client.gui.HxhGui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.gui.GuiLayer;

/**
 * Barra de vida HXH: desenha a vida do jogador como uma barra com frame, com cor por estado,
 * absorção e um brilho de regeneração que varre a barra enquanto o efeito está ativo.
 */
public class HealthHudLayer implements GuiLayer {
    public static final Identifier ICON = Identifier.fromNamespaceAndPath("hxhmod", "textures/gui/hud/icon_health.png");

    // Tamanhos do frame.
    private static final int FRAME_W = 85;
    private static final int FRAME_H = 11;
    private static final int INNER_W = 81;
    private static final int INNER_H = 7;
    private static final int ICON_SIZE = 13;
    private static final int GAP = 3;

    /** Vida exibida com inércia: desce suave após dano em vez de cair de uma vez. */
    private static float shown = -1;
    private static long lastNanos;

    @Override
    public void render(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        Hud hud = mc.gui.hud;
        // Só desenha com a câmera num jogador, HUD visível e num modo de jogo em que ele pode levar dano.
        if (!(mc.getCameraEntity() instanceof Player player) || hud.isHidden() || mc.gameMode == null || !mc.gameMode.canHurtPlayer()) {
            return;
        }

        // At least 1 so the divisions below never divide by zero.
        float max = Math.max(1.0F, player.getMaxHealth());
        float hp = Mth.clamp(player.getHealth(), 0.0F, max);
        float abs = player.getAbsorptionAmount();

        // Inércia: a barra desce suave até a vida real; encher acompanha na hora.
        long now = System.nanoTime();
        // The first frame gets zero. Gaps are capped at 0.1 s so a pause doesn't make the bar drop
        // all at once.
        float dt = lastNanos == 0 ? 0.0F : Math.min(0.1F, (now - lastNanos) / 1_000_000_000.0F);
        lastNanos = now;
        if (shown < hp || shown < 0.0F) {
            shown = hp;
        } else {
            // The bar drains 35% of max health per second. With max 20 that is 7 per second, so
            // dropping from 20 to 10 takes about 1.4 s.
            shown = Math.max(hp, shown - (max * 0.35F) * dt);
        }

        int cx = g.guiWidth() / 2;
        int innerX = cx - 91;
        int frameX = innerX - 2;
        int rowTop = g.guiHeight() - hud.leftHeight;
        // Places the frame 5 pixels above the current left row top.
        int frameY = rowTop + 9 - FRAME_H - GAP;
        int innerY = frameY + 2;

        HxhGui.blit2x(g, HxhGui.HUD_BAR_FRAME, frameX, frameY, FRAME_W, FRAME_H);

        // Cor por estado (veneno, wither, congelado); abaixo de 25% de vida pisca mais clara.
        int color = -2937041;
        if (player.hasEffect(MobEffects.POISON)) {
            color = -8604862;
        } else if (player.hasEffect(MobEffects.WITHER)) {
            color = -11908534;
        } else if (player.isFullyFrozen()) {
            color = -8399888;
        }
        // The low-health flash toggles every 5 ticks.
        if (hp / max < 0.25F && (player.tickCount / 5) % 2 == 0) {
            color = HxhGui.lighten(color, 0.3F);
        }

        // With 81 pixels, 10 of 20 health gives round(40.5) = 41 pixels filled.
        int fillAll = Math.round(INNER_W * shown / max);
        int fillHp = Math.round(INNER_W * hp / max);

        // Dano recente: a porção perdida aparece clara antes de sumir (lag de vida).
        if (fillAll > fillHp) {
            g.fill(innerX + fillHp, innerY, innerX + fillAll, innerY + INNER_H, -605771);
        }
        if (fillHp > 0) {
            g.fill(innerX, innerY, innerX + fillHp, innerY + INNER_H, color);
            g.fill(innerX, innerY, innerX + fillHp, innerY + 2, HxhGui.lighten(color, 0.45F));
            g.fill(innerX, innerY + INNER_H - 1, innerX + fillHp, innerY + INNER_H, HxhGui.darken(color, 0.3F));
        }

        // Absorção: faixa colada na borda direita da barra.
        if (abs > 0.0F) {
            // Absorption is capped at the full inner width and is drawn from the right edge.
            int aw = Math.min(INNER_W, Math.round(INNER_W * abs / max));
            int ax = Math.max(innerX, innerX + INNER_W - aw);
            g.fill(ax, innerY, innerX + INNER_W, innerY + 3, -14275);
        }

        // Regeneração ativa: brilho varrendo a barra.
        if (player.hasEffect(MobEffects.REGENERATION)) {
            // The sweep moves 3 pixels per tick and wraps every 27 ticks.
            int sweepX = innerX + Math.floorMod(player.tickCount * 3, INNER_W);
            g.fill(sweepX, innerY, Math.min(innerX + INNER_W, sweepX + 6), innerY + INNER_H, 0x55FFFFFF);
        }

        // Marcas de quartos.
        for (int i = 1; i < 4; i++) {
            // The quarter marks fall at pixels 20, 40 and 60.
            int mx = innerX + INNER_W * i / 4;
            g.fill(mx, innerY + 1, mx + 1, innerY + INNER_H - 1, 0x55000000);
        }

        // Ícone à esquerda da barra, seguido do número de vida.
        int iconX = frameX - ICON_SIZE - 1;
        HxhGui.blit2x(g, ICON, iconX, frameY - 1, ICON_SIZE, ICON_SIZE);

        String label = String.valueOf(Mth.ceil(hp));
        int labelX = iconX - mc.font.width(label) - 2;
        g.text(mc.font, label, labelX, frameY + 2, -659231, true);
        if (abs > 0.0F) {
            String absLabel = "+" + Mth.ceil(abs);
            g.text(mc.font, absLabel, labelX - mc.font.width(absLabel) - 2, frameY + 2, -14275, true);
        }

        // Raises the left stack so layers drawn later sit above this bar.
        hud.leftHeight += 16;
    }
}
