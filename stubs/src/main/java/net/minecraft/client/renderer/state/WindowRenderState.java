// Stand-in for the host's API (Minecraft/NeoForge): WindowRenderState.
package net.minecraft.client.renderer.state;

public class WindowRenderState {
    public float appropriateLineWidth = 1.0F;
}
