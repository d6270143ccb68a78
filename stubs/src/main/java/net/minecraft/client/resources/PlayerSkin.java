// Stand-in for the host's API (Minecraft/NeoForge): PlayerSkin, a player's skin texture and arm width.
package net.minecraft.client.resources;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;

public record PlayerSkin(Identifier body, PlayerModelType model) {
}
