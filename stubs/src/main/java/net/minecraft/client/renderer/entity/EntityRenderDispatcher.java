// Stand-in for the host's API (Minecraft/NeoForge): EntityRenderDispatcher, the renderers by entity type and skin model.
package net.minecraft.client.renderer.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Options;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelType;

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
}
