// Stand-in for the host's API (Minecraft/NeoForge): VoxelShape (here one box inside the unit cube, or none).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;
import org.jspecify.annotations.Nullable;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(null);
    public static final VoxelShape BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));
    private final @Nullable AABB box;

    public VoxelShape(@Nullable AABB box) { this.box = box; }

    public boolean isEmpty() { return box == null; }

    /** The box in block-local coordinates; throws on an empty shape. */
    public AABB bounds() {
        if (box == null) throw new UnsupportedOperationException("No bounds for empty shape.");
        return box;
    }
}
