// Stand-in for the host's API (Minecraft/NeoForge): FluidState (the stand-in keeps source fluids only).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) { this.type = type; }

    public boolean isEmpty() { return type == Fluids.EMPTY; }
    public boolean isSource() { return !isEmpty(); }
    public boolean isSourceOfType(Fluid fluid) { return type == fluid && isSource(); }
    public boolean is(TagKey<Fluid> tag) { return !isEmpty() && (tag.contains(type) || tag.contains(type.id())); }

    @Override public String toString() { return "FluidState{" + type + "}"; }
}
