// Stand-in for the host's API (Minecraft/NeoForge): EntityRenderState, what a renderer reads from its entity each frame.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

public class EntityRenderState {
    public @Nullable EntityType<?> entityType;
    public int id;
    public float ageInTicks;
    public int lightCoords = 0xF000F0;
    public int outlineColor;
    public boolean isInvisible;
    public boolean isPassenger;
}
