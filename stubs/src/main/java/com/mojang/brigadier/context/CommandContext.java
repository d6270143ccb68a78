// Stand-in for the host's API (Minecraft/NeoForge): CommandContext.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object v = arguments.get(name);
        if (v == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // Primitive classes such as int.class always fail this check, while brigadier maps them to
        // their wrapper class first.
        if (!clazz.isInstance(v)) throw new IllegalArgumentException("Argument '" + name + "' is " + v.getClass().getSimpleName() + ", not " + clazz.getSimpleName());
        return clazz.cast(v);
    }
}
