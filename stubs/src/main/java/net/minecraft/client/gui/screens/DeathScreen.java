// Stand-in for the host's API (Minecraft/NeoForge): DeathScreen, shown while the client's player is dead.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Takes every key and click (Escape too) until the player respawns; the game goes on behind it. */
public class DeathScreen extends Screen {
    public DeathScreen() {
        super(Component.literal("You Died!"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(font, title, width / 2 - font.width(title) / 2, 60, 0xFFFFFFFF, false);
    }

    @Override
    public boolean shouldCloseOnEsc() { return false; }

    @Override
    public boolean isPauseScreen() { return false; }
}
