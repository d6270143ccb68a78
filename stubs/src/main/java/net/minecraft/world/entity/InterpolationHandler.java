// Stand-in for the host's API (Minecraft/NeoForge): InterpolationHandler.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Moves an entity to a received position over a number of steps (client side smoothing). */
public class InterpolationHandler {
    private final Entity entity;
    private final int steps;
    private @Nullable Vec3 target;
    private float targetYRot;
    private float targetXRot;
    private int remaining;

    public InterpolationHandler(Entity entity, int steps) {
        this.entity = entity;
        this.steps = steps;
    }

    public void interpolate() {
        if (remaining <= 0 || target == null) return;
        double f = 1.0 / remaining;
        entity.setPos(entity.position().lerp(target, f));
        entity.setYRot(entity.getYRot() + (float) ((targetYRot - entity.getYRot()) * f));
        entity.setXRot(entity.getXRot() + (float) ((targetXRot - entity.getXRot()) * f));
        remaining--;
    }
}
