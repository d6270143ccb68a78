// Stand-in for the host's API (Minecraft/NeoForge): CompoundTag, a map of named values.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putBoolean(String key, boolean value) { values.put(key, value); }

    public boolean getBooleanOr(String key, boolean fallback) {
        // Only putBoolean values count; the game also reads other numeric tags as booleans.
        return values.get(key) instanceof Boolean b ? b : fallback;
    }

    public CompoundTag copy() {
        CompoundTag t = new CompoundTag();
        t.values.putAll(values);
        return t;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag t && t.values.equals(values); }

    @Override
    public int hashCode() { return values.hashCode(); }

    @Override
    public String toString() { return values.toString(); }
}
