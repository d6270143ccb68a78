// Stand-in for the host's API (Minecraft/NeoForge): ConfigurationScreen, the generic config screen of a mod (its title,
// then each config entry with its current value; the values are edited in the config file).
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.jspecify.annotations.Nullable;

public class ConfigurationScreen extends Screen {
    private final ModContainer mod;
    private final @Nullable Screen parent;

    public ConfigurationScreen(ModContainer mod, @Nullable Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
        this.mod = mod;
        this.parent = parent;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(font, title, width / 2, 15, 0xFFFFFFFF);
        int y = 35;
        for (ModConfigSpec spec : mod.getConfigs().values()) {
            for (var entry : spec.entries().entrySet()) {
                graphics.text(font, entry.getKey() + " = " + entry.getValue(), 20, y, 0xFFE0E0E0, false);
                y += 11;
            }
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /** Back to the screen it was opened from. */
    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
