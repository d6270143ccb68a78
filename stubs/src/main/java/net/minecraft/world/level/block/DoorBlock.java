// Stand-in for the host's API (Minecraft/NeoForge): DoorBlock.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;

public class DoorBlock extends Block {
    public static final Property<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final Property<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    public static final Property<DoorHingeSide> HINGE = new Property<>("hinge", List.of(DoorHingeSide.values()), DoorHingeSide.LEFT);

    /**
     * Only facing, half and hinge here; the game's door also has open and powered properties.
     */
    public DoorBlock(String name, int color) { super(name, 1, color, "p", FACING, HALF, HINGE); }
}
