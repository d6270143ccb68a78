/*
 * Draws a yoyo entity as a spinning item model with a straight line back to its owner's hand.
 * extractRenderState copies per-frame data into State: the item model, spin angle, owner yaw and
 * the offset from the yoyo to the hand. submit then draws from State alone. The hand is placed
 * from the camera's near plane when the local player is in first person, and from the owner's body
 * yaw otherwise.
 */
package com.belrezo.hxhmod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.belrezo.hxhmod.entity.YoyoEntity;
import com.belrezo.hxhmod.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Renders the yoyo item spinning, with a line back to its owner's hand. */
public class YoyoRenderer extends EntityRenderer<YoyoEntity, YoyoRenderer.State> {

    /**
     * Taken from the provider context and used every frame to refill the item model in the state.
     */
    private final ItemModelResolver itemModelResolver;

    public YoyoRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemModelResolver = context.getItemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public boolean shouldRender(YoyoEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // Rendered only while the yoyo has an owner
        return entity.owner() != null;
    }

    // Not frustum-culled; the string spans to the owner's hand
    @Override
    protected boolean affectedByCulling(YoyoEntity entity) {
        return false;
    }

    @Override
    public void extractRenderState(YoyoEntity entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // The KILLUA_YOYO item model is always shown, in the ground display context.
        itemModelResolver.updateForNonLiving(state.item, new ItemStack(ModItems.KILLUA_YOYO.get()),
                ItemDisplayContext.GROUND, entity);
        // Spins 70 degrees per tick, with partialTicks for smooth motion between ticks.
        state.spin = ((entity.tickCount + partialTicks) * 70f);
        Player owner = entity.owner();
        if (owner == null) {
            // With no owner the line has zero length and the yaw keeps its previous value.
            state.lineOffset = Vec3.ZERO;
            return;
        }
        state.yaw = owner.getViewYRot(partialTicks);
        Vec3 here = entity.getPosition(partialTicks);
        // The offset is taken from the yoyo's interpolated position because submit draws with the
        // entity at the origin.
        state.lineOffset = handPos(owner, partialTicks).subtract(here);
    }

    private Vec3 handPos(Player owner, float partialTicks) {
        // side is +1 or -1 and mirrors the hand offset for a left main arm.
        int side = owner.getMainArm() == HumanoidArm.RIGHT ? 1 : -1;
        Minecraft mc = Minecraft.getInstance();
        if (this.entityRenderDispatcher.options.getCameraType().isFirstPerson()
                && owner == mc.player) {
            float fov = this.entityRenderDispatcher.options.fov().get();
            // The near-plane point is pushed out by a factor inversely proportional to fov: about
            // 13.7 at fov 70 and about 10.7 at fov 90.
            double scale = 960.0 / fov;
            Vec3 view = this.entityRenderDispatcher.camera.getNearPlane(fov)
                    .getPointOnPlane(side * 0.525f, -0.1f)
                    .scale(scale);
            return owner.getEyePosition(partialTicks).add(view);
        }
        // Body yaw in radians; a hand 0.35 to the side and 0.8 forward is rotated by it and placed
        // 0.45 below the eyes.
        float yRot = Mth.lerp(partialTicks, owner.yBodyRotO, owner.yBodyRot) * (float) (Math.PI / 180);
        double sin = Mth.sin(yRot), cos = Mth.cos(yRot);
        double right = side * 0.35;
        double fwd = 0.8; // the hand stands a little in front of the body
        // At yaw 0 this gives an offset of (-0.35·side, -0.45, 0.8) from the eye position.
        return owner.getEyePosition(partialTicks).add(
                -cos * right - sin * fwd, -0.45, -sin * right + cos * fwd);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();

        // The yoyo body, turned to the owner's yaw and spun around its X axis
        poseStack.pushPose();
        // Turns the body to the negated owner yaw, then spins it about X by the accumulated spin
        // angle.
        poseStack.mulPose(Axis.YP.rotationDegrees(-state.yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(state.spin));
        poseStack.scale(0.55f, 0.55f, 0.55f);
        state.item.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        // The inner push and pop keep the rotation and the 0.55 scale off the line, whose end
        // point is a world-space offset.
        poseStack.popPose();

        // The string, from the yoyo to the owner's hand
        final float xa = (float) state.lineOffset.x;
        final float ya = (float) state.lineOffset.y;
        final float za = (float) state.lineOffset.z;
        final float width = Minecraft.getInstance().gameRenderer.gameRenderState().windowRenderState.appropriateLineWidth;
        collector.submitCustomGeometry(poseStack, RenderTypes.lines(), (pose, buffer) -> {
            // The normal is the unit line direction; a zero-length line falls back to straight up
            // (0, 1, 0).
            float len = Mth.sqrt(xa * xa + ya * ya + za * za);
            float nx = len > 0f ? xa / len : 0f;
            float ny = len > 0f ? ya / len : 1f;
            float nz = len > 0f ? za / len : 0f;
            buffer.addVertex(pose, 0f, 0f, 0f).setColor(0xFFE8E8F0).setNormal(pose, nx, ny, nz).setLineWidth(width);
            buffer.addVertex(pose, xa, ya, za).setColor(0xFFE8E8F0).setNormal(pose, nx, ny, nz).setLineWidth(width);
        });

        poseStack.popPose();
        // super.submit is called after the outer pop, so the base renderer gets the pose stack
        // back unchanged.
        super.submit(state, poseStack, collector, camera);
    }

    /**
     * Per-frame data filled by extractRenderState and read by submit.
     */
    public static class State extends EntityRenderState {
        public final ItemStackRenderState item = new ItemStackRenderState();
        public Vec3 lineOffset = Vec3.ZERO;
        public float spin;
        public float yaw;
    }
}
