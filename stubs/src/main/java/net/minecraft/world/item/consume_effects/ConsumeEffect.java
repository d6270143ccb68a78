// Stand-in for the host's API (Minecraft/NeoForge): ConsumeEffect.
package net.minecraft.world.item.consume_effects;

public interface ConsumeEffect {
}
