// Stand-in for the host's API (Minecraft/NeoForge): AvatarRenderState, a player's render state.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;

public class AvatarRenderState extends HumanoidRenderState {
    public PlayerSkin skin = new PlayerSkin(Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png"),
            PlayerModelType.WIDE);
}
