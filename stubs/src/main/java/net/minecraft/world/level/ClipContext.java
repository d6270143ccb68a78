// Stand-in for the host's API (Minecraft/NeoForge): ClipContext (a ray for Level.clip).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }

    /** Which block shape stops the ray: the collision shape. */
    public enum Block { COLLIDER }

    /** Which fluids stop the ray: none. */
    public enum Fluid { NONE }
}
