// Stand-in for the host's API (Minecraft/NeoForge): SpawnPlacementTypes.
package net.minecraft.world.entity;

public final class SpawnPlacementTypes {
    /** A block below, air at the feet and the head. */
    public static final SpawnPlacementType ON_GROUND = (level, pos, type) ->
            !level.getBlockState(pos.below()).isAir() && level.getBlockState(pos).isAir()
                    && level.getBlockState(pos.above()).isAir();
    public static final SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;

    private SpawnPlacementTypes() {}
}
