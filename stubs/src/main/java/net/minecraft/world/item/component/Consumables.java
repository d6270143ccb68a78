// Stand-in for the host's API (Minecraft/NeoForge): Consumables.
package net.minecraft.world.item.component;

public final class Consumables {
    private Consumables() {}

    public static Consumable.Builder defaultFood() { return Consumable.builder(); }
}
