// Stand-in for the host's API (Minecraft/NeoForge): Fluid.
package net.minecraft.world.level.material;

import net.minecraft.resources.Identifier;

public class Fluid {
    private final Identifier id;
    private final FluidState defaultState = new FluidState(this);

    /**
     * The game's Fluid constructor takes no name.
     */
    public Fluid(String name) { this.id = Identifier.withDefaultNamespace(name); }

    public FluidState defaultFluidState() { return defaultState; }

    @Override public String toString() { return id.toString(); }

    Identifier id() { return id; }
}
