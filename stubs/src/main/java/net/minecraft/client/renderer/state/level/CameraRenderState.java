// Stand-in for the host's API (Minecraft/NeoForge): CameraRenderState, the camera as seen by submit.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
