// Stand-in for the host's API (Minecraft/NeoForge): InventoryScreen's entity doll that turns toward the mouse.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

public final class InventoryScreen {
    private InventoryScreen() {}

    /** The entity drawn in the box x0,y0..x1,y1 at the size, looking at the mouse. */
    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1,
            int size, float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        graphics.entity(entity, x0, y0, x1, y1, size);
    }
}
