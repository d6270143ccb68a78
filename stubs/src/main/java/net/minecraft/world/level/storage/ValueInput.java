// Stand-in for the host's API (Minecraft/NeoForge): ValueInput (reads back what a ValueOutput stored; a missing or
// differently typed key gives the fallback).
package net.minecraft.world.level.storage;

import java.util.Map;

public class ValueInput {
    private final Map<String, Object> values;

    public ValueInput(ValueOutput written) { this.values = Map.copyOf(written.values); }

    public String getStringOr(String key, String fallback) { return values.get(key) instanceof String s ? s : fallback; }
    public boolean getBooleanOr(String key, boolean fallback) { return values.get(key) instanceof Boolean b ? b : fallback; }
    public long getLongOr(String key, long fallback) { return values.get(key) instanceof Long l ? l : fallback; }
}
