// Stand-in for the host's API (Minecraft/NeoForge): Enemy.
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {
}
