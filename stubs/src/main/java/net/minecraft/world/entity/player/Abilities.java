// Stand-in for the host's API (Minecraft/NeoForge): Abilities; a creative player builds instantly, an adventure one may not build.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
    public boolean mayBuild = true;
}
