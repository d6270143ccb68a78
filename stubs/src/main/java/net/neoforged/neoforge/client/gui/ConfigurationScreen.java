// Stand-in for the host's API (Minecraft/NeoForge): ConfigurationScreen, the generic config screen of a mod (shows its
// title; the values are edited in the config file).
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import org.jspecify.annotations.Nullable;

public class ConfigurationScreen extends Screen {
    private final @Nullable Screen parent;

    public ConfigurationScreen(ModContainer mod, @Nullable Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
        this.parent = parent;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(font, title, width / 2, 15, 0xFFFFFFFF);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /** Back to the screen it was opened from. */
    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
