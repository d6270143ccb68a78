// Stand-in for the host's API (Minecraft/NeoForge): Relative.
package net.minecraft.world.entity;

/** Teleport coordinates given relative to the current ones. */
public enum Relative {
    X, Y, Z, Y_ROT, X_ROT
}
