// Stand-in for the host's API (Minecraft/NeoForge): Consumable, what happens when an item is consumed.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.consume_effects.ConsumeEffect;

public record Consumable(List<ConsumeEffect> onConsumeEffects) {
    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final List<ConsumeEffect> effects = new ArrayList<>();

        public Builder onConsume(ConsumeEffect effect) {
            effects.add(effect);
            return this;
        }

        public Consumable build() { return new Consumable(List.copyOf(effects)); }
    }
}
