// Stand-in for the host's API (Minecraft/NeoForge): BlockStateProperties.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.core.Direction;

/**
 * Holds only six of the game's shared properties.
 */
public class BlockStateProperties {
    public static final Property<Direction> HORIZONTAL_FACING = new Property<>("facing",
            List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST), Direction.NORTH);
    public static final Property<DoubleBlockHalf> DOUBLE_BLOCK_HALF = new Property<>("half",
            List.of(DoubleBlockHalf.values()), DoubleBlockHalf.LOWER);
    public static final Property<Direction.Axis> AXIS = new Property<>("axis", List.of(Direction.Axis.values()), Direction.Axis.Y);
    public static final Property<Half> HALF = new Property<>("half", List.of(Half.values()), Half.BOTTOM);
    public static final Property<Integer> ROTATION_16 = Property.ints("rotation", 0, 15);
    public static final Property<Boolean> SIGNAL_FIRE = Property.bool("signal_fire");
}
