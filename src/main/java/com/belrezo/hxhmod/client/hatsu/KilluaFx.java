/*
 * Draws the client-side visuals for a set of lightning-themed skills, with one static method per
 * skill. Each method takes a per-effect State, the pose stack, a submit collector, the camera
 * rotation and a progress value f that the code treats as running from 0 to 1. Geometry is built
 * only through VfxDraw helpers with the swirl render type, at positions relative to the pose
 * origin. Jitter comes from flick seeds fed into hash, so strokes jump to new shapes in steps and
 * stay still between steps.
 */
package com.belrezo.hxhmod.client.hatsu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.belrezo.hxhmod.client.vfx.VfxDraw;
import com.belrezo.hxhmod.hatsu.KilluaAbilities;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Holds only static members, and the private constructor stops anyone from creating an instance.
 */
final class KilluaFx {

    private KilluaFx() {}

    /**
     * These are six-digit hex colour constants. They are passed to VfxDraw.col together with an
     * alpha, or given to lightning directly as its outer and core colours.
     */
    static final int BLUE = 0x6FB7FF, CORE = 0xF2FBFF, VIOLET = 0x9F8CFF,
            LILAC = 0xB39DDB, RED = 0xE53935, SILVER = 0xEDEDED;

    /**
     * Rotates the camera-frame forward axis (-Z) into world space, giving the direction the viewer
     * looks along, which every lightning call receives.
     */
    private static Vector3f camFwd(Quaternionf cam) {
        return new Vector3f(0, 0, -1).rotate(cam);
    }

    /** Spatially-stable "flicker" seed — re-randomised every 2.2 ticks, keyed by (skill, salt). */
    private static int flick(SkillFxRenderer.State s, int salt) {
        // Worked example: with age 5.0, id 2 and salt 3, (int)(5/2.2) is 2, so the seed is
        // 262+14+3=279. The seed stays the same for any age from 4.4 to just under 6.6.
        return (int) (s.age / 2.2f) * 131 + s.id * 7 + salt;
    }

    /** 0–1 uniform hash from an int seed. */
    private static float hash(int n) {
        // Java int multiplication wraps silently, and the mask at the end clears the sign bit, so
        // the result is always a non-negative fraction of 2^31.
        n = (n << 13) ^ n;
        return ((n * (n * n * 15731 + 789221) + 1376312589) & 0x7fffffff) / 2147483648f;
    }

    /** Envelope for held skills: ramps in quickly, lingers, fades near the end. */
    private static float hold(float f) {
        // Worked example: f=0.05 gives 0.4×1=0.4, f=0.5 gives 1, and f=0.9 gives 1×0.6=0.6. The
        // envelope is at full strength between 0.125 and about 0.833 and is zero at both ends.
        return Math.min(1f, f * 8f) * Math.min(1f, (1f - f) * 6f);
    }

    /** Hand offset from the owner, rotated by the owner's yaw. */
    private static Vector3f hand(float yawDeg, int side) {
        // Worked example: at yaw 0, forward is (0,0,1) and right is (-1,0,0), so side=1 puts the
        // hand at (-0.38, 0.78, 0.22).
        float y = (float) Math.toRadians(yawDeg);
        Vector3f fwd = new Vector3f(-Mth.sin(y), 0, Mth.cos(y));
        Vector3f right = new Vector3f(-Mth.cos(y), 0, -Mth.sin(y));
        return new Vector3f(right).mul(0.38f * side).add(new Vector3f(fwd).mul(0.22f)).add(0, 0.78f, 0);
    }

    // ---------------------------------------------------------- Palm Aura

    static void palmAura(SkillFxRenderer.State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float f) {
        RenderType sw = VfxDraw.swirl();
        float k = hold(f);
        Vector3f fwd = camFwd(cam);
        // side takes only the values -1 and 1, which gives one pass per hand. The value side+2
        // becomes swirl seed 1 or 3.
        for (int side = -1; side <= 1; side += 2) {
            Vector3f h = hand(s.ownerYaw, side);
            VfxDraw.billboard(c, pose, h.x, h.y, h.z, cam, sw, 0.16f, 0.16f,
                    VfxDraw.col(BLUE, 0.7f * k), s.age, side + 2);
            for (int j = 0; j < 2; j++) {
                // The salts used here are -10, -9, 10 and 11, so each of the four sparks gets its
                // own seed.
                int sd = flick(s, side * 10 + j);
                // Each endpoint lands within ±0.25 of the hand on every axis.
                Vector3f a = new Vector3f(h).add((hash(sd) - 0.5f) * 0.5f, (hash(sd + 1) - 0.5f) * 0.5f, (hash(sd + 2) - 0.5f) * 0.5f);
                Vector3f b = new Vector3f(h).add((hash(sd + 3) - 0.5f) * 0.5f, (hash(sd + 4) - 0.5f) * 0.5f, (hash(sd + 5) - 0.5f) * 0.5f);
                VfxDraw.lightning(c, pose, sw, a, b, sd, 3, 0.30f, 0.02f, BLUE, CORE, 0.9f * k, fwd, 0);
            }
        }
    }

    // -------------------------------------------------------------- Arc

    static void arc(SkillFxRenderer.State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float f) {
        Vector3f b = new Vector3f(s.dx, s.dy, s.dz);
        // Skips drawing when the target offset is shorter than 0.1, because such a stroke would
        // collapse to a point.
        if (b.lengthSquared() < 0.01f) return;
        // Alpha fades linearly from 1 at the start to 0.3 at the end.
        VfxDraw.lightning(c, pose, VfxDraw.swirl(), new Vector3f(), b, flick(s, 3), 4,
                0.22f, 0.05f * s.scale, BLUE, CORE, 1f - f * 0.7f, camFwd(cam), 1);
    }

    // ------------------------------------------------------------- Bolt

    static void bolt(SkillFxRenderer.State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float f) {
        RenderType sw = VfxDraw.swirl();
        Vector3f fwd = camFwd(cam);
        float sc = s.scale;
        // The first third of the effect is a wind-up phase; after that the strike drops from
        // height 13 down to the ground.
        float pre = 1f / 3f, top = 13f;
        if (f < pre) {
            float k = f / pre;
            for (int i = 0; i < 8; i++) {
                int sd = flick(s, i);
                // Gathering motes are scattered within ±1.2×scale horizontally and between heights
                // 12 and 13.5.
                float x = (hash(sd) - 0.5f) * 2.4f * sc, z = (hash(sd + 1) - 0.5f) * 2.4f * sc, y = top - 1f + hash(sd + 2) * 1.5f;
                VfxDraw.billboard(c, pose, x, y, z, cam, sw, 0.25f, 0.25f, VfxDraw.col(i % 2 == 0 ? BLUE : VIOLET, 0.6f * k), s.age, i);
            }
            VfxDraw.lightning(c, pose, sw, new Vector3f(-1.2f * sc, top, 0), new Vector3f(1.2f * sc, top - 0.6f, 0.4f),
                    flick(s, 50), 3, 0.3f, 0.04f, BLUE, CORE, k, fwd, 1);
            // The ground ring contracts from 2.5 to 0.8 times scale as the wind-up completes.
            VfxDraw.ring(c, pose, sw, 0, 0.06f, 0, Mth.lerp(k, 2.5f, 0.8f) * sc, 0.08f,
                    VfxDraw.col(BLUE, k), s.age * 0.2f, 32);
            // Returning here ensures that no part of the strike is drawn during the wind-up.
            return;
        }
        // Remaps the strike phase to the range 0..1. For example, f=2/3 gives k=0.5.
        float k = (f - pre) / (1f - pre), inv = 1f - k;
        // The flash stays fully opaque for the first 35% of the strike, then drops to inv, which
        // at that point is 0.65.
        float flash = k < 0.35f ? 1f : inv;
        VfxDraw.lightning(c, pose, sw, new Vector3f(0, top, 0), new Vector3f(0, 0.05f, 0),
                flick(s, 77), 5, 0.12f, 0.22f * sc, BLUE, CORE, flash, fwd, 3);
        VfxDraw.billboard(c, pose, 0, 0.3f, 0, cam, sw, 1.4f * sc * inv + 0.2f, 1.0f * sc * inv + 0.2f,
                VfxDraw.col(CORE, inv), s.age, 2);
        VfxDraw.ring(c, pose, sw, 0, 0.07f, 0, Mth.lerp(VfxDraw.easeOut(k), 0.5f, 3.4f) * sc, 0.35f * inv,
                VfxDraw.col(BLUE, inv), 0, 48);
        VfxDraw.starBurst(c, pose, sw, 0, 0.3f, 0, (0.8f + 1.8f * VfxDraw.easeOut(k)) * sc, 0.06f, 12, BLUE, inv, s.id);
    }

    // ----------------------------------------------------------- Ground

    static void ground(SkillFxRenderer.State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float f) {
        RenderType sw = VfxDraw.swirl();
        float k = hold(f);
        float r = s.scale;
        VfxDraw.disc(c, pose, sw, 0, 0.04f, 0, r, VfxDraw.col(BLUE, 0.12f * k), 0, 28);
        VfxDraw.ring(c, pose, sw, 0, 0.05f, 0, r, 0.06f, VfxDraw.col(BLUE, 0.6f * k), s.age * 0.05f, 36);
        Vector3f fwd = camFwd(cam);
        for (int i = 0; i < 5; i++) {
            int sd = flick(s, i * 3);
            // a1 lies between 0.6 and 1.8 radians past a0, so each spark crosses part of the disc
            // rather than looping back on itself.
            float a0 = hash(sd) * 6.2831855f, a1 = a0 + 0.6f + hash(sd + 1) * 1.2f;
            // The radii are picked independently, so each endpoint can land anywhere from the
            // centre to the rim.
            float r0 = hash(sd + 2) * r, r1 = hash(sd + 3) * r;
            VfxDraw.lightning(c, pose, sw,
                    new Vector3f(Mth.cos(a0) * r0, 0.08f, Mth.sin(a0) * r0),
                    new Vector3f(Mth.cos(a1) * r1, 0.08f, Mth.sin(a1) * r1),
                    sd, 3, 0.25f, 0.03f, BLUE, CORE, 0.8f * k, fwd, 0);
        }
    }

    // ------------------------------------------------------------- Echo

    static void echo(SkillFxRenderer.State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float f) {
        RenderType sw = VfxDraw.swirl();
        // At least one figure is drawn even when rank is zero or negative.
        int n = Math.max(1, s.rank);
        float k = hold(f);
        for (int i = 0; i < n; i++) {
            // Passing Vec3.ZERO as the centre makes the returned points local to the pose origin.
            Vec3 pnt = KilluaAbilities.echoPoint(Vec3.ZERO, s.yaw, i, n);
            float sway = Mth.sin(s.age * 0.35f + i * 1.7f) * 0.35f;
            // Sway moves x by its full amount and z by half of it in the opposite direction.
            float x = (float) pnt.x + sway, z = (float) pnt.z - sway * 0.5f;
            // The per-figure brightness flicker stays between 0.5 and 1.0.
            float flick = 0.75f + 0.25f * Mth.sin(s.age * 0.9f + i * 2f);
            int colr = (i % 2 == 0) ? LILAC : 0x90CAF9;
            // Three stacked billboards, from height 0.42 up to 1.62, form a standing silhouette.
            // Even-numbered figures use LILAC and odd-numbered figures use the other colour.
            VfxDraw.billboard(c, pose, x, 1.62f, z, cam, sw, 0.22f, 0.24f, VfxDraw.col(colr, 0.50f * k * flick), s.age, i);
            VfxDraw.billboard(c, pose, x, 1.05f, z, cam, sw, 0.30f, 0.45f, VfxDraw.col(colr, 0.45f * k * flick), s.age, i + 3);
            VfxDraw.billboard(c, pose, x, 0.42f, z, cam, sw, 0.24f, 0.45f, VfxDraw.col(colr, 0.40f * k * flick), s.age, i + 5);
            VfxDraw.ring(c, pose, sw, x, 0.05f, z, 0.45f, 0.05f, VfxDraw.col(colr, 0.35f * k), s.age * 0.1f, 20);
        }
    }

    // ------------------------------------------------------------ Claw

    static void claw(SkillFxRenderer.State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float f) {
        RenderType sw = VfxDraw.swirl();
        // The slash finishes extending once f reaches 0.4, since f×2.5 hits 1 at that point, and
        // then only fades.
        float draw = VfxDraw.easeOut(Math.min(1f, f * 2.5f));
        float inv = 1f - f;
        float sc = s.scale;
        // The axes are in camera space, so the three slashes always look diagonal on screen. Note
        // that fwd here is +Z, which is the opposite of camFwd.
        Vector3f right = new Vector3f(1, 0, 0).rotate(cam), up = new Vector3f(0, 1, 0).rotate(cam), fwd = new Vector3f(0, 0, 1).rotate(cam);
        // i from -1 to 1 places three parallel strokes spaced 0.22×scale apart along the screen's
        // right axis.
        for (int i = -1; i <= 1; i++) {
            Vector3f off = new Vector3f(right).mul(0.22f * i * sc);
            Vector3f a = new Vector3f(right).mul(-0.6f * sc).add(new Vector3f(up).mul(0.6f * sc)).add(off);
            Vector3f b0 = new Vector3f(right).mul(0.6f * sc).add(new Vector3f(up).mul(-0.6f * sc)).add(off);
            Vector3f b = new Vector3f(a).lerp(b0, draw);
            Vector3f dir = new Vector3f(b).sub(a);
            // At f=0 the two endpoints coincide, and the cross product would be zero, so normalize
            // would produce NaN.
            if (dir.lengthSquared() < 1e-4f) continue;
            // The ribbon widens perpendicular to both the stroke and the view axis, so its flat
            // side faces the camera.
            Vector3f side = new Vector3f(fwd).cross(dir).normalize();
            VfxDraw.ribbon(c, pose, sw, a, b, side, 0.09f * sc, 0.20f, VfxDraw.col(RED, 0.5f * inv));
            // The narrow silver ribbon is drawn over the wider red one along the same path.
            VfxDraw.ribbon(c, pose, sw, a, b, side, 0.03f * sc, 0.20f, VfxDraw.col(SILVER, inv));
        }
    }

    // --------------------------------------------------------- Execute

    static void execute(SkillFxRenderer.State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float f) {
        RenderType sw = VfxDraw.swirl();
        float inv = 1f - f;
        float sc = s.scale;
        // The flash shrinks to a 0.1 floor rather than to zero as f reaches 1.
        VfxDraw.billboard(c, pose, 0, 0, 0, cam, sw, 0.7f * sc * inv + 0.1f, 0.7f * sc * inv + 0.1f, VfxDraw.col(RED, inv), s.age, 1);
        VfxDraw.starBurst(c, pose, sw, 0, 0, 0, (0.6f + 1.6f * VfxDraw.easeOut(f)) * sc, 0.06f, 12, RED, inv, s.id);
        VfxDraw.ring(c, pose, sw, 0, 0, 0, (0.4f + 1.8f * VfxDraw.easeOut(f)) * sc, 0.12f * inv, VfxDraw.col(RED, inv), 0, 32);
    }

    // ---------------------------------------------------------- Godspeed

    private static final float[][] BODY = {
            {0, 1.65f, 0}, {0, 1.15f, 0}, {0, 0.80f, 0}, {0.38f, 1.00f, 0}, {-0.38f, 1.00f, 0}, {0.15f, 0.10f, 0}, {-0.15f, 0.10f, 0}
    };

    static void godspeed(SkillFxRenderer.State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float f) {
        RenderType sw = VfxDraw.swirl();
        Vector3f fwd = camFwd(cam);
        // BODY x offsets are mapped onto (-cos, -sin) of the owner's yaw, which is the same
        // right-hand axis that hand uses.
        float y = (float) Math.toRadians(s.ownerYaw);
        float cs = Mth.cos(y), sn = Mth.sin(y);
        // Five arcs join random pairs of body points, and their alpha stays constant because f is
        // not used.
        for (int i = 0; i < 5; i++) {
            int sd = flick(s, i * 5);
            // hash can return exactly 1.0, because 0x7fffffff rounds up to 2^31 as a float, so the
            // modulo wraps that case to index 0 instead of running past the end of BODY.
            float[] p0 = BODY[(int) (hash(sd) * BODY.length) % BODY.length];
            float[] p1 = BODY[(int) (hash(sd + 1) * BODY.length) % BODY.length];
            Vector3f a = new Vector3f(p0[0] * -cs, p0[1], p0[0] * -sn).add((hash(sd + 2) - 0.5f) * 0.4f, (hash(sd + 3) - 0.5f) * 0.3f, (hash(sd + 4) - 0.5f) * 0.4f);
            Vector3f b = new Vector3f(p1[0] * -cs, p1[1], p1[0] * -sn).add((hash(sd + 5) - 0.5f) * 0.5f, (hash(sd + 6) - 0.5f) * 0.4f, (hash(sd + 7) - 0.5f) * 0.5f);
            VfxDraw.lightning(c, pose, sw, a, b, sd, 3, 0.30f, 0.025f, BLUE, CORE, 0.85f, fwd, 0);
        }
        for (int i = 0; i < 3; i++) {
            // Salts from 90 upward keep these motes' seeds clear of the arc seeds, which stay
            // below 30.
            int sd = flick(s, 90 + i);
            VfxDraw.billboard(c, pose, (hash(sd) - 0.5f) * 0.7f, 0.3f + hash(sd + 1) * 1.5f, (hash(sd + 2) - 0.5f) * 0.7f, cam, sw, 0.12f, 0.12f, VfxDraw.col(BLUE, 0.6f), s.age, i);
        }
        // The ring radius pulses between 0.5 and 0.7.
        VfxDraw.ring(c, pose, sw, 0, 0.05f, 0, 0.6f + 0.1f * Mth.sin(s.age * 0.6f), 0.05f, VfxDraw.col(BLUE, 0.35f), s.age * 0.3f, 24);
    }

    // -------------------------------------------------------------- Dash

    static void dash(SkillFxRenderer.State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float f) {
        RenderType sw = VfxDraw.swirl();
        float inv = 1f - f;
        // Both ends are raised by one block, so the trail runs from the start point to the dash
        // offset at body height.
        Vector3f a = new Vector3f(0, 1.0f, 0), b = new Vector3f(s.dx, s.dy + 1.0f, s.dz);
        VfxDraw.lightning(c, pose, sw, a, b, flick(s, 7), 4, 0.06f, 0.14f, BLUE, CORE, inv, camFwd(cam), 2);
        for (int i = 0; i < 4; i++) {
            // t takes the values 0.125, 0.375, 0.625 and 0.875, centring each afterimage in a
            // quarter of the path.
            float t = (i + 0.5f) / 4f;
            Vector3f p = new Vector3f(a).lerp(b, t);
            // Afterimages nearer the destination are brighter, with k rising from 0.475×inv to
            // 0.925×inv.
            float k = inv * (0.4f + 0.6f * t);
            VfxDraw.billboard(c, pose, p.x, p.y + 0.55f, p.z, cam, sw, 0.20f, 0.22f, VfxDraw.col(0x90CAF9, 0.45f * k), s.age, i);
            VfxDraw.billboard(c, pose, p.x, p.y, p.z, cam, sw, 0.28f, 0.50f, VfxDraw.col(LILAC, 0.40f * k), s.age, i + 2);
        }
    }

    // ------------------------------------------------------------- Blink

    static void blink(SkillFxRenderer.State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float f) {
        RenderType sw = VfxDraw.swirl();
        float inv = 1f - f;
        float sc = s.scale;
        VfxDraw.billboard(c, pose, 0, 0, 0, cam, sw, 0.6f * sc * inv + 0.05f, 0.9f * sc * inv + 0.05f, VfxDraw.col(CORE, inv), s.age, 0);
        VfxDraw.starBurst(c, pose, sw, 0, 0, 0, (0.5f + 1.3f * VfxDraw.easeOut(f)) * sc, 0.04f, 10, BLUE, inv, s.id);
        VfxDraw.ring(c, pose, sw, 0, -0.9f, 0, (0.3f + 1.4f * VfxDraw.easeOut(f)) * sc, 0.10f * inv, VfxDraw.col(BLUE, inv), 0, 28);
    }

    // ------------------------------------------------------------ Charge

    static void charge(SkillFxRenderer.State s, PoseStack pose, SubmitNodeCollector c, Quaternionf cam, float f) {
        RenderType sw = VfxDraw.swirl();
        Vector3f fwd = camFwd(cam);
        Vector3f core = new Vector3f(0, 1, 0);
        for (int i = 0; i < 8; i++) {
            // Each mote cycles 1.5 times over the effect, staggered by an eighth. For example, i=4
            // at f=0.5 gives (0.75+0.5)%1=0.25.
            float ph = (f * 1.5f + i / 8f) % 1f;
            float a = i * 0.785f + s.age * 0.1f;
            // The radius shrinks from 1.5×scale to 0 as the phase rises, so motes spiral inward.
            float r = (1f - ph) * 1.5f * s.scale;
            // hash(i+s.id) is fixed for each mote, so its height offset does not jump with flick
            // steps and simply shrinks toward height 1.
            Vector3f p = new Vector3f(Mth.cos(a) * r, 1f + (hash(i + s.id) - 0.5f) * 1.2f * (1f - ph), Mth.sin(a) * r);
            VfxDraw.billboard(c, pose, p.x, p.y, p.z, cam, sw, 0.10f, 0.10f, VfxDraw.col(i % 2 == 0 ? BLUE : CORE, ph), s.age, i);
            // Only motes 0, 3 and 6 arc to the core, and those arcs brighten with the same phase
            // as the mote.
            if (i % 3 == 0) VfxDraw.lightning(c, pose, sw, p, core, flick(s, i), 3, 0.25f, 0.02f, BLUE, CORE, 0.7f * ph, fwd, 0);
        }
        // The central glow shrinks to a 0.1 floor and fades out as f approaches 1.
        VfxDraw.billboard(c, pose, 0, 1f, 0, cam, sw, 0.3f * (1f - f) + 0.1f, 0.3f * (1f - f) + 0.1f, VfxDraw.col(CORE, 0.8f * (1f - f)), s.age, 0);
    }
}
