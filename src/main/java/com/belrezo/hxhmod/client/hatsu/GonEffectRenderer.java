package com.belrezo.hxhmod.client.hatsu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.belrezo.hxhmod.client.vfx.AuraTint;
import com.belrezo.hxhmod.entity.GonEffectEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Shared renderer for every Gon effect. The {@link GonEffectEntity#kind()} synced value selects
 * the visual.
 *
 * <p>All hatsu models are procedural — drawn straight to vanilla rendertypes (additive
 * {@link RenderTypes#energySwirl} for the aura energy and sprites, {@link RenderTypes#entityCutout}
 * for solid stone). All motion is driven by the synced fields + {@link State#age}.
 */
public class GonEffectRenderer extends EntityRenderer<GonEffectEntity, GonEffectRenderer.State> {

    private static final Identifier FLAME = Identifier.fromNamespaceAndPath("hxhmod", "textures/entity/aura_flame.png");
    private static final Identifier STONE_TEX = Identifier.withDefaultNamespace("textures/block/stone_bricks.png");

    private static final int FULL_BRIGHT = 0xF000F0;
    /**
     * aura_flame.png is read as FRAMES equal columns. ribbon and drawOrientedRing hard-code a U
     * span of 0.125, which equals one column only while this stays 8.
     */
    private static final int FRAMES = 8;            // aura_flame.png holds 8 frames side by side
    private static final int GOLD = 0xFFFFB300;
    private static final int GOLD_BRIGHT = 0xFFFFF59D;
    private static final int EMERALD = 0xFF00E676;
    private static final int ORANGE_BLADE = 0xFFFF6D00; // scissors blade
    private static final int CRIMSON = 0xFFFF5252;  // second-round accent

    public static class State extends EntityRenderState {
        public int kind;
        public int rank;
        public int color;       // resolved aura tint
        public int impactTick;  // <0 until the effect has manifested
        public int aura;        // caster's exact aura tint (0 = default)
        public float age;       // tickCount + partial — drives all spinning / expanding geometry
        public float charge;    // charge multiplier
        public float yaw;
        public float pitch;
        public float impactAge; // >=0 once manifested: age since impact (impact shockwave)
        public boolean ownerFirstPerson; // owner is us in first person — project effects at the held hand
        public float dx, dy, dz; // dest - pos, for the Afterimage beam
    }

    public GonEffectRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public boolean shouldRender(GonEffectEntity entity, Frustum culler, double camX, double camY, double camZ) {
        return true; // effects span metres; skip the cull test
    }

    @Override
    protected boolean affectedByCulling(GonEffectEntity entity) {
        return false;
    }

    @Override
    public void extractRenderState(GonEffectEntity e, State s, float pt) {
        super.extractRenderState(e, s, pt);
        s.kind = e.kind();
        s.rank = e.rank();
        s.charge = e.charge();
        // The fallback is EMERALD's RGB, so with no caster colour blend(EMERALD, 0xFF000000 |
        // color, t) returns plain EMERALD for any t.
        s.color = e.color() != 0 ? e.color() : 0x00E676;
        s.aura = e.color();  // 0 = default; otherwise the caster's exact tint
        s.age = e.tickCount + pt;
        s.impactTick = e.impactTick();
        // Age since the effect manifested — only meaningful once it has. Drives the impact shockwave.
        s.impactAge = s.impactTick >= 0 ? (e.tickCount + pt) - s.impactTick : -1f;
        // The stance follows the owning player's view rotation; every other kind uses the
        // entity's own interpolated rotation.
        Entity o = e.level().getEntity(e.ownerId());
        // getEntity returns null once the owner is unloaded or gone. instanceof then fails, so the
        // stance falls back to the entity's own rotation.
        if (s.kind == GonEffectEntity.KIND_STANCE && o instanceof Player p) {
            s.yaw = p.getViewYRot(pt);
            s.pitch = p.getViewXRot(pt);
        } else {
            s.yaw = net.minecraft.util.Mth.rotLerp(pt, e.yRotO, e.getYRot());
            s.pitch = net.minecraft.util.Mth.lerp(pt, e.xRotO, e.getXRot());
        }
        var mc = Minecraft.getInstance();
        // A null owner never matches because mc.player is checked non-null first, so a missing
        // owner never counts as first person.
        s.ownerFirstPerson = mc.player != null && o == mc.player && mc.options.getCameraType().isFirstPerson();
        var dest = e.dest();
        // The offset is taken from the interpolated position, which keeps the beam end pinned to
        // dest while the entity moves between ticks.
        s.dx = (float) (dest.x - net.minecraft.util.Mth.lerp(pt, e.xo, e.getX()));
        s.dy = (float) (dest.y - net.minecraft.util.Mth.lerp(pt, e.yo, e.getY()));
        s.dz = (float) (dest.z - net.minecraft.util.Mth.lerp(pt, e.zo, e.getZ()));
    }

    @Override
    public void submit(State s, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        Quaternionf camRot = Minecraft.getInstance().gameRenderer.mainCamera().rotation();
        // Tint every sub-draw with the caster's aura signature for the duration of this submit.
        AuraTint.begin(s.aura, 0x00E676);
        // The finally makes AuraTint.end() always pair with begin(), even if a draw throws, so the
        // tint cannot carry into later renders.
        try {
        // Kinds outside 0..5 draw nothing, but super.submit still runs.
        switch (s.kind) {
            case GonEffectEntity.KIND_STANCE -> renderStance(s, pose, collector, camRot);
            case GonEffectEntity.KIND_ROCK -> renderRock(s, pose, collector, camRot);
            case GonEffectEntity.KIND_SCISSORS -> renderScissors(s, pose, collector, camRot);
            case GonEffectEntity.KIND_PAPER -> renderPaper(s, pose, collector, camRot);
            case GonEffectEntity.KIND_FLAGSTONE -> renderFlagstone(s, pose, collector, camRot);
            case GonEffectEntity.KIND_AFTERIMAGE -> renderAfterimage(s, pose, collector, camRot);
            default -> {}
        }
        } finally {
            AuraTint.end();
        }
        // This runs after the tint window has closed.
        super.submit(s, pose, collector, camera);
    }

    // ---------------------------------------------------------------------------------
    // STANCE — gold/emerald aura rings at the feet, flame wisps spiralling from the ground
    // up to the hip, and in first person a layered fist glow with orbiting embers.
    // ---------------------------------------------------------------------------------
    private void renderStance(State s, PoseStack pose, SubmitNodeCollector collector, Quaternionf cam) {
        // The clamp bounds ring and glow sizes to 0.08..1.3. roundTwo below reads the raw charge,
        // so its threshold does not depend on this clamp.
        final float c = Mth.clamp(s.charge, 0.08f, 1.3f);
        final boolean roundTwo = s.charge > 1.05f;
        final float t = s.age;
        // t is never negative, so the offset wraps into 0..1 however large age gets, repeating
        // every 1/0.06 ≈ 16.7 ticks.
        float scroll = (t * 0.06f) % 1f;
        RenderType swirl = RenderTypes.energySwirl(FLAME, scroll, scroll * 0.4f);
        RenderType sprite = RenderTypes.energySwirl(FLAME, 0f, 0f);

        int emerald = blend(EMERALD, 0xFF000000 | s.color, 0.40f);
        int gold = roundTwo ? blend(GOLD, CRIMSON, 0.35f) : GOLD;

        // 1) Breathing gold ring at the feet; an outer emerald ring and an expanding pulse join as charge builds.
        float r1 = (0.65f + 0.55f * Math.min(1f, c)) * (0.95f + 0.05f * Mth.sin(t * 0.4f));
        // The breathing factor swings between 0.90 and 1.00. At charge 1 that gives r1 = 1.2 *
        // (0.90..1.00), so 1.08..1.2 blocks.
        drawHorizontalRing(collector, pose, swirl, 0f, 0.08f, 0f, r1, 0.16f + 0.08f * c,
                withAlpha(gold, 0.75f), t * 0.12f, 20);
        // The emerald ring appears from charge 0.45 and the expanding pulse from 0.98. The pulse
        // grows to 2.4 * r1 as it fades out, repeating every 1/0.12 ≈ 8.3 ticks.
        if (c >= 0.45f) {
            float r2 = r1 * 1.42f;
            drawHorizontalRing(collector, pose, swirl, 0f, 0.05f, 0f, r2, 0.14f,
                    withAlpha(emerald, 0.65f * Math.min(1f, c)), -t * 0.09f, 24);
        }
        if (c >= 0.98f) {
            float pulse = (t * 0.12f) % 1f;
            float r3 = r1 * (1.1f + pulse * 1.3f);
            drawHorizontalRing(collector, pose, swirl, 0f, 0.04f, 0f, r3, 0.12f * (1f - pulse),
                    withAlpha(GOLD_BRIGHT, 0.7f * (1f - pulse)), t * 0.05f, 24);
        }
        // 2) Flame wisps spiralling from the ground ring up to the hip.
        float yaw = s.yaw * Mth.DEG_TO_RAD;
        // The hip point is 0.34 along the same right vector used below, 0.12 along the facing
        // direction and 0.88 up. It therefore turns with the yaw the wisps are drawn around.
        Vector3f hip = new Vector3f(-Mth.cos(yaw) * 0.34f - Mth.sin(yaw) * 0.12f, 0.88f, -Mth.sin(yaw) * 0.34f + Mth.cos(yaw) * 0.12f);
        int spirals = 4 + s.rank;
        for (int i = 0; i < spirals; i++) {
            // The i / spirals phase offset spaces the wisps evenly along the path. Each one
            // travels ground to hip once every 1/0.09 ≈ 11.1 ticks.
            float loop = ((t * 0.09f) + i / (float) spirals) % 1f;
            float a = t * 0.18f + i * Mth.TWO_PI / spirals;
            float r0 = 0.9f + 0.25f * s.rank;
            Vector3f start = new Vector3f(Mth.cos(a) * r0, 0.12f, Mth.sin(a) * r0);
            Vector3f p = new Vector3f(start).lerp(hip, loop);
            p.y += Mth.sin(loop * Mth.PI) * 0.32f;
            // sin(loop * PI) is zero at both ends, so a wisp is invisible as it wraps from hip
            // back to ground.
            float size = (0.14f + 0.10f * c) * Mth.sin(loop * Mth.PI);
            int col = i % 2 == 0 ? withAlpha(gold, 0.85f) : withAlpha(emerald, 0.75f);
            billboard(collector, pose, p, cam, sprite, size, size * 1.35f, col, t, 0.6f, i);
        }
        // 3) FIRST-PERSON fist aura: layered billboard glow + 4 orbiting embers locked to the look direction.
        if (s.ownerFirstPerson) {
            float pitch = s.pitch * Mth.DEG_TO_RAD;
            Vec3 look = Vec3.directionFromRotation(s.pitch, s.yaw);
            // right is horizontal and always perpendicular to look for any pitch. The cross
            // product for upv therefore never degenerates, even when looking straight up or down.
            Vec3 right = new Vec3(-Mth.cos(yaw), 0.0, -Mth.sin(yaw));
            Vec3 upv = right.cross(look).normalize();
            // The fist sits 1.62 up at eye height, 0.68 along the look, 0.38 to the right and 0.24
            // down (minus upv). Because it is built from look vectors, it stays fixed on screen as
            // the view turns.
            Vector3f fist = new Vector3f(
                    (float) (look.x * 0.68 + right.x * 0.38 - upv.x * 0.24),
                    1.62f + (float) (look.y * 0.68 + right.y * 0.38 - upv.y * 0.24),
                    (float) (look.z * 0.68 + right.z * 0.38 - upv.z * 0.24));
            // Jitter only appears at charge 1 or more. The same offset is added on all three axes.
            float jitter = c >= 1.0f ? 0.012f * Mth.sin(t * 1.9f) : 0f;
            fist.add(jitter, -jitter, jitter);
            float w = 0.14f + 0.16f * Math.min(1.25f, c);
            // Layered fist glow: wide outer mist -> mid flame -> bright core (-> crimson halo in round two).
            billboard(collector, pose, fist, cam, sprite, w * 1.65f, w * 1.85f, withAlpha(emerald, 0.65f), t, 0.55f, 10);
            billboard(collector, pose, fist, cam, sprite, w * 1.2f, w * 1.35f, withAlpha(gold, 0.9f), t, 0.8f, 13);
            billboard(collector, pose, fist, cam, sprite, w * 0.68f, w * 0.68f, withAlpha(GOLD_BRIGHT, 0.98f), t, 1.1f, 16);
            if (roundTwo) {
                billboard(collector, pose, fist, cam, sprite, w * 1.95f, w * 2.1f, withAlpha(CRIMSON, 0.55f), t, 1.25f, 19);
            }
            // The embers orbit in the right/up plane, the plane facing the viewer, at 0.85 of the
            // glow half-width.
            for (int k = 0; k < 4; k++) {
                float ang = t * 0.45f + k * Mth.HALF_PI;
                float rad = w * 0.85f;
                Vector3f ember = new Vector3f(fist).add(
                        (float) (right.x * Mth.cos(ang) * rad + upv.x * Mth.sin(ang) * rad),
                        (float) (right.y * Mth.cos(ang) * rad + upv.y * Mth.sin(ang) * rad),
                        (float) (right.z * Mth.cos(ang) * rad + upv.z * Mth.sin(ang) * rad));
                billboard(collector, pose, ember, cam, sprite, 0.055f, 0.075f, withAlpha(GOLD_BRIGHT, 0.9f), t, 0.9f, 22 + k);
            }
        }
    }

    // ---------------------------------------------------------------------------------
    // ROCK — release flash at the origin, staggered aura rings travelling along the aim
    // (one more per rank), and a gold beam with emerald streakers along the aimed line.
    // ---------------------------------------------------------------------------------
    private void renderRock(State s, PoseStack pose, SubmitNodeCollector collector, Quaternionf cam) {
        // Rock's timeline is normalised over 14 ticks. The flash ends at 0.65 of it, about 9.1
        // ticks.
        float age = Mth.clamp(s.age / 14f, 0f, 1f);
        float fade = 1f - age;
        float scale = 0.75f + 0.45f * s.charge + 0.15f * s.rank;
        float scroll = (s.age * 0.14f) % 1f;
        RenderType swirl = RenderTypes.energySwirl(FLAME, scroll, scroll * 0.5f);
        RenderType sprite = RenderTypes.energySwirl(FLAME, 0f, 0f);
        int emerald = blend(EMERALD, 0xFF000000 | s.color, 0.35f);

        // 1) RELEASE FLASH: emerald sheath + gold burst + bright core at the origin.
        Vector3f origin = new Vector3f(0f, 0f, 0f);
        if (age < 0.65f) {
            float fa = age / 0.65f;
            float burst = (0.55f + 1.45f * fa) * scale;
            billboard(collector, pose, origin, cam, sprite, burst * 1.3f, burst * 1.3f,
                    withAlpha(emerald, (1f - fa) * 0.75f), s.age, 0.8f, 1);
            billboard(collector, pose, origin, cam, sprite, burst, burst, withAlpha(GOLD, (1f - fa) * 0.95f), s.age,
                    1.1f, 3);
            billboard(collector, pose, origin, cam, sprite, burst * 0.55f, burst * 0.55f, withAlpha(GOLD_BRIGHT, 1f - fa),
                    s.age, 1.4f, 5);
        }

        Vec3 lv = Vec3.directionFromRotation(s.pitch, s.yaw);
        Vector3f look = new Vector3f((float) lv.x, (float) lv.y, (float) lv.z);
        // The cross with world up vanishes when aiming straight up or down. Below 0.01 length, +X
        // stands in so upv is still well defined.
        Vector3f right = new Vector3f(look).cross(0, 1, 0);
        if (right.lengthSquared() < 1.0e-4f) right.set(1, 0, 0);
        right.normalize();
        Vector3f upv = new Vector3f(look).cross(right).normalize();

        // 2) AURA RINGS travelling along the aim — staggered, 2 + rank of them.
        final int rings = 2 + s.rank;
        for (int i = 0; i < rings; i++) {
            // Each ring starts 1.8 ticks after the one before and lasts 10 ticks. Rings that have
            // not started or have finished are skipped. They run on raw age, not the 14-tick
            // clamp: at rank 2 the fourth ring lasts from 5.4 to 15.4 ticks.
            float raw = Mth.clamp((s.age - i * 1.8f) / 10f, 0f, 1f);
            if (raw <= 0f || raw >= 1f) continue;
            float travel = (0.4f + raw * (2.6f + 0.9f * s.rank)) * scale;
            float radius = (0.45f + raw * (1.35f + 0.45f * s.rank)) * scale;
            Vector3f at = new Vector3f(look).mul(travel);
            drawOrientedRing(collector, pose, swirl, at, right, upv, look, radius, 0.28f * (1f - raw * 0.5f),
                    i % 2 == 0 ? withAlpha(GOLD, (1f - raw) * 0.9f) : withAlpha(emerald, (1f - raw) * 0.8f),
                    s.age * 0.2f + i, 20);
        }

        // 3) THE RELEASE: crossed gold beam ribbons with a bright core, plus four emerald streakers.
        float reach = (2.2f + 1.1f * s.rank) * scale * Mth.sin(age * Mth.PI);
        // reach follows sin(age * PI), so it is zero at the start and end of the 14 ticks. This
        // return drops those near-empty beams. Anything added after this point would be skipped
        // with them.
        if (reach <= 0.1f) return;
        Vector3f tip = new Vector3f(look).mul(reach);
        // Each ribbon is a flat one-sided quad. Pairing one along right with one along upv keeps
        // the beam visible from any side.
        ribbon(collector, pose, swirl, origin, tip, right, 0.42f * fade * scale, withAlpha(GOLD, fade * 0.85f), reach);
        ribbon(collector, pose, swirl, origin, tip, upv, 0.42f * fade * scale, withAlpha(GOLD, fade * 0.85f), reach);
        ribbon(collector, pose, swirl, origin, tip, right, 0.18f * fade * scale, withAlpha(GOLD_BRIGHT, fade * 0.95f), reach);
        ribbon(collector, pose, swirl, origin, tip, upv, 0.18f * fade * scale, withAlpha(GOLD_BRIGHT, fade * 0.95f), reach);
        for (int k = 0; k < 4; k++) {
            // The four streakers sit a quarter-turn apart, rotated 0.4 rad off the axes. Each
            // leans 0.38 off the aim before being normalised to 0.85 of reach.
            float off = k * (Mth.TWO_PI / 4f) + 0.4f;
            Vector3f dir = new Vector3f(look)
                    .add(new Vector3f(right).mul(Mth.cos(off) * 0.38f))
                    .add(new Vector3f(upv).mul(Mth.sin(off) * 0.38f)).normalize().mul(reach * 0.85f);
            ribbon(collector, pose, swirl, origin, dir, right, 0.16f * fade, withAlpha(emerald, fade * 0.75f), reach * 0.85f);
        }
    }

    // ---------------------------------------------------------------------------------
    // SCISSORS — an orange crescent slash sweeping forward; charged rank-2 finishers add a
    // second emerald crescent crossing the first.
    // ---------------------------------------------------------------------------------
    private void renderScissors(State s, PoseStack pose, SubmitNodeCollector collector, Quaternionf cam) {
        // The slash lasts 12 ticks and draws nothing from then on.
        float age = Mth.clamp(s.age / 12f, 0f, 1f);
        if (age >= 1f) return;
        float enc = 1f - age;
        // Example: a rank 2 slash at charge 1 spans 5.8 * 1.05 = 6.09 blocks.
        float size = (s.rank >= 2 ? 5.8f : 4.5f) * (0.85f + 0.2f * s.charge);
        boolean finisher = s.rank >= 2 && s.charge >= 0.95f;
        float scroll = (s.age * 0.16f) % 1f;
        RenderType swirl = RenderTypes.energySwirl(FLAME, scroll, scroll * 0.4f);

        pose.pushPose();
        // The slash geometry points along local +Z. Rotating by -yaw and then a positive X turn
        // carries +Z onto the aim. Only 60% of the pitch is followed.
        pose.mulPose(Axis.YP.rotationDegrees(-s.yaw));
        pose.mulPose(Axis.XP.rotationDegrees(s.pitch * 0.6f));
        // A finisher rolls the first blade to 24 degrees and the second to -26 degrees, so the two
        // cross. A single slash is rolled only 8 degrees.
        drawSlashCrescent(collector, pose, swirl, age, enc, size, finisher ? 24f : 8f, ORANGE_BLADE, GOLD_BRIGHT);
        if (finisher) {
            // Second slash crossing the first at a scissor angle.
            drawSlashCrescent(collector, pose, swirl, age, enc, size * 1.05f, -26f,
                    EMERALD, GOLD_BRIGHT);
        }
        pose.popPose();
    }

    /** One crescent slash rolled by {@code rollDeg}: while the sweep is fresh, wing ribbons trace the
     * sweeping blade; then a crescent band along a ±65° arc that widens outward and fades. */
    private void drawSlashCrescent(SubmitNodeCollector collector, PoseStack pose, RenderType swirl, float age, float inv, float size, float rollDeg, int wingCol, int coreCol) {
        pose.pushPose();
        pose.mulPose(Axis.ZP.rotationDegrees(rollDeg));
        // Sweeping blade ribbons, only during the first part of the slash.
        if (age < 0.55f) {
            // The blade sweeps -65 to 65 degrees over the first 55% of the slash, about 6.6 ticks,
            // then only the crescent remains.
            float t = age / 0.55f;
            float ang = Mth.lerp(t, -65f, 65f) * Mth.DEG_TO_RAD;
            Vector3f a = new Vector3f(0f, 0f, 0.2f);
            Vector3f b = new Vector3f(Mth.sin(ang) * size, 0f, Mth.cos(ang) * size);
            Vector3f upv = new Vector3f(0f, 1f, 0f);
            // rv is horizontal and perpendicular to the blade direction, so the two wing ribbons
            // cross at right angles along the blade.
            Vector3f rv = new Vector3f(Mth.cos(ang), 0f, -Mth.sin(ang));
            ribbon(collector, pose, swirl, a, b, upv, 0.34f, withAlpha(wingCol, 0.9f), size);
            ribbon(collector, pose, swirl, a, b, rv, 0.34f, withAlpha(wingCol, 0.9f), size);
            ribbon(collector, pose, swirl, a, b, upv, 0.14f, withAlpha(coreCol, 0.98f), size);
        }
        // The crescent band: its width follows a sine so both ends pinch to points.
        final int segs = 18;
        // The band expands from 0.45 to 1.05 of size over the slash while its width shrinks by
        // inv.
        float radius = Mth.lerp(age, size * 0.45f, size * 1.05f);
        float half = 1.134464f; // 65 degrees in radians
        int wOut = withAlpha(wingCol, inv * 0.9f);
        int wIn = withAlpha(coreCol, inv * 0.98f);
        collector.order(2).submitCustomGeometry(pose, swirl, (p, buf) -> {
            for (int i = 0; i < segs; i++) {
                float u0 = i / (float) segs, u1 = (i + 1) / (float) segs;
                float a0 = Mth.lerp(u0, -half, half), a1 = Mth.lerp(u1, -half, half);
                float w0 = Mth.sin(u0 * Mth.PI) * 0.85f * inv, w1 = Mth.sin(u1 * Mth.PI) * 0.85f * inv;
                // The inner edge never comes closer than 0.2 to the pivot. The outer edge grows by
                // only 0.45 of the width, so the band bulges inward.
                float rIn0 = Math.max(0.2f, radius - w0), rOut0 = radius + w0 * 0.45f;
                float rIn1 = Math.max(0.2f, radius - w1), rOut1 = radius + w1 * 0.45f;
                float px0i = Mth.sin(a0) * rIn0, pz0i = Mth.cos(a0) * rIn0;
                float px0o = Mth.sin(a0) * rOut0, pz0o = Mth.cos(a0) * rOut0;
                float px1i = Mth.sin(a1) * rIn1, pz1i = Mth.cos(a1) * rIn1;
                float px1o = Mth.sin(a1) * rOut1, pz1o = Mth.cos(a1) * rOut1;
                buf.addVertex(p, px0i, 0f, pz0i).setColor(wOut).setUv(u0, 0f).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(p, 0, 1, 0);
                buf.addVertex(p, px0o, 0f, pz0o).setColor(wIn).setUv(u0, 1f).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(p, 0, 1, 0);
                buf.addVertex(p, px1o, 0f, pz1o).setColor(wIn).setUv(u1, 1f).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(p, 0, 1, 0);
                buf.addVertex(p, px1i, 0f, pz1i).setColor(wOut).setUv(u1, 0f).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(p, 0, 1, 0);
            }
        });
        pose.popPose();
    }

    // ---------------------------------------------------------------------------------
    // PAPER — a pulsing glowing orb with a spinning ring and a twin spiral tail trailing
    // behind it; once it has impacted, an expanding burst and shockwave ring instead.
    // ---------------------------------------------------------------------------------
    private void renderPaper(State s, PoseStack pose, SubmitNodeCollector collector, Quaternionf cam) {
        float scroll = (s.age * 0.12f) % 1f;
        RenderType swirl = RenderTypes.energySwirl(FLAME, scroll, scroll * 0.5f);
        RenderType sprite = RenderTypes.energySwirl(FLAME, 0f, 0f);
        int emerald = blend(EMERALD, 0xFF000000 | s.color, 0.35f);
        float scale = (0.85f + 0.25f * s.rank) * (0.8f + 0.3f * s.charge);

        Vector3f next = new Vector3f(0f, 0.3f, 0f);
        // Once impacted the orb is replaced by the burst. The burst grows and fades over 10 ticks
        // of impactAge.
        if (s.impactAge >= 0f) {
            float a = Mth.clamp(s.impactAge / 10f, 0f, 1f), fa = 1f - a;
            float burst = (0.6f + a * (2.2f + 0.8f * s.rank)) * scale;
            billboard(collector, pose, next, cam, sprite, burst * 1.15f, burst * 1.15f,
                    withAlpha(emerald, fa * 0.75f), s.age, 0.8f, 1);
            billboard(collector, pose, next, cam, sprite, burst * 0.8f, burst * 0.8f, withAlpha(GOLD, fa * 0.9f),
                    s.age, 1.1f, 3);
            billboard(collector, pose, next, cam, sprite, burst * 0.45f, burst * 0.45f, withAlpha(GOLD_BRIGHT, fa), s.age,
                    1.4f, 5);
            drawHorizontalRing(collector, pose, swirl, 0f, 0.3f, 0f, burst, 0.32f * fa, withAlpha(GOLD, fa * 0.85f), s.age * 0.2f, 20);
        } else {
            // The orb pulses between 0.84 and 1.00 of its size.
            float orb = 0.92f + 0.08f * Mth.sin(s.age * 1.2f);
            float sphere = 0.42f * scale * orb;
            billboard(collector, pose, next, cam, sprite, sphere * 1.65f, sphere * 1.65f, withAlpha(emerald, 0.75f), s.age,
                    0.65f, 0);
            billboard(collector, pose, next, cam, sprite, sphere * 1.18f, sphere * 1.18f, withAlpha(GOLD, 0.92f), s.age,
                    0.95f, 2);
            billboard(collector, pose, next, cam, sprite, sphere * 0.68f, sphere * 0.68f, withAlpha(GOLD_BRIGHT, 0.98f), s.age,
                    1.3f, 4);
            // The outer push orients the ring and tail to the aim. The inner push keeps the ring's
            // spin (22 degrees per tick) and 55-degree tilt out of the tail.
            pose.pushPose();
            pose.translate(0f, 0.3f, 0f);
            pose.mulPose(Axis.YP.rotationDegrees(s.yaw));
            pose.mulPose(Axis.XP.rotationDegrees(-s.pitch));
            pose.pushPose();
            pose.mulPose(Axis.ZP.rotationDegrees(s.age * 22f));
            pose.mulPose(Axis.XP.rotationDegrees(55f));
            drawHorizontalRing(collector, pose, swirl, 0f, 0f, 0f, sphere * 1.25f, 0.14f, withAlpha(GOLD_BRIGHT, 0.85f), s.age * 0.15f, 16);
            pose.popPose();
            // Twin spiral tail trailing behind the orb, shrinking and fading toward its end.
            int segs = 10;
            float length = 2.6f + 0.6f * s.rank;
            for (int i = 0; i < segs; i++) {
                float f = i / (float) segs;
                float z = -f * length;
                // Each segment lags the previous one by 0.65 rad, which twists the tail. s1 and s2
                // sit on opposite sides of the axis.
                float ang = s.age * 0.65f - i * 0.65f;
                float wob = (1f - f) * 0.28f * scale;
                // billboard takes its position through the pose, so these points follow the
                // rotated frame. Each sprite still faces the camera.
                Vector3f s1 = new Vector3f(Mth.cos(ang) * wob, Mth.sin(ang) * wob, z);
                Vector3f s2 = new Vector3f(-Mth.cos(ang) * wob, -Mth.sin(ang) * wob, z);
                float ps = (1f - f * 0.8f) * 0.22f * scale;
                billboard(collector, pose, s1, cam, sprite, ps, ps, withAlpha(GOLD, (1f - f) * 0.8f), s.age,
                        0.7f, 10 + i);
                billboard(collector, pose, s2, cam, sprite, ps, ps, withAlpha(emerald, (1f - f) * 0.75f), s.age,
                        0.7f, 25 + i);
            }
            pose.popPose();
        }
    }

    // ---------------------------------------------------------------------------------
    // FLAGSTONE — a solid stone-brick slab that flips up and keeps tumbling, wrapped in
    // emerald and gold energy shells.
    // ---------------------------------------------------------------------------------
    private void renderFlagstone(State s, PoseStack pose, SubmitNodeCollector collector, Quaternionf cam) {
        float scroll = (s.age * 0.08f) % 1f;
        RenderType stone = RenderTypes.entityCutout(STONE_TEX);
        RenderType swirl = RenderTypes.energySwirl(FLAME, scroll, scroll * 0.4f);
        int emerald = blend(EMERALD, 0xFF000000 | s.color, 0.40f);
        pose.pushPose();
        float localYaw = -s.yaw;
        // The slab is raised before rotating, so it flips and tumbles about its own centre 0.85
        // up.
        pose.translate(0f, 0.85f, 0f);
        pose.mulPose(Axis.YP.rotationDegrees(localYaw));
        // Flip up to 88 degrees over the first 6 ticks, then keep tumbling at 36 degrees per tick.
        float flip = s.age < 6f ? Mth.lerp(s.age / 6f, 0f, 88f) : 88f + (s.age - 6f) * 36f;
        // Example: age 3 gives 44 degrees, age 6 gives 88, and age 16 gives 88 + 10 * 36 = 448.
        pose.mulPose(Axis.XP.rotationDegrees(flip));
        // drawBox takes half extents. A rank 0 slab is therefore 1.64 wide and tall and 0.36
        // thick.
        float w = 0.82f + 0.12f * s.rank;
        float h = 0.82f + 0.12f * s.rank;
        float d = 0.18f;
        // Solid stone slab + emerald/gold energy shells slightly larger around it.
        drawBox(collector, pose, stone, w, h, d, 0xFFFFFFFF, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, FULL_BRIGHT);
        drawBox(collector, pose, swirl, w * 1.08f, h * 1.08f, d * 1.25f, withAlpha(emerald, 0.55f), OverlayTexture.NO_OVERLAY, FULL_BRIGHT);
        drawBox(collector, pose, swirl, w * 1.14f, h * 1.14f, d * 1.4f, withAlpha(GOLD, 0.45f), OverlayTexture.NO_OVERLAY, FULL_BRIGHT);
        pose.popPose();
    }

    // ---------------------------------------------------------------------------------
    // AFTERIMAGE — a fading ghost silhouette of glows at the origin and a tapered beam
    // from chest height to the destination.
    // ---------------------------------------------------------------------------------
    private void renderAfterimage(State s, PoseStack pose, SubmitNodeCollector collector, Quaternionf cam) {
        float age = Mth.clamp(s.age / 14f, 0f, 1f);
        float fade = 1f - age;
        if (age >= 1f) return;
        float scroll = (s.age * 0.15f) % 1f;
        RenderType swirl = RenderTypes.energySwirl(FLAME, scroll, scroll * 0.5f);
        RenderType sprite = RenderTypes.energySwirl(FLAME, 0f, 0f);
        // This round-two test uses charge > 1.0. The stance uses charge > 1.05.
        boolean round2 = s.charge > 1.0f;
        int mint = round2 ? GOLD : blend(EMERALD, 0xFF000000 | s.color, 0.40f);
        int bright = round2 ? CRIMSON : GOLD_BRIGHT;

        // 1) The ghost: head, torso and legs glows at the origin.
        billboard(collector, pose, new Vector3f(0f, 1.45f, 0f), cam, sprite, 0.32f * fade, 0.36f * fade,
                withAlpha(mint, fade * 0.85f), s.age, 0.6f, 1);
        billboard(collector, pose, new Vector3f(0f, 0.95f, 0f), cam, sprite, 0.42f * fade, 0.55f * fade,
                withAlpha(mint, fade * 0.8f), s.age, 0.6f, 3);
        billboard(collector, pose, new Vector3f(0f, 0.4f, 0f), cam, sprite, 0.35f * fade, 0.45f * fade,
                withAlpha(bright, fade * 0.75f), s.age, 0.6f, 5);

        // 2) The BEAM — a tapered ribbon from chest height to chest height at the destination.
        Vector3f beamFrom = new Vector3f(0f, 0.95f, 0f);
        // dx/dy/dz are relative to the entity, so adding 0.95 puts the beam end at chest height
        // over dest.
        Vector3f beamTo = new Vector3f(s.dx, s.dy + 0.95f, s.dz);
        Vector3f dvec = new Vector3f(beamTo).sub(beamFrom);
        float dlen = dvec.length();
        // This return also avoids dividing by a near-zero length when dest is at the origin.
        if (dlen <= 0.25f) return;
        Vector3f dir = new Vector3f(dvec).div(dlen);
        Vector3f p1 = new Vector3f(dir).cross(0, 1, 0);
        // A vertical beam makes the cross with world up vanish. +X stands in, as in renderRock.
        if (p1.lengthSquared() < 1.0e-4f) p1.set(1, 0, 0);
        p1.normalize();
        Vector3f p2 = new Vector3f(dir).cross(p1).normalize();
        ribbon(collector, pose, swirl, beamFrom, beamTo, p1, 0.38f * fade, withAlpha(mint, fade * 0.85f), dlen);
        ribbon(collector, pose, swirl, beamFrom, beamTo, p2, 0.38f * fade, withAlpha(mint, fade * 0.85f), dlen);
        ribbon(collector, pose, swirl, beamFrom, beamTo, p1, 0.15f * fade, withAlpha(bright, fade * 0.95f), dlen);
    }

    // ---------------------------------------------------------------------------------
    // Geometric draw helpers (sprites + primitives)
    // ---------------------------------------------------------------------------------

    /** Faces the camera. Uses an absolute translate-to-world + camera rotation (not basePose-relative),
     * so it never inherits the parent's rotation or scale. The UVs pick one of the flame strip's frames. */
    private static void billboard(SubmitNodeCollector collector, PoseStack basePose, Vector3f pos,
                                  Quaternionf cam, RenderType type, float hw, float hh, int color, float t, float speed, int seed) {
        PoseStack sp = new PoseStack();
        Matrix4f m = basePose.last().pose();
        Vector3f wp = m.transformPosition(new Vector3f(pos), new Vector3f());
        sp.translate(wp.x, wp.y, wp.z);
        sp.mulPose(cam);
        // Example: t 10, speed 0.6, seed 1 gives (int) 6 + 3 = 9, then 9 mod 8 = 1, so U runs
        // 0.125..0.25. floorMod keeps the frame index non-negative.
        int anim = Math.floorMod((int) (t * speed) + seed * 3, FRAMES);   // per-sprite phase offset
        float u0 = anim / (float) FRAMES;
        float u1 = (anim + 1) / (float) FRAMES;
        // Sprites and boxes are submitted at order 1, and ribbons and rings at order 2.
        collector.order(1).submitCustomGeometry(sp, type, (p, buf) -> {
            // 15728880 is FULL_BRIGHT (0xF000F0). V 1 is at the bottom edge, so the frame draws
            // upright.
            buf.addVertex(p, -hw, -hh, 0f).setColor(color).setUv(u0, 1f).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(p, 0f, 0f, 1f);
            buf.addVertex(p,  hw, -hh, 0f).setColor(color).setUv(u1, 1f).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(p, 0f, 0f, 1f);
            buf.addVertex(p,  hw,  hh, 0f).setColor(color).setUv(u1, 0f).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(p, 0f, 0f, 1f);
            buf.addVertex(p, -hw,  hh, 0f).setColor(color).setUv(u0, 0f).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(p, 0f, 0f, 1f);
        });
    }

    /** Axis-aligned box with per-face normals so it shades as solid stone. */
    private static void drawBox(SubmitNodeCollector collector, PoseStack pose, RenderType type,
                                float hw, float hh, float hd, int color, int overlay, int light) {
        collector.order(1).submitCustomGeometry(pose, type, (p, buf) -> {
            // front (+z)
            quad(p, buf, -hw, -hh,  hd,  hw, -hh,  hd,  hw,  hh,  hd, -hw,  hh,  hd, color, overlay, light, 0f, 0f, 1f);
            // back (-z)
            quad(p, buf,  hw, -hh, -hd, -hw, -hh, -hd, -hw,  hh, -hd,  hw,  hh, -hd, color, overlay, light, 0f, 0f, -1f);
            // top (+y)
            quad(p, buf, -hw,  hh,  hd,  hw,  hh,  hd,  hw,  hh, -hd, -hw,  hh, -hd, color, overlay, light, 0f, 1f, 0f);
            // bottom (-y)
            quad(p, buf, -hw, -hh, -hd,  hw, -hh, -hd,  hw, -hh,  hd, -hw, -hh,  hd, color, overlay, light, 0f, -1f, 0f);
            // right (+x)
            quad(p, buf,  hw, -hh,  hd,  hw, -hh, -hd,  hw,  hh, -hd,  hw,  hh,  hd, color, overlay, light, 1f, 0f, 0f);
            // left (-x)
            quad(p, buf, -hw, -hh, -hd, -hw, -hh,  hd, -hw,  hh,  hd, -hw,  hh, -hd, color, overlay, light, -1f, 0f, 0f);
        });
    }

    private static void quad(PoseStack.Pose p, VertexConsumer buf,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz,
                             int color, int overlay, int light, float nx, float ny, float nz) {
        buf.addVertex(p, ax, ay, az).setColor(color).setUv(0, 1).setOverlay(overlay).setLight(light).setNormal(p, nx, ny, nz);
        buf.addVertex(p, bx, by, bz).setColor(color).setUv(1, 1).setOverlay(overlay).setLight(light).setNormal(p, nx, ny, nz);
        buf.addVertex(p, cx, cy, cz).setColor(color).setUv(1, 0).setOverlay(overlay).setLight(light).setNormal(p, nx, ny, nz);
        buf.addVertex(p, dx, dy, dz).setColor(color).setUv(0, 0).setOverlay(overlay).setLight(light).setNormal(p, nx, ny, nz);
    }

    /** One-sided ribbon from a to b, expanded by perp * halfW at a and tapered to a quarter of that
     * at b. V runs along the length so the energy texture flows head->tail. */
    private static void ribbon(SubmitNodeCollector collector, PoseStack pose, RenderType type,
                               Vector3f a, Vector3f b, Vector3f perp, float halfW, int color, float len) {
        float px = perp.x * halfW, py = perp.y * halfW, pz = perp.z * halfW;
        // V repeats once every 2 blocks of length and covers at least half a repeat. Example: a
        // 5-block ribbon runs V 0..2.5.
        float vTip = Math.max(0.5f, len / 2f);
        collector.order(2).submitCustomGeometry(pose, type, (p, buf) -> {
            // U spans 0..0.125, a single frame of the flame strip.
            buf.addVertex(p, a.x - px, a.y - py, a.z - pz).setColor(color).setUv(0f, 0f).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(p, 0, 1, 0);
            buf.addVertex(p, a.x + px, a.y + py, a.z + pz).setColor(color).setUv(0.125f, 0f).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(p, 0, 1, 0);
            buf.addVertex(p, b.x + px * 0.25f, b.y + py * 0.25f, b.z + pz * 0.25f).setColor(color).setUv(0.125f, vTip).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(p, 0, 1, 0);
            buf.addVertex(p, b.x - px * 0.25f, b.y - py * 0.25f, b.z - pz * 0.25f).setColor(color).setUv(0f, vTip).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(p, 0, 1, 0);
        });
    }

    /** Horizontal (XZ-plane) ring band of the given width; the inner radius never drops below 0.05. */
    private static void drawHorizontalRing(SubmitNodeCollector collector, PoseStack pose, RenderType type,
                                           float cx, float cy, float cz, float radius, float width,
                                           int color, float rotXZ, int segs) {
        // The floor keeps the band from crossing the centre when width exceeds the diameter.
        // Example: radius 0.1 and width 0.32 give an inner radius of 0.05 rather than -0.06.
        float rIn = Math.max(0.05f, radius - width * 0.5f);
        float rOut = radius + width * 0.5f;
        collector.order(2).submitCustomGeometry(pose, type, (p, buf) -> {
            for (int i = 0; i < segs; i++) {
                float a0 = rotXZ + i * Mth.TWO_PI / segs;
                float a1 = rotXZ + (i + 1) * Mth.TWO_PI / segs;
                float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
                float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
                // U runs 0..1 once around the ring, so the whole strip wraps the circle. A
                // negative rotXZ rate spins the ring the other way.
                float u0 = i / (float) segs, u1 = (i + 1) / (float) segs;
                buf.addVertex(p, cx + c0 * rIn, cy, cz + s0 * rIn).setColor(color).setUv(u0, 0f).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(p, 0, 1, 0);
                buf.addVertex(p, cx + c0 * rOut, cy, cz + s0 * rOut).setColor(color).setUv(u0, 1f).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(p, 0, 1, 0);
                buf.addVertex(p, cx + c1 * rOut, cy, cz + s1 * rOut).setColor(color).setUv(u1, 1f).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(p, 0, 1, 0);
                buf.addVertex(p, cx + c1 * rIn, cy, cz + s1 * rIn).setColor(color).setUv(u1, 0f).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(p, 0, 1, 0);
            }
        });
    }

    /**
     * Oriented ring: a band swept around a circle defined by two axes (u, v), centred on
     * {@code center} and extruded along {@code normal}. Unlike {@link #drawHorizontalRing} (always
     * flat on XZ), this lets the ring face any direction — used for the travelling Rock aura rings.
     */
    private static void drawOrientedRing(SubmitNodeCollector collector, PoseStack pose, RenderType type,
                                         Vector3f center, Vector3f uAxis, Vector3f vAxis, Vector3f normal,
                                         float radius, float width, int color, float rotUV, int segs) {
        // The band is extruded along the normal, not the radius. This makes it a short tube of
        // length width around the aim axis.
        float h = width * 0.5f;
        collector.order(2).submitCustomGeometry(pose, type, (p, buf) -> {
            for (int i = 0; i < segs; i++) {
                float a0 = rotUV + i * Mth.TWO_PI / segs;
                float a1 = rotUV + (i + 1) * Mth.TWO_PI / segs;
                float c0 = Mth.cos(a0) * radius, s0 = Mth.sin(a0) * radius;
                float c1 = Mth.cos(a1) * radius, s1 = Mth.sin(a1) * radius;
                // Points on the circle, offset along the normal by half the band width.
                Vector3f r0 = new Vector3f(uAxis).mul(c0).add(new Vector3f(vAxis).mul(s0));
                Vector3f r1 = new Vector3f(uAxis).mul(c1).add(new Vector3f(vAxis).mul(s1));
                Vector3f wOff = new Vector3f(normal).mul(h);
                buf.addVertex(p, center.x + r0.x - wOff.x, center.y + r0.y - wOff.y, center.z + r0.z - wOff.z).setColor(color).setUv(0f, 0f).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(p, 0, 1, 0);
                buf.addVertex(p, center.x + r0.x + wOff.x, center.y + r0.y + wOff.y, center.z + r0.z + wOff.z).setColor(color).setUv(0.125f, 0f).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(p, 0, 1, 0);
                buf.addVertex(p, center.x + r1.x + wOff.x, center.y + r1.y + wOff.y, center.z + r1.z + wOff.z).setColor(color).setUv(0.125f, 1f).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(p, 0, 1, 0);
                buf.addVertex(p, center.x + r1.x - wOff.x, center.y + r1.y - wOff.y, center.z + r1.z - wOff.z).setColor(color).setUv(0f, 1f).setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(p, 0, 1, 0);
            }
        });
    }

    /** Packs an RGB color to ARGB with a 0..1 alpha, premultiplying the channels by it. Passes the
     * colour through {@link AuraTint#apply} first so every part picks up the caster's tint. */
    private static int withAlpha(int   rgb, float alpha) {
        // Only the low 24 bits of the input are read, so full ARGB constants can be passed in.
        // Every caller keeps alpha within 0..1, which keeps each channel product within 0..255 so
        // it cannot spill into the neighbouring byte.
        rgb = AuraTint.apply(rgb);
        int a = Mth.clamp(Math.round(alpha * 255f), 0, 255);
        int r = Math.round(((rgb >> 16) & 0xFF) * alpha);
        int g = Math.round(((rgb >> 8) & 0xFF) * alpha);
        int b = Math.round((rgb & 0xFF) * alpha);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int blend(int   c1, int   c2, float t) {
        // Input alpha bytes are ignored and the result is always opaque. Example: blend(GOLD,
        // CRIMSON, 0.35f) gives green 179 + 0.35 * (82 - 179) = 145.05 -> 145 and blue 0.35 * 82 =
        // 28.7 -> 29, so 0xFFFF911D.
        int r = Math.round(Mth.lerp(t, (c1 >> 16) & 0xFF, (c2 >> 16) & 0xFF));
        int g = Math.round(Mth.lerp(t, (c1 >> 8) & 0xFF, (c2 >> 8) & 0xFF));
        int b = Math.round(Mth.lerp(t, c1 & 0xFF, c2 & 0xFF));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
