// Stand-in for the host's API (Minecraft/NeoForge): AvatarRenderer, the player renderer (wide or slim arms).
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class AvatarRenderer<T extends LivingEntity> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    private final PlayerSkin skin;

    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel(LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, 0F), 64, 64)
                .bakeRoot()), 0.5F);
        String type = slim ? "slim" : "wide";
        // Every entity drawn by this renderer gets the same default skin, unlike the real
        // renderer, which takes each player's own skin.
        this.skin = new PlayerSkin(Identifier.withDefaultNamespace("textures/entity/player/" + type + "/steve.png"),
                slim ? PlayerModelType.SLIM : PlayerModelType.WIDE);
        // The armour layer: each worn piece poses the model its item's client extension gives (or the player's own).
        addLayer(new RenderLayer<>(this) {
            @Override
            public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, AvatarRenderState state,
                    float yRot, float xRot) {
                // Only poses the worn models and submits nothing; the real armour layer draws each
                // piece, the helmet included, which is skipped here.
                wear(state, state.chestEquipment, EquipmentClientInfo.LayerType.HUMANOID);
                wear(state, state.legsEquipment, EquipmentClientInfo.LayerType.HUMANOID_LEGGINGS);
                wear(state, state.feetEquipment, EquipmentClientInfo.LayerType.HUMANOID);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void wear(AvatarRenderState state, ItemStack stack, EquipmentClientInfo.LayerType layer) {
        if (stack.isEmpty()) return;
        if (IClientItemExtensions.of(stack).getHumanoidArmorModel(stack, layer, model) instanceof HumanoidModel<?> worn) {
            ((HumanoidModel<AvatarRenderState>) worn).setupAnim(state);
        }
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
        state.chestEquipment = entity.getItemBySlot(EquipmentSlot.CHEST).copy();
        state.legsEquipment = entity.getItemBySlot(EquipmentSlot.LEGS).copy();
        state.feetEquipment = entity.getItemBySlot(EquipmentSlot.FEET).copy();
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        return state.skin.body();
    }
}
