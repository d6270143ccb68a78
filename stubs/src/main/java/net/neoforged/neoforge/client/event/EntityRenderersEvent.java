// Stand-in for the host's API (Minecraft/NeoForge): EntityRenderersEvent (mod bus): renderers for entity types, then
// extra layers on the player renderers; both go to the client's EntityRenderDispatcher.
package net.neoforged.neoforge.client.event;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.bus.api.Event;
import org.jspecify.annotations.Nullable;

public abstract class EntityRenderersEvent extends Event implements net.neoforged.fml.event.IModBusEvent {
    protected final EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();

    public static class RegisterRenderers extends EntityRenderersEvent {
        /** Fired once per client start, on renderers built anew. */
        public RegisterRenderers() {
            dispatcher.reload();
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            dispatcher.register(type, provider);
        }
    }

    public static class AddLayers extends EntityRenderersEvent {
        /** The player skin models (wide and slim arms). */
        public Set<PlayerModelType> getSkins() {
            return EnumSet.allOf(PlayerModelType.class);
        }

        public <T extends LivingEntity> @Nullable AvatarRenderer<T> getPlayerRenderer(PlayerModelType skin) {
            return dispatcher.getPlayerRenderer(skin);
        }
    }
}
