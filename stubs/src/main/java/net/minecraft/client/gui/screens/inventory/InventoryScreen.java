// Stand-in for the host's API (Minecraft/NeoForge): InventoryScreen's entity doll that turns toward the mouse.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.LivingEntity;

public final class InventoryScreen {
    private InventoryScreen() {}

    /**
     * The entity drawn in the box x0,y0..x1,y1 at the size: recorded on the graphics, and its state extracted and submitted
     * through the entity render dispatcher (its renderer and layers) at the box's centre. It is not turned toward the mouse.
     */
    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1,
            int size, float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        graphics.entity(entity, x0, y0, x1, y1, size);
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        PoseStack pose = new PoseStack();
        pose.translate((x0 + x1) / 2.0F, (y0 + y1) / 2.0F, 0.0F);
        pose.scale(size, size, -size);
        dispatcher.submit(dispatcher.extractEntity(entity, 1.0F), new CameraRenderState(), 0, yOffset, 0, pose,
                new SubmitNodeCollector());
    }
}
