/*
 * Renders HxhNpc entities through the living-entity pipeline with a model that has no parts, so
 * every visible face comes from one added layer. extractRenderState copies the NPC kind's model id
 * into the render state, and both the texture lookup and the layer resolve NpcModelData by that
 * id. getRenderType returns null so the base renderer submits no model itself. The layer then
 * builds per-part biped rotations from the walk and look values and passes them to CodexDraw.
 */
package com.belrezo.hxhmod.client.npc;

import com.mojang.blaze3d.vertex.PoseStack;
import com.belrezo.hxhmod.npc.HxhNpc;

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
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

public class NpcRenderer extends LivingEntityRenderer<HxhNpc, NpcRenderState, EntityModel<NpcRenderState>> {
	/**
	 * Uniform factor applied in scale(); 0.9375 is 15/16 of the unscaled size on every axis.
	 */
	private static final float SCALE = 0.9375f;

	public NpcRenderer(EntityRendererProvider.Context ctx) {
		// The 0.5 is the shadow radius; the empty model keeps the base class satisfied without
		// adding any geometry.
		super(ctx, new EmptyModel(), 0.5f);
		this.addLayer(new CodexLayer(this));
	}

	/** No vanilla geometry; the layer draws the codex faces. */
	static final class EmptyModel extends EntityModel<NpcRenderState> {
		EmptyModel() {
			super(new ModelPart(List.of(), Map.of()));
		}
	}

	@Override
	public NpcRenderState createRenderState() {
		return new NpcRenderState();
	}

	@Override
	public void extractRenderState(HxhNpc npc, NpcRenderState state, float partialTick) {
		super.extractRenderState(npc, state, partialTick);
		// Runs after super so the shared fields are filled first; the model id is the only
		// NPC-specific value that texture lookup and the layer read.
		state.modelId = npc.kind().modelId();
	}

	@Override
	public Identifier getTextureLocation(NpcRenderState state) {
		// Skin comes from the same NpcModelData entry the layer draws, keyed by the id set in
		// extractRenderState.
		return NpcModelData.get(state.modelId).skin();
	}

	@Override
	protected @Nullable RenderType getRenderType(NpcRenderState state, boolean bodyVisible, boolean translucent, boolean glowing) {
		return null; // no vanilla model submission; the codex layer draws the model
	}

	@Override
	protected void scale(NpcRenderState state, PoseStack pose) {
		pose.scale(SCALE, SCALE, SCALE);
	}

	/** Animates the codex model as a biped from limb swing and look angles. */
	static final class CodexLayer extends RenderLayer<NpcRenderState, EntityModel<NpcRenderState>> {
		CodexLayer(RenderLayerParent<NpcRenderState, EntityModel<NpcRenderState>> parent) {
			super(parent);
		}

		@Override
		public void submit(PoseStack pose, SubmitNodeCollector collector, int bright,
				NpcRenderState state, float rotY, float rotX) {
			NpcModelData.Model data = NpcModelData.get(state.modelId);
			// With no faces the NPC draws nothing at all, since the base model is empty too.
			if (data.faces().isEmpty()) {
				return; // no codex geometry: nothing to draw
			}
			float swing = state.walkAnimationPos;
			// Capped at 1 so fast movement cannot push limb swing past the walking amplitude.
			float amount = Math.min(1f, state.walkAnimationSpeed);
			float yaw = rotY * Mth.DEG_TO_RAD;
			float pitch = rotX * Mth.DEG_TO_RAD;
			// With amount 1, walk ranges from -1 to 1; arms take opposite signs and legs are
			// scaled by 1.4, so at walk 1 the right leg pitches 1.4 rad while the right arm
			// pitches -1.
			float walk = Mth.cos(swing * 0.6662f) * amount;
			// Gentle idle sway, plus per-arm roll so the arms hang slightly away from the body.
			float idle = Mth.sin(state.ageInTicks * 0.067f) * 0.05f;
			Map<String, Vector3f> rotations = new HashMap<>();
			rotations.put("head", new Vector3f(pitch, yaw, 0.0f));
			rotations.put("body", new Vector3f());
			rotations.put("right_arm", new Vector3f(-walk, 0.0f, 0.03f + idle)); // right = -X
			rotations.put("left_arm", new Vector3f(walk, 0.0f, -0.03f - idle));
			rotations.put("right_leg", new Vector3f(walk * 1.4f, 0.0f, 0.0f));
			rotations.put("left_leg", new Vector3f(-walk * 1.4f, 0.0f, 0.0f));
			// No extra per-part offsets are passed; an overlay value of 0 is used when computing
			// the overlay coordinates.
			CodexDraw.submit(pose, collector, data, rotations, Map.of(), bright,
					LivingEntityRenderer.getOverlayCoords(state, 0f));
		}
	}
}
