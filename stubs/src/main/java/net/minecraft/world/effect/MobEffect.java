// Stand-in for the host's API (Minecraft/NeoForge): MobEffect.
package net.minecraft.world.effect;

/** A status effect; its per-tick action lives in LivingEntity's effect ticking. */
public class MobEffect {
    private final String descriptionId;

    public MobEffect(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public String getDescriptionId() {
        return descriptionId;
    }
}
