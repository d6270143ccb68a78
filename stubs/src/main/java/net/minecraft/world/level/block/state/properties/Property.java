// Stand-in for the host's API (Minecraft/NeoForge): Property (a named block-state property with its possible values).
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;

public final class Property<T> {
    private final String name;
    private final List<T> values;
    private final T defaultValue;

    public Property(String name, List<T> values, T defaultValue) {
        this.name = name;
        this.values = List.copyOf(values);
        this.defaultValue = defaultValue;
    }

    public static Property<Boolean> bool(String name) { return new Property<>(name, List.of(false, true), false); }

    /**
     * No range check here, while the game's integer property throws when min is negative or max is
     * not above min.
     */
    public static Property<Integer> ints(String name, int min, int max) {
        List<Integer> v = new ArrayList<>();
        for (int i = min; i <= max; i++) v.add(i);
        return new Property<>(name, v, min);
    }

    public List<T> getPossibleValues() { return values; }
    public T defaultValue() { return defaultValue; }

    @Override public String toString() { return name; }
}
