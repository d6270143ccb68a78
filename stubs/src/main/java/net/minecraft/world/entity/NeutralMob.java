// Stand-in for the host's API (Minecraft/NeoForge): NeutralMob.
package net.minecraft.world.entity;

/** Marks mobs that attack only when provoked. */
public interface NeutralMob {
}
