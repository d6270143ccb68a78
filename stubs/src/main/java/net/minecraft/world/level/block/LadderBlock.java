// Stand-in for the host's API (Minecraft/NeoForge): LadderBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class LadderBlock extends Block {
    public static final Property<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * No waterlogged property, unlike the game's ladder.
     */
    public LadderBlock(String name, int color) { super(name, 1, color, "p", FACING); }
}
