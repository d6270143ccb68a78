// Stand-in for the host's API (Minecraft/NeoForge): ValueOutput (a keyed value store an entity writes its save data to).
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValueOutput {
    final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) { values.put(key, value); }
    public void putBoolean(String key, boolean value) { values.put(key, value); }
    public void putLong(String key, long value) { values.put(key, value); }
}
