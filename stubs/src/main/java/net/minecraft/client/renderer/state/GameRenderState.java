// Stand-in for the host's API (Minecraft/NeoForge): GameRenderState, per-frame render state.
package net.minecraft.client.renderer.state;

public class GameRenderState {
    public final WindowRenderState windowRenderState = new WindowRenderState();
}
