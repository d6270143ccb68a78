// Stand-in for the host's API (Minecraft/NeoForge): EntityRenderDispatcher, the renderers by entity type and skin model.
package net.minecraft.client.renderer.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Options;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class EntityRenderDispatcher {
    public final Camera camera;
    public final Options options;
    private final EntityRendererProvider.Context context;
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private final Map<PlayerModelType, AvatarRenderer<?>> playerRenderers = new EnumMap<>(PlayerModelType.class);

    public EntityRenderDispatcher(Camera camera, Options options) {
        this.camera = camera;
        this.options = options;
        this.context = new EntityRendererProvider.Context(this, new ItemModelResolver());
        reload();
    }

    /** A resource reload: the renderers are built anew, mods' renderers and layers are registered again after it. */
    public void reload() {
        renderers.clear();
        for (PlayerModelType type : PlayerModelType.values()) {
            playerRenderers.put(type, new AvatarRenderer<>(context, type == PlayerModelType.SLIM));
        }
    }

    /** Builds the renderer for a type, as the host does for each registered provider. */
    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        renderers.put(type, provider.create(context));
    }

    @SuppressWarnings("unchecked")
    public <T extends LivingEntity> AvatarRenderer<T> getPlayerRenderer(PlayerModelType type) {
        return (AvatarRenderer<T>) playerRenderers.get(type);
    }

    @SuppressWarnings("unchecked")
    public <S extends EntityRenderState> @Nullable EntityRenderer<?, ? super S> getRenderer(S state) {
        if (state instanceof AvatarRenderState avatar) {
            return (EntityRenderer<?, ? super S>) playerRenderers.get(avatar.skin.model());
        }
        return (EntityRenderer<?, ? super S>) renderers.get(state.entityType);
    }

    /**
     * One entity in a frame, as the level renderer draws it: its renderer (a player: the wide-arm player renderer) checks
     * culling, extracts the state and submits it, moved to the entity's place relative to the camera. False when the
     * entity has no renderer or is culled.
     */
    public <T extends Entity> boolean render(T entity, float partialTick, PoseStack poseStack, SubmitNodeCollector collector) {
        EntityRenderer<? super T, ?> renderer = rendererFor(entity);
        Vec3 cam = camera.position();
        if (renderer == null || !renderer.shouldRender(entity, new Frustum(), cam.x, cam.y, cam.z)) return false;
        Vec3 at = entity.getPosition(partialTick).subtract(cam);
        submit(renderer.createRenderState(entity, partialTick), new CameraRenderState(), at.x, at.y, at.z, poseStack, collector);
        return true;
    }

    /** The entity's render state for this frame, extracted by its renderer (which must exist). */
    public <T extends Entity> EntityRenderState extractEntity(T entity, float partialTick) {
        return rendererFor(entity).createRenderState(entity, partialTick);
    }

    /** Submits the state through its renderer, moved by x,y,z; nothing when it has none. */
    public <S extends EntityRenderState> void submit(S state, CameraRenderState camera, double x, double y, double z,
            PoseStack poseStack, SubmitNodeCollector collector) {
        EntityRenderer<?, ? super S> renderer = getRenderer(state);
        if (renderer == null) return;
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.submit(state, poseStack, collector, camera);
        poseStack.popPose();
    }

    @SuppressWarnings("unchecked")
    private <T extends Entity> @Nullable EntityRenderer<? super T, ?> rendererFor(T entity) {
        return (EntityRenderer<? super T, ?>) (entity instanceof Player
                ? playerRenderers.get(PlayerModelType.WIDE) : renderers.get(entity.getType()));
    }
}
