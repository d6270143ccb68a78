// Stand-in for the host's API (Minecraft/NeoForge): Hud, the in-game overlay: its ordered layers and the heights the
// status rows beside the hotbar have taken so far this frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public class Hud {
    public record Layer(Identifier id, GuiLayer layer) {
    }

    /** The layers bottom to top; RegisterGuiLayersEvent fills it. The vanilla bars draw nothing, they only take their row. */
    public static final List<Layer> LAYERS = new ArrayList<>(vanillaLayers());

    /** Rows taken on the left (health, armor) and right (food) of the hotbar; each frame starts above the hotbar. */
    public int leftHeight = 39, rightHeight = 39;
    private final Minecraft minecraft;

    public Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public boolean isHidden() {
        return minecraft.options.hideGui;
    }

    /** Draws every layer in order. */
    public void render(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        leftHeight = 39;
        rightHeight = 39;
        for (Layer layer : List.copyOf(LAYERS)) layer.layer().render(graphics, delta);
    }

    public static List<Layer> vanillaLayers() {
        return List.of(
                new Layer(VanillaGuiLayers.PLAYER_HEALTH, (g, d) -> {
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player != null && !mc.gui.hud.isHidden() && mc.gameMode != null && mc.gameMode.canHurtPlayer()) {
                        mc.gui.hud.leftHeight += 10;
                    }
                }),
                new Layer(VanillaGuiLayers.ARMOR_LEVEL, (g, d) -> {
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player != null && !mc.gui.hud.isHidden() && mc.gameMode != null && mc.gameMode.canHurtPlayer()
                            && mc.player.getArmorValue() > 0) {
                        mc.gui.hud.leftHeight += 10;
                    }
                }),
                new Layer(VanillaGuiLayers.FOOD_LEVEL, (g, d) -> {
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player != null && !mc.gui.hud.isHidden() && mc.gameMode != null && mc.gameMode.canHurtPlayer()) {
                        mc.gui.hud.rightHeight += 10;
                    }
                }));
    }
}
