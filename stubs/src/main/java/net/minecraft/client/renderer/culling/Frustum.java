// Stand-in for the host's API (Minecraft/NeoForge): Frustum (no culling is done here).
package net.minecraft.client.renderer.culling;

public class Frustum {
}
