/*
 * Draws the summon each frame. extractRenderState copies the owner's interpolated body yaw, a tick
 * clock, a rank clamped to 1..3, the strike data and a beam end offset into State. submit wraps
 * all drawing in an AuraTint begin/end pair. submitTinted draws the beam first, then turns the
 * pose into the model frame. It computes a rotation for every strike-arm bone, draws the rank's
 * codex model, and places flame sprites along the bones using the same rotations and hidden set.
 * Bone boxes are computed once per model id and kept in a static map shared by all renderer
 * instances.
 */
package com.belrezo.hxhmod.client.hatsu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.belrezo.hxhmod.client.npc.CodexDraw;
import com.belrezo.hxhmod.client.npc.NpcModelData;
import com.belrezo.hxhmod.entity.KannonEntity;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3f;

/**
 * Renders the Kannon summon: the rank's codex model with its strike arms posed, flame glow
 * sprites along the bones, and the focus beam from its eyes to the target.
 */
public class KannonRenderer extends EntityRenderer<KannonEntity, KannonRenderer.State> {

    public static class State extends EntityRenderState {
        /**
         * t is ticks plus partial tick. strikeAge is measured from the entity's strikeTick, and
         * the pose code ignores negative ages through its active >= 0 checks.
         */
        public float yaw, t, strikeAge;
        public int rank, strikeArm, strikeKind, aura;
        public boolean ownerView, cameraInside, beam;
        public float bx, by, bz;   // beam target relative to entity position
    }

    /** ordered strike arm bone names per rank. */
    public static final List<List<String>> STRIKE_ARMS = List.of(
            List.of("upper_right", "upper_left", "lower_right", "lower_left"),
            List.of("fan_high_right", "fan_high_left", "fan_upper_right", "fan_upper_left",
                    "fan_middle_right", "fan_middle_left", "fan_lower_right", "fan_lower_left",
                    "fan_low_right", "fan_low_left"),
            arms3());

    /**
     * Builds the rank 3 arm list: the two overhead bones, then fan_0_right, fan_0_left up to
     * fan_9_left, 22 names in all. The order matters because strikeArm and the FIRST/THIRD cases
     * index into it.
     */
    private static List<String> arms3() {
        java.util.ArrayList<String> l = new java.util.ArrayList<>(List.of("overhead_right", "overhead_left"));
        for (int i = 0; i < 10; i++) {
            l.add("fan_" + i + "_right");
            l.add("fan_" + i + "_left");
        }
        return List.copyOf(l);
    }

    public KannonRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public boolean shouldRender(KannonEntity entity, Frustum culler, double camX, double camY, double camZ) {
        // Returns true for every frustum, so the model and beam are submitted even when the
        // entity's own position is off-screen.
        return true;
    }

    @Override
    public void extractRenderState(KannonEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // The owner is looked up by id each frame. When it is a living entity, the model faces the
        // owner's interpolated body yaw; otherwise it falls back to the entity's own yaw.
        Entity owner = entity.level().getEntity(entity.ownerId());
        state.yaw = owner instanceof net.minecraft.world.entity.LivingEntity le
                ? Mth.rotLerp(partialTick, le.yBodyRotO, le.yBodyRot) : entity.getYRot();
        state.t = entity.tickCount + partialTick;
        // The clamp keeps STRIKE_ARMS.get(rank - 1) and the "guanyin_rank" model id in range, e.g.
        // rank 0 draws as 1 and rank 5 as 3.
        state.rank = Math.max(1, Math.min(3, entity.rank()));
        // Only a player owner supplies an aura color; any other owner gives 0, which submit hands
        // to AuraTint.begin along with GOLD.
        state.aura = owner instanceof Player pl ? com.belrezo.hxhmod.client.nen.NenClient.data(pl).color() : 0;
        state.strikeArm = entity.strikeArm();
        state.strikeKind = entity.strikeKind();
        state.strikeAge = entity.tickCount + partialTick - entity.strikeTick();
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // True only when the local player owns the summon and is in first person; this drives the
        // hidden bones and the lower alpha.
        state.ownerView = mc.player != null && owner == mc.player
                && mc.options.getCameraType().isFirstPerson();
        state.cameraInside = mc.getCameraEntity() == entity;
        // A negative beamTarget means no entity target; an id that no longer resolves also yields
        // null and falls through to the focus point check.
        Entity target = entity.beamTarget() >= 0 ? entity.level().getEntity(entity.beamTarget()) : null;
        if (target != null) {
            state.beam = true;
            state.bx = (float) (Mth.lerp(partialTick, target.xo, target.getX()) - Mth.lerp(partialTick, entity.xo, entity.getX()));
            // Aims at half the target's bounding-box height, so the beam meets the body rather
            // than the feet.
            state.by = (float) (Mth.lerp(partialTick, target.yo, target.getY()) + target.getBbHeight() * 0.5
                    - Mth.lerp(partialTick, entity.yo, entity.getY()));
            state.bz = (float) (Mth.lerp(partialTick, target.zo, target.getZ()) - Mth.lerp(partialTick, entity.zo, entity.getZ()));
        } else if (entity.hasBeamPos()) {
            state.beam = true;                 // block / ground focus point
            // The focus point is in absolute world coordinates, so the interpolated entity
            // position is subtracted to match the entity-relative frame beam() draws in.
            state.bx = (float) (entity.beamX() - Mth.lerp(partialTick, entity.xo, entity.getX()));
            state.by = (float) (entity.beamY() - Mth.lerp(partialTick, entity.yo, entity.getY()));
            state.bz = (float) (entity.beamZ() - Mth.lerp(partialTick, entity.zo, entity.getZ()));
        } else {
            state.beam = false;                // no target and no focus point: no beam
        }
    }

    private static final net.minecraft.resources.Identifier FLAME =
            net.minecraft.resources.Identifier.fromNamespaceAndPath("hxhmod", "textures/entity/aura_flame.png");

    private static final int GOLD = 0xFFD54F;   // Kannon's gold

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // end() sits in finally, so the tint is closed even if drawing throws.
        com.belrezo.hxhmod.client.vfx.AuraTint.begin(state.aura, GOLD);   // drawn art adapts
        try {
            submitTinted(state, pose, collector, camera);
        } finally {
            com.belrezo.hxhmod.client.vfx.AuraTint.end();
        }
    }

    private void submitTinted(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // The beam is drawn before pushPose, in the unrotated entity frame that bx, by and bz were
        // measured in.
        if (state.beam) beam(state, pose, collector);
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(180f - state.yaw));
        // After flipping X and Y, translating by -1.501 moves the model origin 1.501 blocks up in
        // the prior frame, with model Y pointing down.
        pose.scale(-1f, -1f, 1f);
        pose.translate(0f, -1.501f, 0f);
        NpcModelData.Model model = NpcModelData.get("guanyin_rank" + state.rank);

        // pose: strike arms per the strike kind, the rest gently swaying
        List<String> arms = STRIKE_ARMS.get(state.rank - 1);
        java.util.Map<String, Vector3f> rot = new java.util.HashMap<>();
        float active = state.strikeAge;
        int n = arms.size();
        // floorMod wraps any strikeArm into 0..n-1, e.g. with n = 4, -1 gives 3 and 5 gives 1.
        int cur = Math.floorMod(state.strikeArm, n);
        for (int i = 0; i < n; i++) {
            String bone = arms.get(i);
            // side is +1 for right bones and -1 for left, so roll and sway mirror across the body.
            float side = bone.endsWith("_right") ? 1 : -1;
            // Idle sway of at most 0.04 radians, phase-shifted by 0.9 per arm so the arms do not
            // move in step.
            float yaw = Mth.sin(state.t * 0.06f + i * 0.9f) * 0.04f * side;
            float pitch = 0f, roll = side * 0f;
            switch (state.strikeKind) {
                // Three linear segments over 18 ticks: up to 2.7 by u = 0.45, back to 1.1 by 0.6,
                // then to 0 at 1. At active = 9, u = 0.5 gives lerp(0.333, 2.7, 1.1) ≈ 2.17.
                case KannonEntity.FIRST -> {        // first two arms swing up, drop back partway, then settle
                    if (i < 2 && active >= 0 && active < 18) {
                        float u = active / 18f;
                        pitch = u < 0.45f ? Mth.lerp(u / 0.45f, 0f, 2.7f) : u < 0.6f
                                ? Mth.lerp((u - 0.45f) / 0.15f, 2.7f, 1.1f)
                                : Mth.lerp((u - 0.6f) / 0.4f, 1.1f, 0f);
                        roll = side * 0.35f * Mth.sin(Mth.PI * u);
                    }
                }
                case KannonEntity.THIRD -> {        // first two arms open outward, hold, then close
                    if (i < 2 && active >= 0 && active < 50) {
                        // Ramps in over 6 ticks, holds at 1, and ramps out over ticks 42..50, e.g.
                        // active 46 gives u = 0.5 and pitch 0.65.
                        float u = active < 6 ? active / 6f
                                : active > 42 ? (50 - active) / 8f : 1f;
                        pitch = 1.3f * u;
                        roll = side * 1.0f * u;
                    }
                }
                case KannonEntity.NINETY_NINE -> {  // every arm a restless whip
                    if (active >= 0 && active < 60) {
                        float w = Mth.sin(state.t * 1.6f + i * 1.7f);
                        // Negative sine values clamp to 0, so each arm only swings one way, with a
                        // phase offset of 1.7 per arm.
                        pitch = 1.35f * Math.max(0, w);
                        roll = side * 0.35f * Math.max(0, w);
                    }
                }
                case KannonEntity.ZERO -> {         // all arms raise and hold
                    if (active >= 0 && active < 75) {
                        // Reaches the full pose after 8 ticks and holds it until tick 75.
                        float u = Math.min(1f, active / 8f);
                        pitch = 1.2f * u; roll = side * 0.8f * u;
                    }
                }
                default -> {          // the current strike arm swings out and back
                    if (i == cur && active >= 0) {
                        // Half-sine swing lasting f ticks with its peak at f / 2, e.g. rank 1 at
                        // active 4 gives u = 1 and pitch 1.25. After f ticks, u stays 0 because
                        // this case has no upper bound.
                        float f = state.rank == 3 ? 7f : 8f;
                        float u = active < f ? Mth.sin(Mth.PI * active / f) : 0f;
                        pitch = 1.25f * u;
                        roll = side * 0.45f * u;
                    }
                }
            }
            // The vector holds (pitch, roll, yaw) as x, y, z; glow reads it back with
            // rotateZYX(r.z, r.y, r.x). Bones outside the arm list get no entry.
            rot.put(bone, new Vector3f(pitch, roll, yaw));
        }

        // hide bones that would block the view from inside or from the owner's first person
        java.util.Set<String> hidden = new java.util.HashSet<>();
        // The camera-inside case wins over the owner view, and only the head is hidden there.
        if (state.cameraInside) {
            hidden.add("head");
        } else if (state.ownerView && state.rank == 1) {
            hidden.addAll(java.util.Set.of("body", "head", "prayer_right", "prayer_left"));
        }
        int alpha = (state.ownerView || state.cameraInside) ? 190 : 235;
        CodexDraw.submit(pose, collector, model, rot, java.util.Map.of(),
                15728880, OverlayTexture.NO_OVERLAY, true, hidden, alpha);
        // The same rotation map and hidden set are passed to glow so the sprites follow the posed
        // arms and skip hidden bones.
        glow(state, pose, collector, model, rot, hidden);
        pose.popPose();
        // Runs after popPose, so the base renderer sees the unrotated pose.
        super.submit(state, pose, collector, camera);
    }

    /**
     * Per-model bone boxes, cached by model id: pivot, the vertex farthest from the pivot, and
     * the bone's lowest and highest Y.
     */
    private static final java.util.Map<String, java.util.Map<String, float[]>> BONES = new java.util.HashMap<>();

    /**
     * Results are cached by rid only. A later call with the same rid returns the first result
     * whatever model is passed.
     */
    private static java.util.Map<String, float[]> bones(String rid, NpcModelData.Model model) {
        return BONES.computeIfAbsent(rid, k -> {
            java.util.Map<String, float[]> out = new java.util.HashMap<>();
            for (var e : model.pivots().entrySet()) {
                float[] p = e.getValue();
                // pd starts at -1, so the first vertex always becomes far. A bone without faces
                // keeps its pivot as far, and its yMin/yMax stay at their sentinel extremes.
                float pd = -1, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
                float[] far = new float[]{p[0], p[1], p[2]};
                for (NpcModelData.Face f : model.faces()) {
                    if (!f.bone().equals(e.getKey())) continue;
                    float[] v = f.xyz();
                    // Each face holds four vertices packed as 12 floats, x, y, z per vertex.
                    for (int i = 0; i < 4; i++) {
                        float x = v[i * 3], y = v[i * 3 + 1], z = v[i * 3 + 2];
                        // Squared distance is enough for comparison, so no square root is taken.
                        float d = (x - p[0]) * (x - p[0]) + (y - p[1]) * (y - p[1]) + (z - p[2]) * (z - p[2]);
                        if (d > pd) { pd = d; far = new float[]{x, y, z}; }
                        yMin = Math.min(yMin, y);
                        yMax = Math.max(yMax, y);
                    }
                }
                // Layout read by glow: pivot xyz, farthest vertex xyz, yMin, yMax, all in model
                // pixels.
                out.put(e.getKey(), new float[]{p[0], p[1], p[2], far[0], far[1], far[2], yMin, yMax});
            }
            return out;
        });
    }

    /** Camera-facing flame sprites along each visible bone, in the bone's rotated frame, sized by rank. */
    private static void glow(State state, PoseStack pose, SubmitNodeCollector collector,
                              NpcModelData.Model model, java.util.Map<String, org.joml.Vector3f> rot,
                              java.util.Set<String> hidden) {
        net.minecraft.client.renderer.rendertype.RenderType type =
                net.minecraft.client.renderer.rendertype.RenderTypes.energySwirl(FLAME, 0f, 0f);
        // The camera rotation is applied per sprite so each quad faces the viewer.
        org.joml.Quaternionf cam = net.minecraft.client.Minecraft.getInstance()
                .gameRenderer.mainCamera().rotation();
        java.util.Map<String, float[]> boxes = bones("guanyin_rank" + state.rank, model);
        // Sprite scale per rank: 1, 1.6 or 3.4.
        float s = state.rank == 1 ? 1f : state.rank == 2 ? 1.6f : 3.4f;
        org.joml.Matrix4f base = pose.last().pose();
        int idx = 0;
        for (var e : boxes.entrySet()) {
            String bone = e.getKey();
            if (hidden.contains(bone)) continue;     // skip invisible bones
            float[] g = e.getValue();     // x1,y1,z1,fx,fy,fz,yMin,yMax (model pixels)
            org.joml.Vector3f r = rot.getOrDefault(bone, new org.joml.Vector3f());
            // Rotates about the bone pivot (pixels divided by 16 give blocks), so the sprite
            // positions follow the bone's pose rotation.
            org.joml.Matrix4f m = new org.joml.Matrix4f(base)
                    .translate(g[0] / 16f, g[1] / 16f, g[2] / 16f)
                    .rotateZYX(r.z, r.y, r.x)
                    .translate(-g[0] / 16f, -g[1] / 16f, -g[2] / 16f);
            if (bone.equals("body")) {
                // three sprites spaced up the torso
                for (int k = 1; k <= 3; k++) {
                    // Places sprites at 1/4, 1/2 and 3/4 of the bone's height, e.g. yMin 0 and
                    // yMax 24 give 6, 12 and 18 px.
                    float y = g[6] + (g[7] - g[6]) * (k / 4f);
                    org.joml.Vector3f c = m.transformPosition(
                            new org.joml.Vector3f(g[0] / 16f, y / 16f, g[2] / 16f), new org.joml.Vector3f());
                    float sz = 0.16f * s;
                    sprite(collector, c, cam, type, sz, sz * 1.5f, 0x2EFFD54F, state.t, idx++);
                }
                continue;
            }
            int n = bone.equals("head") ? 1 : 3;     // head: one sprite; other bones: three from pivot toward tip
            for (int k = 0; k < n; k++) {
                // With three sprites, f is 0.3, 0.6 and 0.9 of the way from the pivot to the
                // farthest vertex.
                float f = n == 1 ? 0.5f : 0.3f + 0.6f * k / (n - 1f);
                org.joml.Vector3f c = m.transformPosition(new org.joml.Vector3f(
                        Mth.lerp(f, g[0], g[3]) / 16f, Mth.lerp(f, g[1], g[4]) / 16f,
                        Mth.lerp(f, g[2], g[5]) / 16f), new org.joml.Vector3f());
                // The pulse factor ranges from 0.8 to 1.0. A rank 3 head sprite is 0.2 × 3.4 =
                // 0.68 half-width at most.
                float sz = (bone.equals("head") ? 0.2f : 0.1f) * s * (0.9f + 0.1f * Mth.sin(state.t * 0.35f + idx));
                sprite(collector, c, cam, type, sz, sz * 1.35f, 0x3CFFD54F, state.t, idx++);
            }
        }
    }

    private static void sprite(SubmitNodeCollector collector, org.joml.Vector3f c,
                                org.joml.Quaternionf cam, net.minecraft.client.renderer.rendertype.RenderType type,
                                float hw, float hh, int color0, float t, int seed) {
        int color = com.belrezo.hxhmod.client.vfx.AuraTint.applyArgb(color0);
        // c is already in the base frame, so a fresh stack starts from identity, moves to c, then
        // takes the camera rotation to billboard the quad.
        PoseStack sp = new PoseStack();
        sp.translate(c.x, c.y, c.z);
        sp.mulPose(cam);
        // The frame advances every 2 ticks, and seed × 3 desynchronises sprites, e.g. t = 10 with
        // seed 2 gives (5 + 6) mod 8 = 3, so u runs from 0.375 to 0.5.
        int frame = Math.floorMod((int) (t * 0.5f) + seed * 3, 8);   // 8-frame scroll
        float u0 = frame / 8f, u1 = (frame + 1) / 8f;
        collector.order(1).submitCustomGeometry(sp, type, (pm, buf) -> {
            buf.addVertex(pm, -hw, -hh, 0).setColor(color).setUv(u0, 1).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(15728880).setNormal(pm, 0, 0, 1);
            buf.addVertex(pm, hw, -hh, 0).setColor(color).setUv(u1, 1).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(15728880).setNormal(pm, 0, 0, 1);
            buf.addVertex(pm, hw, hh, 0).setColor(color).setUv(u1, 0).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(15728880).setNormal(pm, 0, 0, 1);
            buf.addVertex(pm, -hw, hh, 0).setColor(color).setUv(u0, 0).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(15728880).setNormal(pm, 0, 0, 1);
        });
    }

    /**
     * The focus beam from Kannon's eye height to the target: crossed flame ribbons in three
     * layers (wide halo, outer sheath, core) with a scrolling texture and a pulsing width.
     */
    private static void beam(State state, PoseStack pose, SubmitNodeCollector collector) {
        // The beam starts at the rank's eye height above the entity origin.
        org.joml.Vector3f a = new org.joml.Vector3f(0, KannonEntity.eyeHeight(state.rank), 0);
        org.joml.Vector3f b = new org.joml.Vector3f(state.bx, state.by, state.bz);
        org.joml.Vector3f dir = new org.joml.Vector3f(b).sub(a);
        float len = dir.length();
        // Very short beams are skipped, which also keeps dir.div(len) away from near-zero lengths.
        if (len < 0.5f) return;
        dir.div(len);
        // dir × up is perpendicular to the beam but vanishes when the beam is vertical, hence the
        // fixed X fallback below.
        org.joml.Vector3f side1 = new org.joml.Vector3f(dir).cross(new org.joml.Vector3f(0, 1, 0));
        if (side1.lengthSquared() < 1.0e-4f) side1.set(1, 0, 0);   // aimed straight up/down
        side1.normalize();
        // side2 is perpendicular to both the beam and side1, so each layer is two ribbons crossed
        // at right angles and visible from any angle around the beam.
        org.joml.Vector3f side2 = new org.joml.Vector3f(dir).cross(side1).normalize();
        float t = state.t;
        // Because t is non-negative here, scroll stays within 0..1.
        float scroll = (t * 0.08f) % 1f;            // the flame texture scrolls along the beam
        net.minecraft.client.renderer.rendertype.RenderType tex =
                net.minecraft.client.renderer.rendertype.RenderTypes.energySwirl(FLAME, scroll, scroll * 0.5f);
        // The width multiplier swings between 0.85 and 1.15.
        float wob = 1f + 0.15f * Mth.sin(t * 1.3f);   // width pulse
        int sheath = 0xB0FFD54F, core = 0xE0FFF8E1, outer = 0x26261F06;
        // Three layers, each as a crossed pair: halo half-width 2.2, sheath 0.9 and core 0.35, all
        // times wob.
        ribbon(collector, pose, tex, a, b, side1, 2.2f * wob, outer, len);       // wide halo
        ribbon(collector, pose, tex, a, b, side2, 2.2f * wob, outer, len);
        ribbon(collector, pose, tex, a, b, side1, 0.9f * wob, sheath, len);
        ribbon(collector, pose, tex, a, b, side2, 0.9f * wob, sheath, len);
        ribbon(collector, pose, tex, a, b, side1, 0.35f * wob, core, len);
        ribbon(collector, pose, tex, a, b, side2, 0.35f * wob, core, len);
    }

    /** one flame quad from a to b, widened along side by hw. */
    private static void ribbon(SubmitNodeCollector collector, PoseStack pose,
                                net.minecraft.client.renderer.rendertype.RenderType type,
                                org.joml.Vector3f a, org.joml.Vector3f b, org.joml.Vector3f side,
                                float hw, int color0, float len) {
        // tinted by the active aura color
        final int s = com.belrezo.hxhmod.client.vfx.AuraTint.applyArgb(color0);
        float sx = side.x * hw, sy = side.y * hw, sz = side.z * hw;
        // V runs from 0 to len / 2, e.g. a 10-block beam repeats the texture five times. U spans
        // only 1/8 of the texture, one frame column.
        float vEnd = len / 2f;                      // texture repeats every two blocks along the beam
        collector.order(2).submitCustomGeometry(pose, type, (pm, buf) -> {
            buf.addVertex(pm, a.x - sx, a.y - sy, a.z - sz).setColor(s).setUv(0, 0)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(pm, 0, 1, 0);
            buf.addVertex(pm, a.x + sx, a.y + sy, a.z + sz).setColor(s).setUv(1f / 8f, 0)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(pm, 0, 1, 0);
            buf.addVertex(pm, b.x + sx, b.y + sy, b.z + sz).setColor(s).setUv(1f / 8f, vEnd)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(pm, 0, 1, 0);
            buf.addVertex(pm, b.x - sx, b.y - sy, b.z - sz).setColor(s).setUv(0, vEnd)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(pm, 0, 1, 0);
        });
    }
}
