// Stand-in for the host's API (Minecraft/NeoForge): LanternBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class LanternBlock extends Block {
    public static final Property<Boolean> HANGING = Property.bool("hanging");

    /**
     * No waterlogged property, unlike the game's lantern.
     */
    public LanternBlock(String name, int color) { super(name, 0.5F, color, "p", HANGING); }
}
