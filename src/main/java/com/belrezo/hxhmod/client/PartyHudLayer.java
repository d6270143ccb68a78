/*
 * Draws the party roster from PartyClient's cached sync in the top-left corner, one row per
 * teammate below a header, and only reads that cache.
 */
package com.belrezo.hxhmod.client;

import com.belrezo.hxhmod.client.gui.HxhGui;
import com.belrezo.hxhmod.network.ModNetwork;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.gui.GuiLayer;

/** Top-left party roster of teammates (name, level, HP); stripe colour shows offline / nearby / away. */
public class PartyHudLayer implements GuiLayer {
    private static final int W = 92;
    private static final int ROW = 17;

    @Override
    public void render(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.gui.hud.isHidden() || mc.gui.screen() != null) return;
        ModNetwork.PartySync st = PartyClient.state();
        // No party, or a party of one, draws nothing; the header count includes the local player,
        // who gets no row.
        if (st.members().size() < 2) return;
        String me = mc.player.getUUID().toString();

        int x = 4, y = 4;
        HxhGui.text(g, mc.font, Component.translatable("gui.hxhmod.party.hud", st.members().size()), x + 1, y, 0xFFFFF4D6, 0.55f, true);
        y += 7;
        for (ModNetwork.PartyMember m : st.members()) {
            if (m.uuid().equals(me)) continue;
            // The stripe is grey when a member is offline, green when near, and orange when online
            // but not near.
            int stripe = !m.online() ? 0xFF9E9480 : m.near() ? 0xFF2E7D32 : 0xFFF5A623;
            // A translucent shadow offset by one pixel sits behind the 14-pixel box; with rows 17
            // pixels apart, this leaves a gap between boxes.
            g.fill(x + 1, y + 1, x + W + 1, y + ROW - 2 + 1, 0x44000000);
            HxhGui.inkBox(g, x, y, W, ROW - 3, 0xDDF2E8D0);
            g.fill(x, y, x + 2, y + ROW - 3, stripe);
            String name = (m.uuid().equals(st.leader()) ? "★ " : "") + m.name();
            HxhGui.text(g, mc.font, Component.literal(name), x + 5, y + 2,
                    m.online() ? 0xFF14120F : 0xFF8A7F68, 0.55f, false);
            if (m.online()) {
                HxhGui.textRight(g, mc.font, Component.translatable("gui.hxhmod.party.level", m.level()),
                        x + W - 3, y + 2, 0xFF6B5F4B, 0.5f, false);
                // A zero max health gives an empty bar instead of dividing by zero; the bar turns
                // bright red at 30 percent or below, so 6 of 20 health is already red.
                float f = m.maxHealth() > 0 ? m.health() / m.maxHealth() : 0f;
                HxhGui.bar(g, x + 5, y + 9, W - 9, 2, f, f > 0.3f ? 0xFFD84315 : 0xFFFF5252);
            }
            y += ROW;
        }
    }
}
