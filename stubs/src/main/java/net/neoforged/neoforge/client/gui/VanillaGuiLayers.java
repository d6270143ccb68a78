// Stand-in for the host's API (Minecraft/NeoForge): VanillaGuiLayers, the ids of the vanilla HUD layers the mod places its own around.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.Identifier;

public final class VanillaGuiLayers {
    public static final Identifier PLAYER_HEALTH = Identifier.withDefaultNamespace("player_health");
    public static final Identifier ARMOR_LEVEL = Identifier.withDefaultNamespace("armor_level");
    public static final Identifier FOOD_LEVEL = Identifier.withDefaultNamespace("food_level");

    private VanillaGuiLayers() {}
}
