package com.belrezo.hxhmod.client.gui;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A flat button with an ink edge and a drop shadow; it sinks one pixel while hovered. The press
 * callback receives whether shift was held.
 */
public class HxhButton extends AbstractWidget {

    private final int color;
    private final Consumer<Boolean> onPress;

    public HxhButton(int x, int y, int w, int h, Component label, int color, Consumer<Boolean> onPress) {
        super(x, y, w, h, label);
        this.color = color;
        this.onPress = onPress;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Hover is only shown while the button is active.
        draw(g, getX(), getY(), getWidth(), getHeight(), getMessage(), color, active, active && isHoveredOrFocused());
    }

    /**
     * Draws a button at the given rectangle.
     */
    public static void draw(
            GuiGraphicsExtractor g, int x, int y, int w, int h, Component label, int color, boolean active, boolean hover) {
        // An inactive button ignores its color and uses the fixed disabled fill.
        int fill = !active ? 0xFFB9AD93 : hover ? HxhGui.lighten(color, 0.18f) : color;
        int press = hover ? 1 : 0; // the button sinks when the mouse is on it

        /* Drop shadow -> ink edge -> fill. */
        g.fill(x + 1, y + 1, x + w + 1, y + h + 1, HxhGui.INK);
        // The shadow stays at +1 while the body moves by press. When hovered, the body covers the
        // shadow and reads as pressed in.
        g.fill(x + press, y + press, x + w + press, y + h + press, HxhGui.INK);
        g.fill(x + 1 + press, y + 1 + press, x + w - 1 + press, y + h - 1 + press, fill);
        /* Highlight along the top. */
        g.fill(x + 1 + press, y + 1 + press, x + w - 1 + press, y + 2 + press, HxhGui.lighten(fill, 0.35f));

        Font font = Minecraft.getInstance().font;
        int textColor = active ? HxhGui.WHITE : 0xFF8A7F68;
        // (h - 8) / 2 centers 8 px glyphs vertically. For example, h = 14 gives 3.
        g.centeredText(font, label, x + w / 2 + press, y + (h - 8) / 2 + press, textColor);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // The callback receives only the shift state, not which mouse button was used.
        onPress.accept(event.hasShiftDown());
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }
}
