// Stand-in for the host's API (Minecraft/NeoForge): BedBlock.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class BedBlock extends Block {
    public static final Property<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final Property<BedPart> PART = new Property<>("part", List.of(BedPart.values()), BedPart.FOOT);

    /**
     * The bed lacks Minecraft's occupied property; only facing and part exist here.
     */
    public BedBlock(String name, int color) { super(name, 0.5625F, color, "p", FACING, PART); }
}
