// Stand-in for the host's API (Minecraft/NeoForge): LeavesBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class LeavesBlock extends Block {
    public static final Property<Boolean> PERSISTENT = Property.bool("persistent");

    /**
     * Lacks the game's distance and waterlogged properties.
     */
    public LeavesBlock(String name, int color) { super(name, 1, color, "", PERSISTENT); }
}
