// Stand-in for the host's API (Minecraft/NeoForge): Gui, the open screen and the HUD.
package net.minecraft.client.gui;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import org.jspecify.annotations.Nullable;

public class Gui {
    public final Hud hud;
    private final Minecraft minecraft;
    private @Nullable Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.hud = new Hud(minecraft);
    }

    public @Nullable Screen screen() {
        return screen;
    }

    /** Closes the open screen (removed) and opens this one (init at the GUI size); null closes. Opening one releases the keys. */
    public void setScreen(@Nullable Screen screen) {
        Screen old = this.screen;
        this.screen = screen;
        if (old != null && old != screen) old.removed();
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.init(minecraft, minecraft.guiWidth(), minecraft.guiHeight());
        }
    }
}
