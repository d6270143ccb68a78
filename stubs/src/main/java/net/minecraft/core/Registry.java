// Stand-in for the host's API (Minecraft/NeoForge): Registry (a plain id <-> value table).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

public class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new java.util.IdentityHashMap<>();

    /**
     * A duplicate id silently replaces the entry; the game throws.
     */
    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    public @Nullable Identifier getKey(T value) { return byValue.get(value); }
}
