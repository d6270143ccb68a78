// Stand-in for the host's API (Minecraft/NeoForge): RenderLivingEvent; Pre is posted by a living entity's renderer
// before it submits the model, with the state and pose it will use (cancelled: the entity is not drawn).
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderLivingEvent<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends Event {
    private final S renderState;
    private final PoseStack poseStack;

    protected RenderLivingEvent(S renderState, PoseStack poseStack) {
        this.renderState = renderState;
        this.poseStack = poseStack;
    }

    public S getRenderState() { return renderState; }

    public PoseStack getPoseStack() { return poseStack; }

    public static class Pre<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
            extends RenderLivingEvent<T, S, M> implements ICancellableEvent {
        public Pre(S renderState, PoseStack poseStack) {
            super(renderState, poseStack);
        }
    }
}
