// Stand-in for the host's API (Minecraft/NeoForge): RenderTypes, the render type factories.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType LINES = new RenderType("lines", null);

    private RenderTypes() {
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return new RenderType("entity_translucent", texture);
    }

    /**
     * Ignores u and v, which in the game offset the swirl texture.
     */
    public static RenderType energySwirl(Identifier texture, float u, float v) {
        return new RenderType("energy_swirl", texture);
    }
}
