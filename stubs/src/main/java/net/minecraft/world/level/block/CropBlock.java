// Stand-in for the host's API (Minecraft/NeoForge): CropBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class CropBlock extends Block {
    public static final Property<Integer> AGE = Property.ints("age", 0, 7);

    public CropBlock(String name, int color) { super(name, 0, color, "i", AGE); }
}
