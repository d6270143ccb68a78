// Stand-in for the host's API (Minecraft/NeoForge): BlocksAttacks, the shield-like blocking component.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.HolderSet;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

/**
 * Holds the data only; the game's component also works out blocked damage and item wear.
 */
public record BlocksAttacks(float blockDelaySeconds, float disableCooldownScale, List<DamageReduction> damageReductions,
                            ItemDamageFunction itemDamage, Optional<TagKey<DamageType>> bypassedBy,
                            Optional<?> blockSound, Optional<?> disableSound) {
    public record DamageReduction(float horizontalBlockingAngle, Optional<HolderSet<?>> type, float base, float factor) {
    }

    public record ItemDamageFunction(float threshold, float base, float factor) {
    }
}
