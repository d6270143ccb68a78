// Stand-in for the host's API (Minecraft/NeoForge): LightBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class LightBlock extends Block {
    public static final Property<Integer> LEVEL = new Property<>("level", Property.ints("level", 0, 15).getPossibleValues(), 15);

    /**
     * No waterlogged property, unlike the game's light block.
     */
    public LightBlock(String name) { super(name, 0, 0, "ru", LEVEL); }
}
