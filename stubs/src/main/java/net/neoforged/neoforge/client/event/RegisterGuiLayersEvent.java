// Stand-in for the host's API (Minecraft/NeoForge): RegisterGuiLayersEvent (mod bus): mods place HUD layers among the
// others; the result is Hud.LAYERS, which the client draws bottom to top.
package net.neoforged.neoforge.client.event;

import java.util.List;
import net.minecraft.client.gui.Hud;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends Event implements net.neoforged.fml.event.IModBusEvent {
    private final List<Hud.Layer> layers = Hud.LAYERS;

    /** Starts again from the vanilla layers. */
    public RegisterGuiLayersEvent() {
        layers.clear();
        layers.addAll(Hud.vanillaLayers());
    }

    public void registerAbove(Identifier other, Identifier id, GuiLayer layer) {
        layers.add(indexOf(other) + 1, new Hud.Layer(checkNew(id), layer));
    }

    public void registerAboveAll(Identifier id, GuiLayer layer) {
        layers.add(new Hud.Layer(checkNew(id), layer));
    }

    public void replaceLayer(Identifier id, GuiLayer layer) {
        layers.set(indexOf(id), new Hud.Layer(id, layer));
    }

    private int indexOf(Identifier id) {
        for (int i = 0; i < layers.size(); i++) if (layers.get(i).id().equals(id)) return i;
        throw new IllegalArgumentException("No GUI layer " + id);
    }

    private Identifier checkNew(Identifier id) {
        for (Hud.Layer l : layers) if (l.id().equals(id)) throw new IllegalArgumentException("GUI layer registered twice: " + id);
        return id;
    }
}
