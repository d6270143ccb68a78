// Stand-in for the host's API (Minecraft/NeoForge): OverlayTexture, packed overlay coordinates.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** u = 0 (no white flash), v = 10 (no red tint). */
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
