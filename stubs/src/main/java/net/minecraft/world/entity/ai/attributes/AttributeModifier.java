// Stand-in for the host's API (Minecraft/NeoForge): AttributeModifier.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

public record AttributeModifier(Identifier id, double amount, Operation operation) {
    public enum Operation {
        /** Added to the base value. */
        ADD_VALUE,
        /** base * amount, added after all ADD_VALUE modifiers. */
        ADD_MULTIPLIED_BASE,
        /** Multiplies the running total by (1 + amount). */
        ADD_MULTIPLIED_TOTAL
    }
}
