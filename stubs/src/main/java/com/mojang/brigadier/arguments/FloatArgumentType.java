// Stand-in for the host's API (Minecraft/NeoForge): FloatArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class FloatArgumentType implements ArgumentType<Float> {
    private final float min;

    private FloatArgumentType(float min) {
        this.min = min;
    }

    public static FloatArgumentType floatArg(float min) {
        return new FloatArgumentType(min);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(String word) throws CommandSyntaxException {
        float v;
        try {
            // Unlike brigadier, whose number reader takes only digits, '.' and '-', this stub
            // accepts a leading '+' and rejects a trailing dot such as "1.".
            if (!word.matches("[-+]?[0-9]*\\.?[0-9]+")) throw new NumberFormatException();
            v = Float.parseFloat(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid float '" + word + "'");
        }
        if (v < min) throw new CommandSyntaxException("Float must not be less than " + min + ", found " + v);
        return v;
    }
}
