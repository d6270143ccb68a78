// Stand-in for the host's API (Minecraft/NeoForge): VineBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class VineBlock extends Block {
    public static final Property<Boolean> UP = Property.bool("up");

    public VineBlock(String name, int color) { super(name, 0, color, "ri", UP); }
}
