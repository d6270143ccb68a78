package com.belrezo.hxhmod.client.hatsu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.belrezo.hxhmod.client.npc.CodexDraw;
import com.belrezo.hxhmod.client.npc.NpcModelData;
import com.belrezo.hxhmod.entity.IndoorFish;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/** Renders {@link IndoorFish} with its "indoor_fish" model, whose part rotations
 *  are animated per frame — a swim S-wave down the spine, tail beat,
 *  pectoral flap, head bob. */
public class IndoorFishRenderer extends EntityRenderer<IndoorFish, IndoorFishRenderer.State> {

    public static class State extends EntityRenderState {
        public float yaw, pitch;
        public float t;
    }

    public IndoorFishRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(IndoorFish entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // rotLerp takes the short way across the ±180° wrap; pitch doesn't wrap, so a plain lerp
        // is used.
        state.yaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        state.pitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        // Adding the partial tick keeps the animation smooth between game ticks.
        state.t = entity.tickCount + partialTick;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector,
            CameraRenderState camera) {
        pose.pushPose();
        // Yaw and pitch the fish about a pivot 0.9 blocks up.
        pose.translate(0.0, 0.9, 0.0);
        // The translate–rotate–translate order turns the fish about the pivot, not its feet.
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - state.yaw));
        pose.mulPose(Axis.XP.rotationDegrees(-state.pitch));
        pose.translate(0.0, -0.9, 0.0);
        pose.scale(-1.0F, -1.0F, 1.0F);        // flip the model upright
        pose.translate(0.0F, -1.501F, 0.0F);   // model-space offset

        Map<String, Vector3f> rot = new HashMap<>();
        // Body S-wave: each spine bone lags the one ahead by a fraction of the phase.
        for (int i = 0; i < 14; i++) {
            // k runs from 0 at spine_00 to 1 at spine_13, so spine_00 stays still.
            float k = i / 13.0F; // amplitude grows toward the tail
            // Zero-padded names (spine_00 … spine_13) must match the model's bone names.
            rot.put(String.format("spine_%02d", i),
                    new Vector3f(0.0F, Mth.sin(state.t * 0.35F - i * 0.45F) * 0.10F * k, 0.0F));
        }
        // Tail fin beats the same wave, strongest.
        rot.put("tail", new Vector3f(0.0F, Mth.sin(state.t * 0.35F - 6.5F) * 0.45F, 0.0F));
        rot.put("head", new Vector3f(Mth.sin(state.t * 0.2F) * 0.05F, Mth.sin(state.t * 0.35F + 0.6F) * 0.06F, 0.0F));
        float flap = Mth.sin(state.t * 0.5F) * 0.35F;
        rot.put("pectoral_right", new Vector3f(0.0F, 0.0F, 0.2F + flap));
        // The left fin mirrors the right with opposite signs, so both flap together.
        rot.put("pectoral_left", new Vector3f(0.0F, 0.0F, -0.2F - flap));

        CodexDraw.submit(pose, collector, NpcModelData.get("indoor_fish"), rot,
                Map.of(), state.lightCoords, OverlayTexture.NO_OVERLAY);
        // Popped before super.submit so the base renderer draws with the untouched pose.
        pose.popPose();
        super.submit(state, pose, collector, camera);
    }
}
