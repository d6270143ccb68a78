// Stand-in for the host's API (Minecraft/NeoForge): changes the amount one reduction step takes off a hit.
package net.neoforged.neoforge.common.damagesource;

@FunctionalInterface
public interface IReductionFunction {
    float modify(DamageContainer container, float reductionIn);
}
