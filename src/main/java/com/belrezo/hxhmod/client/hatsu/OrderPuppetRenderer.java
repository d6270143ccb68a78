/*
 * Draws the puppet entity without any vanilla body model, so every visible part comes from one
 * added layer. Each frame, extractRenderState copies the entity's model id and sun/moon flag into
 * State. PuppetLayer looks up that model's face mesh and builds per-part rotations from the walk
 * animation and head angles. It submits the mesh through CodexDraw, then adds camera-facing
 * glowing quads: one above the head, and two more only when the entity is sun/moon stamped. The
 * body texture comes from the same model-id lookup as the mesh.
 */
package com.belrezo.hxhmod.client.hatsu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.belrezo.hxhmod.client.npc.CodexDraw;
import com.belrezo.hxhmod.client.npc.NpcModelData;
import com.belrezo.hxhmod.entity.OrderPuppetEntity;

import java.util.HashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

public class OrderPuppetRenderer
        extends LivingEntityRenderer<OrderPuppetEntity, OrderPuppetRenderer.State,
                EntityModel<OrderPuppetRenderer.State>> {

    // Boneco "menor": escala fixa abaixo de 1 (proporção humana), sem nenhum
    // bob/squash.
    private static final float SCALE = 0.9375f;
    /**
     * All three glowing sprites use this texture, and drawSprite reads it as a horizontal strip of
     * eight animation frames.
     */
    private static final Identifier FLAME =
            Identifier.fromNamespaceAndPath("hxhmod",
                    "textures/entity/aura_flame.png");

    /**
     * Filled by extractRenderState each frame, so the field defaults only apply before the first
     * extraction.
     */
    public static class State extends LivingEntityRenderState {
        public String modelId = "morador_colete";
        public boolean sunMoon;
    }

    public OrderPuppetRenderer(EntityRendererProvider.Context context) {
        // The third argument is the shadow radius.
        super(context, new EmptyModel(), 0.45f);
        addLayer(new PuppetLayer(this));
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(OrderPuppetEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // The layer reads these copies instead of the entity, keeping rendering tied to the
        // extracted state.
        state.modelId = entity.modelId();
        state.sunMoon = entity.isSunMoonStamped();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        // Uses the same NpcModelData entry as PuppetLayer, so mesh and skin always come from one
        // model id.
        return NpcModelData.get(state.modelId).skin();
    }

    // Sem camada de corpo vanilla: só a malha de faces do codex (full-skin) +
    // as camadas extras.
    @Override
    @Nullable
    protected RenderType getRenderType(State state, boolean bodyVisible,
                                       boolean translucent, boolean glowing) {
        // With no render type the base renderer submits nothing for EmptyModel, but layers still
        // run, so PuppetLayer draws the whole figure.
        return null;
    }

    // Sem nametag.
    @Override
    protected boolean shouldShowName(OrderPuppetEntity entity, double distSqr) {
        return false;
    }

    @Override
    protected void scale(State state, PoseStack poseStack) {
        // Applied before the layers submit, so the head and sprite anchor points transformed in
        // PuppetLayer already include this shrink.
        poseStack.scale(SCALE, SCALE, SCALE);
    }

    /** Sem modelo próprio; o getRenderType nulo impede o draw. */
    static final class EmptyModel extends EntityModel<State> {
        EmptyModel() {
            // A root part with no cubes and no children, so the model has nothing of its own to
            // draw.
            super(new ModelPart(java.util.List.of(), java.util.Map.of()));
        }
    }

    /**
     * Malha full-skin Java do codex com balanço de andar, + chama
     * + símbolos sol/lua flutuando.
     */
    static final class PuppetLayer
            extends RenderLayer<State, EntityModel<State>> {

        PuppetLayer(RenderLayerParent<State, EntityModel<State>> parent) {
            super(parent);
        }

        @Override
        public void submit(PoseStack poseStack, SubmitNodeCollector collector,
                           int lightCoords, State state, float yRot, float xRot) {
            NpcModelData.Model model = NpcModelData.get(state.modelId);
            // An empty mesh returns before anything is drawn, including the flame and sun/moon
            // sprites.
            if (model.faces().isEmpty()) return;

            // Balanço de andar.
            float pos = state.walkAnimationPos;
            // Clamping to 1 caps the limb swing at 0.7 rad however fast the entity moves.
            float speed = Math.min(1f, state.walkAnimationSpeed);
            // Yaw and pitch arrive in degrees and are converted to radians for the rotation
            // vectors.
            float headY = yRot * (float) (Math.PI / 180.0);
            float headX = xRot * (float) (Math.PI / 180.0);
            // Example: at pos 0 and speed 1, armSwing is 0.7, giving right arm 0.5, left arm 1.2,
            // right leg 0.91 and left leg -0.91 rad.
            float armSwing = Mth.cos(pos * 0.6662f) * speed * 0.7f;
            java.util.Map<String, Vector3f> rot = new HashMap<>();
            // The z term is an idle sway of ±0.06 rad with a period of about 63 ticks, independent
            // of walking.
            rot.put("head", new Vector3f(headX + 0.08f, headY,
                    Mth.sin(state.ageInTicks * 0.1f) * 0.06f));
            rot.put("body", new Vector3f());
            // Both arms rest at 0.85 rad forward and swing half as far as the legs in opposite
            // directions, with a small outward roll.
            rot.put("right_arm", new Vector3f(0.85f - armSwing * 0.5f, 0, 0.06f));
            rot.put("left_arm", new Vector3f(0.85f + armSwing * 0.5f, 0, -0.06f));
            rot.put("right_leg", new Vector3f(armSwing * 1.3f, 0, 0));
            rot.put("left_leg", new Vector3f(-armSwing * 1.3f, 0, 0));

            // The overlay is taken with zero white-flash, so only the hurt tint from the state
            // applies.
            CodexDraw.submit(poseStack, collector, model, rot, java.util.Map.of(),
                    lightCoords,
                    LivingEntityRenderer.getOverlayCoords(state, 0.0f));

            // Chama + sol/lua billboardados na câmera.
            Quaternionf cam = Minecraft.getInstance().gameRenderer.mainCamera().rotation();
            RenderType glowType = RenderTypes.energySwirl(OrderPuppetRenderer.FLAME, 0f, 0f);

            // Chama acima da cabeça (coords de entidade, depois do scale).
            Vector3f headPos = poseStack.last().pose().transformPosition(
                    new Vector3f(0f, -0.35f, -0.28f), new Vector3f());
            drawSprite(collector, headPos, cam, glowType, 0.22f, 0.22f,
                    0xFFE53935, state.ageInTicks, 0);

            // The sun and moon sprites appear only for stamped puppets.
            if (state.sunMoon) {
                Vector3f sunPos = poseStack.last().pose().transformPosition(
                        new Vector3f(-0.22f, 0.35f, 0.22f), new Vector3f());
                Vector3f moonPos = poseStack.last().pose().transformPosition(
                        new Vector3f(0.22f, 0.35f, 0.22f), new Vector3f());
                // Frame offsets 2 and 5 shift these sprites by 6 and 15 frames, so all three
                // animate out of phase.
                drawSprite(collector, sunPos, cam, glowType, 0.28f, 0.28f,
                        0xFFFFCA28, state.ageInTicks, 2);
                drawSprite(collector, moonPos, cam, glowType, 0.28f, 0.28f,
                        0xFF29B6F6, state.ageInTicks, 5);
            }
        }

        /** Quad de sprite do atlas (frame da animação) billboardado na câmera. */
        private static void drawSprite(SubmitNodeCollector collector, Vector3f c,
                                       Quaternionf cam, RenderType type,
                                       float hw, float hh, int color, float t,
                                       int index) {
            // A fresh stack means the quad's orientation comes only from the camera rotation, not
            // the entity's transforms.
            PoseStack sp = new PoseStack();
            sp.translate(c.x, c.y, c.z);
            sp.mulPose(cam);
            // Example: t = 20 with index 2 gives (8 + 6) mod 8 = 6, so u runs from 0.75 to 0.875;
            // floorMod keeps the frame non-negative.
            int frame = Math.floorMod((int) (t * 0.4f) + index * 3, 8);
            float u0 = frame / 8f;
            float u1 = (frame + 1) / 8f;
            // Full-bright light 0xF000F0 ignores lightCoords, so the sprites glow in the dark; v =
            // 1 is the quad's bottom edge.
            collector.order(1).submitCustomGeometry(sp, type, (pose, buf) -> {
                buf.addVertex(pose, -hw, -hh, 0f).setColor(color)
                        .setUv(u0, 1f).setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(0xF000F0).setNormal(pose, 0f, 0f, 1f);
                buf.addVertex(pose, hw, -hh, 0f).setColor(color)
                        .setUv(u1, 1f).setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(0xF000F0).setNormal(pose, 0f, 0f, 1f);
                buf.addVertex(pose, hw, hh, 0f).setColor(color)
                        .setUv(u1, 0f).setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(0xF000F0).setNormal(pose, 0f, 0f, 1f);
                buf.addVertex(pose, -hw, hh, 0f).setColor(color)
                        .setUv(u0, 0f).setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(0xF000F0).setNormal(pose, 0f, 0f, 1f);
            });
        }
    }
}
