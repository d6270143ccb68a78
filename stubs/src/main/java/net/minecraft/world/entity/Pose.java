// Stand-in for the host's API (Minecraft/NeoForge): Pose.
package net.minecraft.world.entity;

public enum Pose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, CROUCHING, DYING
}
