/*
 * Client renderers for the fauna entities. Each one draws a .model.json model with bone rotations
 * worked out every frame. During extractRenderState each renderer copies entity data into a
 * CreatureState. Its Layer then asks the subclass's pose method to fill a fresh bone-to-rotation
 * map, and hands that map, the parents map, light and overlay to CodexDraw. The base EntityModel
 * has no parts and getRenderType returns null, so the visible geometry comes from the layer.
 * Foxbear picks a pose from an entity state code, the lake creature swims faster in some states,
 * and wolves and the tortoise share the quadruped routine with different amplitudes.
 */
package com.belrezo.hxhmod.client.npc;

import com.mojang.blaze3d.vertex.PoseStack;
import com.belrezo.hxhmod.entity.Foxbear;
import com.belrezo.hxhmod.entity.HxhWolf;
import com.belrezo.hxhmod.entity.LakeMaster;
import com.belrezo.hxhmod.entity.RockTortoise;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/** Renderers da fauna, desenhados a partir de um .model.json com rotação por osso. */
public final class CreatureRenderers {

    /**
     * Holds only nested types and static helpers and is never instantiated.
     */
    private CreatureRenderers() {
    }

    /**
     * Per-frame state shared by every renderer here. anim holds the entity's state code (Foxbear,
     * LakeMaster). animTime holds either ticks since that state began (Foxbear) or the attack
     * animation value (wolves, tortoise). A renderer that does not set a field leaves its default.
     */
    public static class CreatureState extends LivingEntityRenderState {
        public int anim;
        public float animTime;
    }

    abstract static class Base<T extends LivingEntity> extends LivingEntityRenderer<T, CreatureState, EntityModel<CreatureState>> {

        /**
         * Key passed to NpcModelData.get for both skin and geometry, so it must match a
         * models/entity/<id>.model.json name.
         */
        private final String modelId;
        /**
         * Uniform scale applied in scale(); the shadow radius is separate and goes straight to the
         * superclass.
         */
        private final float modelScale;

        Base(EntityRendererProvider.Context ctx, String modelId, float modelScale, float shadow) {
            // The Empty model has no parts, so the superclass has nothing of its own to draw; the
            // Layer added below does the drawing.
            super(ctx, new Empty(), shadow);
            this.modelId = modelId;
            this.modelScale = modelScale;
            this.addLayer(new Layer(this));
        }

        @Override
        public CreatureState createRenderState() {
            return new CreatureState();
        }

        @Override
        public Identifier getTextureLocation(CreatureState state) {
            // NpcModelData caches the lookup after the first call, so this is cheap per frame; a
            // model that failed to load gives the fallback skin.
            return NpcModelData.get(modelId).skin();
        }

        @Override
        protected @Nullable RenderType getRenderType(CreatureState state, boolean visible, boolean translucent, boolean glowing) {
            // With a null render type the superclass body model is not drawn; geometry comes only
            // from Layer.submit.
            return null;
        }

        @Override
        protected void scale(CreatureState state, PoseStack poseStack) {
            poseStack.scale(modelScale, modelScale, modelScale);
        }

        /**
         * Subclasses write rotation vectors into rot, keyed by bone name. The head code treats
         * headYaw and headPitch as degrees and converts them to radians.
         */
        abstract void pose(CreatureState state, float headYaw, float headPitch, Map<String, Vector3f> rot);

        /**
         * Maps a child bone to its parent bone for CodexDraw; it is empty by default, and
         * LakeMasterRenderer keeps that default.
         */
        Map<String, String> parents() {
            return Map.of();
        }

        static final class Empty extends EntityModel<CreatureState> {
            Empty() {
                super(new ModelPart(List.of(), Map.of()));
            }
        }

        final class Layer extends RenderLayer<CreatureState, EntityModel<CreatureState>> {
            Layer(RenderLayerParent<CreatureState, EntityModel<CreatureState>> parent) {
                super(parent);
            }

            @Override
            public void submit(PoseStack poseStack, SubmitNodeCollector nodes, int light,
                               CreatureState state, float yRot, float xRot) {
                // A new map each frame, so rotations from a previous frame or another entity
                // cannot carry over.
                Map<String, Vector3f> rot = new HashMap<>();
                pose(state, yRot, xRot, rot);
                // Gathers everything CodexDraw gets: the cached model, this frame's rotations, the
                // parent map, packed light and overlay coordinates derived from the state.
                CodexDraw.submit(poseStack, nodes, NpcModelData.get(modelId), rot, parents(), light,
                        LivingEntityRenderer.getOverlayCoords(state, 0));
            }
        }
    }

    // ---- Raposa Urso: pose escolhida pelo estado da entidade ----
    public static class FoxbearRenderer extends Base<Foxbear> {

        public FoxbearRenderer(EntityRendererProvider.Context ctx) {
            // Model id foxbear, drawn at 0.8 scale with a 1.4 shadow radius.
            super(ctx, "foxbear", 0.8F, 1.4F);
        }

        @Override
        public void extractRenderState(Foxbear entity, CreatureState state, float partialTick) {
            super.extractRenderState(entity, state, partialTick);
            state.anim = entity.state();
            // Ticks since the current state began, smoothed by partialTick. For example, tickCount
            // 110, clientStateStart 100 and partialTick 0.5 give 10.5; pose reads this as t.
            state.animTime = entity.tickCount - entity.clientStateStart + partialTick;
        }

        @Override
        Map<String, String> parents() {
            return PARENTS;
        }

        /**
         * Head, arms and tail are listed under body; the legs are not.
         */
        private static final Map<String, String> PARENTS = Map.of(
                "head", "body", "right_arm", "body", "left_arm", "body", "tail", "body");

        @Override
        void pose(CreatureState s, float yaw, float pitch, Map<String, Vector3f> rot) {
            float limbAngle = s.walkAnimationPos;
            float limbSpeed = Math.min(1.0F, s.walkAnimationSpeed);
            float t = s.animTime;
            float age = s.ageInTicks;
            // limbSpeed is capped at 1, so walk stays between -1 and 1 however fast the entity
            // moves. The opposite signs below put each side's arm and leg out of phase.
            float walk = Mth.cos(limbAngle * 0.5F) * limbSpeed;

            // Slow breathing sway driven by ageInTicks, independent of the state time.
            Vector3f body = new Vector3f(Mth.sin(age * 0.05F) * 0.02F, 0, 0);
            // Pitch is limited to ±30 degrees and yaw to ±45 degrees before conversion to radians.
            Vector3f head = new Vector3f(Mth.clamp(pitch, -30, 30) * Mth.DEG_TO_RAD, Mth.clamp(yaw, -45, 45) * Mth.DEG_TO_RAD, 0);
            Vector3f rArm = new Vector3f(-walk * 0.6F, 0, 0.08F);
            Vector3f lArm = new Vector3f(walk * 0.6F, 0, -0.08F);
            Vector3f rLeg = new Vector3f(walk * 0.8F, 0, 0);
            Vector3f lLeg = new Vector3f(-walk * 0.8F, 0, 0);
            Vector3f tail = new Vector3f(0.15F, Mth.sin(age * 0.10F) * 0.2F + walk * 0.2F, 0);

            // Each case overwrites some parts of the base walking pose; default, and any code not
            // listed, leaves that pose unchanged.
            switch (s.anim) {
                case 1 -> {
                    // k rises and falls once over ten ticks and then stays 0. At t=5, k=1, giving
                    // rArm.x=-1.9 and body.y=-0.25; at t of 10 or more both are 0.
                    float k = Mth.sin(Mth.clamp(t / 10F, 0, 1) * Mth.PI);
                    rArm.x = -1.9F * k;
                    rArm.z = 0.08F + 0.4F * k;
                    body.y = -0.25F * k;
                }
                case 2 -> {
                    body.x = 0.35F;
                    head.x = -0.35F;
                    lArm.x = -0.3F;
                    // Static crouch with a right arm that keeps pumping; sin(t*0.9) repeats about
                    // every 7 ticks.
                    rArm.x = -0.5F + Mth.sin(t * 0.9F) * 0.5F;
                    rLeg.x = -0.25F;
                    lLeg.x = 0.35F;
                }
                case 3 -> {
                    // Uses ageInTicks rather than t, so the gallop phase does not restart when
                    // this state begins.
                    float run = Mth.cos(age * 1.10F);
                    rArm.x = -1.0F + run * 0.5F;
                    lArm.x = -1.0F - run * 0.5F;
                    rLeg.x = run * 1.0F;
                    lLeg.x = -run * 1.0F;
                    body.x = 0.5F;
                    head.x = -0.5F;
                    tail.x = 0.6F;
                }
                case 4 -> {
                    // Body and head roll side to side at the same rate, with the head one radian
                    // ahead in phase.
                    body.z = Mth.sin(t * 0.3F) * 0.15F;
                    body.x = 0.15F;
                    head.x = 0.45F;
                    head.z = Mth.sin(t * 0.3F + 1) * 0.2F;
                    rArm.x = 0.2F;
                    lArm.x = 0.2F;
                }
                case 5 -> {
                    // Smoothstep over 18 ticks, then holds. For example, t=9 gives k=0.5, so both
                    // arms sit at -1.25 and the body at -0.275.
                    float k = ease(t / 18F);
                    body.x = -0.55F * k;
                    head.x = -0.30F * k;
                    rArm.x = lArm.x = -2.5F * k;
                    rArm.z = 0.25F * k;
                    lArm.z = -0.25F * k;
                }
                case 6 -> { // golpe rápido nos 3 primeiros ticks, depois volta ao normal
                    // k reaches 1 at t=3; back starts at t=4 and reaches 1 at t=12, fading the
                    // pose through w. At t=8: k=1, w=0.5, body.x=0.25 and the arms at -0.35.
                    float k = Mth.clamp(t / 3F, 0, 1);
                    float back = Mth.clamp((t - 4) / 8F, 0, 1);
                    float w = 1.0F - back;
                    body.x = Mth.lerp(k, -0.55F, 0.5F) * w;
                    rArm.x = lArm.x = Mth.lerp(k, -2.5F, -0.7F) * w;
                    head.x = 0.2F * w;
                }
                case 7 -> { // entra em 8 ticks, segura até o tick 26 e sai em 4
                    // For example, t=4 gives ease(0.5)=0.5, t=28 gives 1 × 0.5 = 0.5, and t of 30
                    // or more gives 0.
                    float k = ease(Math.min(1, t / 8F)) * (t < 26 ? 1 : Math.max(0, 1 - (t - 26) / 4F));
                    body.x = -0.25F * k;
                    head.x = -0.7F * k;
                    rArm.z = 0.7F * k;
                    lArm.z = -0.7F * k;
                    rArm.x = lArm.x = -0.6F * k;
                }
                case 8 -> {
                    body.x = 0.2F;
                    rArm.x = -1.3F;
                    lArm.x = -1.3F;
                    rLeg.x = 0.5F;
                    lLeg.x = 0.5F;
                    tail.x = 0.5F;
                }
                default -> {
                }
            }
            // All seven bones are written every frame, whichever case ran.
            rot.put("body", body);
            rot.put("head", head);
            rot.put("right_arm", rArm);
            rot.put("left_arm", lArm);
            rot.put("right_leg", rLeg);
            rot.put("left_leg", lLeg);
            rot.put("tail", tail);
        }
    }

    // ---- Mestre do Lago: nado ondulante, mais agitado nos estados 2 a 4 ----
    public static class LakeMasterRenderer extends Base<LakeMaster> {

        public LakeMasterRenderer(EntityRendererProvider.Context ctx) {
            // Scale 1 and no shadow.
            super(ctx, "master_of_lake", 1.0F, 0.0F);
        }

        @Override
        public void extractRenderState(LakeMaster entity, CreatureState state, float partialTick) {
            super.extractRenderState(entity, state, partialTick);
            // Only anim is set; animTime keeps its default, and pose uses ageInTicks instead.
            state.anim = entity.state();
        }

        @Override
        void pose(CreatureState s, float yaw, float pitch, Map<String, Vector3f> rot) {
            boolean agitated = s.anim == 3 || s.anim == 2 || s.anim == 4; // estados agitados: nado mais rápido e amplo
            // Scaling age speeds every oscillation below by 2.6 in agitated states, and swim's
            // amplitude grows 1.6 times. For example, body yaw peaks at 0.04 when calm and 0.064
            // when agitated.
            float age = s.ageInTicks * (agitated ? 2.6F : 1.0F);
            float swim = Mth.sin(age * 0.12F) * (agitated ? 1.6F : 1.0F);
            rot.put("body", new Vector3f(0, swim * 0.04F, 0));
            rot.put("head", new Vector3f(Mth.sin(age * 0.05F) * 0.05F, -swim * 0.06F, 0));
            rot.put("tail", new Vector3f(0, swim * 0.4F, 0));
            // Runs once for side -1, then once for side 1. Multiplying by side mirrors the z
            // angles, so the two flanks swing in opposite directions.
            for (int side : new int[]{-1, 1}) {
                for (int i = 0; i < 5; i++) {
                    // The phase steps 0.9 radians per leg index, so the five legs on a side ripple
                    // as a wave instead of moving together.
                    float a = Mth.sin(age * 0.18F + i * 0.9F) * 0.35F;
                    // Produces keys leg_-1_0 through leg_1_4, ten in all; pectoral_-1 and
                    // pectoral_1 are added below.
                    rot.put("leg_" + side + "_" + i, new Vector3f(0, 0, a * side));
                }
                rot.put("pectoral_" + side, new Vector3f(0, 0, Mth.sin(age * 0.15F) * 0.45F * side));
            }
        }
    }

    /**
     * Clamped smoothstep 3x²−2x³: ease(0)=0, ease(0.5)=0.5 and ease(1)=1, with zero slope at both
     * ends so poses start and stop gently.
     */
    private static float ease(float x) {
        x = Mth.clamp(x, 0, 1);
        return x * x * (3 - 2 * x);
    }

    /** Quadrúpede genérico: respiração, passada em diagonal, cauda e investida de cabeça no ataque. */
    static void quadruped(CreatureState s, float yaw, float pitch, Map<String, Vector3f> rot, float legAmp, float tailAmp, float attPitch) {
        float limbAngle = s.walkAnimationPos;
        float limbSpeed = Math.min(1.0F, s.walkAnimationSpeed);
        float age = s.ageInTicks;
        // legAmp scales the stride. The puts below pair the right arm with the left leg and the
        // left arm with the right leg, each pair opposite the other, giving a diagonal gait.
        float walk = Mth.cos(limbAngle * 0.6662F) * limbSpeed * legAmp;
        // animTime is read as a 0-to-1 attack progress: 0 and 1 give 0, and 0.5 gives the full
        // lunge of 1.
        float attack = Mth.sin(s.animTime * Mth.PI);

        // attPitch scales the lunge for both body and head. At full lunge with attPitch 1, the
        // body tips by 0.12 and the head by 0.5 on top of the look pitch.
        Vector3f body = new Vector3f(Mth.sin(age * 0.06F) * 0.015F + attack * 0.12F * attPitch, 0, 0);
        Vector3f head = new Vector3f(Mth.clamp(pitch, -30, 30) * Mth.DEG_TO_RAD + attack * 0.5F * attPitch,
                Mth.clamp(yaw, -45, 45) * Mth.DEG_TO_RAD, 0);

        rot.put("body", body);
        rot.put("head", head);
        rot.put("right_arm", new Vector3f(walk, 0, 0));
        rot.put("left_leg", new Vector3f(walk, 0, 0));
        rot.put("left_arm", new Vector3f(-walk, 0, 0));
        rot.put("right_leg", new Vector3f(-walk, 0, 0));
        // The tail lifts with movement speed and sways with age; tailAmp scales the lift, the sway
        // and the walk-linked part together.
        rot.put("tail", new Vector3f(0.1F + limbSpeed * 0.3F * tailAmp, Mth.sin(age * 0.15F) * 0.25F * tailAmp + walk * 0.2F * tailAmp, 0));
    }

    /**
     * Head and tail follow the body; the limbs are not listed.
     */
    private static final Map<String, String> QUAD_PARENTS = Map.of(
            "head", "body", "tail", "body");

    // ---- Lobos (noturno e alfa): quadrúpede padrão ----
    public static class WolfRenderer extends Base<HxhWolf> {

        /**
         * Scale is always 1; model id and shadow vary with the wolf kind.
         */
        public WolfRenderer(EntityRendererProvider.Context ctx, String modelId, float shadow) {
            super(ctx, modelId, 1.0F, shadow);
        }

        /**
         * Factories that fit a renderer-provider reference and differ only in model id and shadow
         * radius.
         */
        public static WolfRenderer night(EntityRendererProvider.Context ctx) {
            return new WolfRenderer(ctx, "night_wolf", 0.6F);
        }

        public static WolfRenderer alpha(EntityRendererProvider.Context ctx) {
            return new WolfRenderer(ctx, "alpha_wolf", 0.7F);
        }

        @Override
        public void extractRenderState(HxhWolf entity, CreatureState state, float partialTick) {
            super.extractRenderState(entity, state, partialTick);
            // animTime holds the attack animation value at this partial tick, which quadruped
            // turns into the lunge curve.
            state.animTime = entity.getAttackAnim(partialTick);
        }

        @Override
        Map<String, String> parents() {
            return QUAD_PARENTS;
        }

        @Override
        void pose(CreatureState s, float yaw, float pitch, Map<String, Vector3f> rot) {
            // Full amplitudes for stride, tail and lunge.
            quadruped(s, yaw, pitch, rot, 1.0F, 1.0F, 1.0F);
        }
    }

    // ---- Tartaruga de pedra: quadrúpede lento e baixo ----
    public static class RockTortoiseRenderer extends Base<RockTortoise> {

        public RockTortoiseRenderer(EntityRendererProvider.Context ctx) {
            // Model id rock_tortoise, scale 1, shadow radius 0.9.
            super(ctx, "rock_tortoise", 1.0F, 0.9F);
        }

        @Override
        public void extractRenderState(RockTortoise entity, CreatureState state, float partialTick) {
            super.extractRenderState(entity, state, partialTick);
            state.animTime = entity.getAttackAnim(partialTick);
        }

        @Override
        Map<String, String> parents() {
            return QUAD_PARENTS;
        }

        @Override
        void pose(CreatureState s, float yaw, float pitch, Map<String, Vector3f> rot) {
            // passada, cauda e investida mais contidas que as do quadrúpede padrão
            quadruped(s, yaw, pitch, rot, 0.45F, 0.3F, 0.6F);
            // quadruped always puts a body entry, so get finds one here. The peak lunge share of
            // body.x, 0.072, becomes about 0.022.
            rot.get("body").x *= 0.3F; // corpo quase sem inclinação
        }
    }
}
