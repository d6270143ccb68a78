// Stand-in for the host's API (Minecraft/NeoForge): the physical side a class belongs to.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;
}
