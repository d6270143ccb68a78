// Stand-in for the host's API (Minecraft/NeoForge): HumanoidArm.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT;
}
