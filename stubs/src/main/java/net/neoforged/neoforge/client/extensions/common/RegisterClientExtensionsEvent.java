// Stand-in for the host's API (Minecraft/NeoForge): RegisterClientExtensionsEvent (mod bus): client hooks for items.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

public class RegisterClientExtensionsEvent extends Event implements net.neoforged.fml.event.IModBusEvent {
    static final Map<Item, IClientItemExtensions> ITEMS = new HashMap<>();

    /** Fired once per client start: the previous registrations are dropped. */
    public RegisterClientExtensionsEvent() {
        ITEMS.clear();
    }

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) {
            if (ITEMS.containsKey(item) && ITEMS.get(item) != extensions) {
                throw new IllegalStateException("Item " + item + " already has client extensions");
            }
            ITEMS.put(item, extensions);
        }
    }
}
