// Stand-in for the host's API (Minecraft/NeoForge): mod-bus event fired once per registry; deferred registers add their entries.
package net.neoforged.neoforge.registries;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private static final Map<ResourceKey<?>, Map<Identifier, Object>> REGISTERED = new HashMap<>();
    private static final Map<Object, Identifier> IDS = new IdentityHashMap<>();

    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Map<Identifier, Object> entries = new LinkedHashMap<>();

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }

    /** Creates the value now and records it; does nothing when this event is for another registry. */
    public <T> void register(ResourceKey<? extends Registry<T>> key, Identifier id, Supplier<T> valueSupplier) {
        if (key != registryKey) return;
        T value = valueSupplier.get();
        entries.put(id, value);
        REGISTERED.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(id, value);
        IDS.put(value, id);
    }

    /** The id a value was registered under through any register event, or null. */
    public static Identifier idOf(Object value) { return IDS.get(value); }

    /** The value registered under {@code id} in the registry {@code key}, or null. */
    public static Object lookup(ResourceKey<?> key, Identifier id) {
        return REGISTERED.getOrDefault(key, Map.of()).get(id);
    }
}
