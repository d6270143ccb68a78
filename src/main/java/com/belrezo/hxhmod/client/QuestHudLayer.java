/*
 * Draws a top-right box with the active quest's title and up to two wrapped lines of objective
 * text, taken from the client's QuestData and the quest found through Quests. The box height grows
 * with the line count and with a progress bar, which is shown only for goals above one.
 */
package com.belrezo.hxhmod.client;

import com.belrezo.hxhmod.client.gui.HxhGui;
import com.belrezo.hxhmod.npc.NpcKind;
import com.belrezo.hxhmod.story.Quest;
import com.belrezo.hxhmod.story.QuestData;
import com.belrezo.hxhmod.story.QuestManager;
import com.belrezo.hxhmod.story.Quests;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.client.gui.GuiLayer;

/** Top-right active-quest objective tracker. */
public class QuestHudLayer implements GuiLayer {
    private static final int W = 132;

    @Override
    public void render(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.gui.hud.isHidden() || mc.gui.screen() != null) return;
        QuestData data = QuestManager.get(mc.player);
        if (!data.hasActive()) return;
        Quest quest = Quests.get(data.active());
        // No active quest, or an active id that Quests.get does not find, draws nothing.
        if (quest == null) return;

        Font font = mc.font;
        // Once the objective is ready, the text names the NPC to turn in to; otherwise it shows
        // progress against the goal.
        Component objective = data.ready()
                ? Component.translatable("gui.hxhmod.quests.tracker_ready", NpcKind.byId(quest.turnInNpc()).displayName())
                : quest.objectiveText(data.progress(), data.goalFor(quest));

        // wrap width in unscaled pixels so the 0.62-scaled lines fit the inner width
        List<FormattedCharSequence> lines = font.split(objective, Math.round((W - 12) / 0.62f));
        // Lines beyond the second are dropped.
        int shown = Math.min(2, lines.size());
        boolean showBar = data.goalFor(quest) > 1 && !data.ready();
        // Example: two lines with a bar give 18 + 14 + 6 = 38 pixels, and one line without a bar
        // gives 25.
        int h = 18 + shown * 7 + (showBar ? 6 : 0);
        int x = g.guiWidth() - W - 6, y = 6;

        g.fill(x + 2, y + 2, x + W + 2, y + h + 2, 0x55000000);
        HxhGui.inkBox(g, x, y, W, h, 0xF0F2E8D0);
        g.fill(x, y, x + 2, y + h, data.ready() ? 0xFF7CB342 : 0xFFF5A623);
        HxhGui.text(g, font, Component.translatable("gui.hxhmod.quests.tracker"), x + 6, y + 3, 0xFFB26A00, 0.55f, false);
        HxhGui.text(g, font, quest.title(), x + 6, y + 9, 0xFF14120F, 0.75f, false);
        // Each line is scaled inside its own push and pop, so the scale does not leak into later
        // drawing.
        for (int i = 0; i < shown; i++) {
            g.pose().pushMatrix();
            g.pose().translate(x + 6, y + 17 + i * 7);
            g.pose().scale(0.62f, 0.62f);
            g.text(font, lines.get(i), 0, 0, 0xFF6B5F4B, false);
            g.pose().popMatrix();
        }
        if (showBar) {
            // Progress 3 of a goal of 5 fills 0.6 of the bar; showBar ensures the goal is above
            // one, so the divisor is never zero.
            float fraction = data.progress() / (float) data.goalFor(quest);
            HxhGui.bar(g, x + 6, y + h - 6, W - 12, 3, fraction, 0xFFF5A623);
        }
    }
}
