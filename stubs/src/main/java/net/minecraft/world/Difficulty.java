// Stand-in for the host's API (Minecraft/NeoForge): Difficulty.
package net.minecraft.world;

public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }
