// Stand-in for the host's API (Minecraft/NeoForge): ChestBlock (the stand-in's chests are single: no chest-type property).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class ChestBlock extends Block {
    public static final Property<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ChestBlock(String name, int color) { super(name, 0.875F, color, "p", FACING); }

    /**
     * Always SINGLE; the game's chest reads its chest-type property and gives FIRST or SECOND for
     * a double chest's halves.
     */
    public static DoubleBlockCombiner.BlockType getBlockType(BlockState state) { return DoubleBlockCombiner.BlockType.SINGLE; }

    public static Direction getConnectedDirection(BlockState state) { return state.getValue(FACING).getClockWise(); }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }
}
