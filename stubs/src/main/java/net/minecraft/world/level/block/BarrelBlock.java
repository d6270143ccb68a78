// Stand-in for the host's API (Minecraft/NeoForge): BarrelBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BarrelBlock extends Block {
    /**
     * The barrel has no facing or open property, unlike Minecraft's barrel.
     */
    public BarrelBlock(String name, int color) { super(name, 1, color, ""); }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BarrelBlockEntity(pos, state); }
}
