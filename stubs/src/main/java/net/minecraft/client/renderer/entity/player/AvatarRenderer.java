// Stand-in for the host's API (Minecraft/NeoForge): AvatarRenderer, the player renderer (wide or slim arms).
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelType;

public class AvatarRenderer<T extends LivingEntity> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    private final PlayerSkin skin;

    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel(LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, 0F), 64, 64)
                .bakeRoot()), 0.5F);
        String type = slim ? "slim" : "wide";
        this.skin = new PlayerSkin(Identifier.withDefaultNamespace("textures/entity/player/" + type + "/steve.png"),
                slim ? PlayerModelType.SLIM : PlayerModelType.WIDE);
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(T entity, AvatarRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.skin = skin;
        state.isCrouching = entity.isShiftKeyDown();
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        return state.skin.body();
    }
}
