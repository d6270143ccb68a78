// Stand-in for the host's API (Minecraft/NeoForge): RegisterKeyMappingsEvent (mod bus): mods list their key categories and mappings.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event implements net.neoforged.fml.event.IModBusEvent {
    private final List<KeyMapping.Category> categories = new ArrayList<>();
    private final List<KeyMapping> mappings = new ArrayList<>();

    public void registerCategory(KeyMapping.Category category) {
        if (categories.contains(category)) throw new IllegalArgumentException("Key category registered twice: " + category.id());
        categories.add(category);
    }

    /** The mapping's category must be registered first. */
    public void register(KeyMapping mapping) {
        mappings.add(mapping);
        List<KeyMapping> controls = Minecraft.getInstance().options.keyMappings;
        if (!controls.contains(mapping)) controls.add(mapping);
    }
}
