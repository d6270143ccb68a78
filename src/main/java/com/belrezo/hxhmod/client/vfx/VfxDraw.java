/*
 * Static helpers that turn effect parameters into full-bright, textured geometry submitted to a
 * SubmitNodeCollector. Colour helpers (col, mix) and timing curves (pulse, easeOut) produce values
 * that callers pass into the shape builders, and swirl picks a render type over the flame sheet.
 * Composite shapes are built from primitives: beam3 and starBurst call ribbon with directions from
 * perps, sphere calls ring3d and ring, and lightning builds polylines with boltPoints and draws
 * each one with boltStrip. Each primitive emits its vertices in groups of four inside a
 * submitCustomGeometry callback; boltStrip submits once per layer, and every other primitive
 * submits once per call. The class holds no mutable state, and its variation comes from a seeded
 * integer hash, so the same seed always gives the same shape.
 */
package com.belrezo.hxhmod.client.vfx;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class VfxDraw {

    private VfxDraw() {
    }

    /**
     * Flame sprite sheet shared by every swirl render type built here; billboard picks its frames
     * out of this sheet horizontally.
     */
    public static final Identifier FLAME = Identifier.fromNamespaceAndPath("hxhmod", "textures/entity/aura_flame.png");

    /**
     * Light value written on every vertex in this class, so none of these shapes take light from
     * the world around them.
     */
    public static final int FULL_BRIGHT = 15728880;
    /** Number of animation frames laid out horizontally in the flame sheet. */
    public static final int FRAMES = 8;

    /**
     * Overlay value written on every vertex.
     */
    private static final int OV = OverlayTexture.NO_OVERLAY;

    /** Swirl render type with no UV scroll. */
    public static RenderType swirl() {
        return RenderTypes.energySwirl(FLAME, 0.0F, 0.0F);
    }

    /** Scrolled swirl — t drives the UV scroll so the texture streams. */
    public static RenderType swirl(float t) {
        // Java's remainder keeps the sign of t, so the offset wraps within 0..1 for non-negative
        // t; for example, t = 20 gives 1.2 % 1 = 0.2, a U scroll of 0.2 and a V scroll of 0.1.
        float s = (t * 0.06F) % 1.0F;
        return RenderTypes.energySwirl(FLAME, s, s * 0.5F);
    }

    /** Premultiplied ARGB: the fade is baked into RGB as well as the alpha channel. */
    public static int col(int rgb, float alpha) {
        // The colour goes through AuraTint.apply before the fade is applied. Any alpha byte in rgb
        // is ignored, because only the low 24 bits are read.
        int t = AuraTint.apply(rgb);
        float a = Mth.clamp(alpha, 0F, 1F);
        int r = Math.round(((t >> 16) & 0xFF) * a);
        int g = Math.round(((t >> 8) & 0xFF) * a);
        int b = Math.round((t & 0xFF) * a);
        // Example: a tinted 0xFF8000 at alpha 0.5 gives red round(127.5) = 128, green 64, blue 0
        // and alpha 128, so the result is 0x80804000. Shifting 128 into the top byte makes the int
        // negative, which is still the intended bit pattern.
        return Math.round(a * 255F) << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Blends each RGB channel linearly from c1 (at t = 0) to c2 (at t = 1). The result has a zero
     * alpha byte, so pass it through col before drawing. t is not clamped. Example: mix(0xFF0000,
     * 0x0000FF, 0.25) gives red 191 and blue 64, which is 0xBF0040.
     */
    public static int mix(int c1, int c2, float t) {
        int r = Math.round(Mth.lerp(t, (c1 >> 16) & 0xFF, (c2 >> 16) & 0xFF));
        int g = Math.round(Mth.lerp(t, (c1 >> 8) & 0xFF, (c2 >> 8) & 0xFF));
        int b = Math.round(Mth.lerp(t, c1 & 0xFF, c2 & 0xFF));
        return r << 16 | g << 8 | b;
    }

    /** 0→1→0 over a lifetime (fast in, slow out). */
    public static float pulse(float age, float dur) {
        // Ages outside [0, dur] return 0, so an effect that has not started or has already expired
        // contributes nothing.
        if (age < 0 || age > dur) {
            return 0F;
        }
        float f = age / dur;
        // The curve rises linearly over the first 15% of the lifetime and falls linearly over the
        // remaining 85%. With dur = 20: age 1.5 gives 0.5, age 3 gives the peak of 1, and age 20
        // gives 0.
        return f < 0.15F ? f / 0.15F : 1F - (f - 0.15F) / 0.85F;
    }

    public static float easeOut(float f) {
        // Clamping first keeps the result inside [0, 1]. Example: f = 0.5 gives 1 - 0.25 = 0.75.
        f = Mth.clamp(f, 0F, 1F);
        return 1F - (1F - f) * (1F - f);
    }

    /**
     * A camera-facing flame card centred at {@code (x, y, z)} in the base pose.
     *
     * <p>The centre is transformed through {@code base} into world space, then the vertices are
     * placed in a fresh PoseStack rotated by {@code cam}.
     */
    public static void billboard(SubmitNodeCollector c, PoseStack base, float x, float y, float z, Quaternionf cam, RenderType type, float hw, float hh,
            int color, float t, int index) {
        // Only the centre goes through base. The card is then rebuilt in a new PoseStack, so any
        // rotation or scale in base does not reach the card, and hw and hh are measured in the
        // camera-rotated frame.
        Vector3f w = base.last().pose().transformPosition(x, y, z, new Vector3f());
        PoseStack sp = new PoseStack();
        sp.translate(w.x, w.y, w.z);
        sp.mulPose(cam);
        // The frame advances once every 2 units of t, and each index is offset by 3 frames so
        // neighbouring cards do not animate in step. Example: t = 10 and index = 1 give floorMod(5
        // + 3, 8) = 0, so U runs 0 to 0.125. floorMod keeps the frame in 0..7 even when t is
        // negative.
        int frame = Math.floorMod((int) (t * 0.5F) + index * 3, FRAMES);
        float u0 = frame / (float) FRAMES;
        float u1 = (frame + 1) / (float) FRAMES;
        // billboard submits at order 1, whereas every other shape here submits at order 2.
        c.order(1).submitCustomGeometry(sp, type, (p, buf) -> {
            buf.addVertex(p, -hw, -hh, 0F).setColor(color).setUv(u0, 1F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 0F, 1F);
            buf.addVertex(p, hw, -hh, 0F).setColor(color).setUv(u1, 1F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 0F, 1F);
            buf.addVertex(p, hw, hh, 0F).setColor(color).setUv(u1, 0F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 0F, 1F);
            buf.addVertex(p, -hw, hh, 0F).setColor(color).setUv(u0, 0F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 0F, 1F);
        });
    }

    /**
     * A flat horizontal ring made of many small textured quads, centred at {@code (cx, cy, cz)}.
     * Built in one submit pass.
     */
    public static void ring(SubmitNodeCollector c, PoseStack pose, RenderType type, float cx, float cy, float cz, float radius, float thickness,
            int color, float rot, int segs) {
        // Inner radius = radius minus half the thickness, with a floor of 0.02 so it never reaches
        // zero or goes negative. Example: radius 0.5 and thickness 0.2 give an inner radius of 0.4
        // and an outer radius of 0.6.
        float rIn = Math.max(0.02F, radius - thickness * 0.5F);
        float rOut = radius + thickness * 0.5F;
        c.order(2).submitCustomGeometry(pose, type, (p, buf) -> {
            // Each of the segs segments is one quad between angles a0 and a1, starting at rot. U
            // runs across the whole sheet around the ring, from 0 to 1. segs = 0 emits nothing.
            for (int i = 0; i < segs; i++) {
                float a0 = rot + i * Mth.TWO_PI / segs;
                float a1 = rot + (i + 1) * Mth.TWO_PI / segs;
                float c0 = Mth.cos(a0);
                float s0 = Mth.sin(a0);
                float c1 = Mth.cos(a1);
                float s1 = Mth.sin(a1);
                float u0 = i / (float) segs;
                float u1 = (i + 1) / (float) segs;
                buf.addVertex(p, cx + c0 * rIn, cy, cz + s0 * rIn).setColor(color).setUv(u0, 0F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
                buf.addVertex(p, cx + c0 * rOut, cy, cz + s0 * rOut).setColor(color).setUv(u0, 1F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
                buf.addVertex(p, cx + c1 * rOut, cy, cz + s1 * rOut).setColor(color).setUv(u1, 1F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
                buf.addVertex(p, cx + c1 * rIn, cy, cz + s1 * rIn).setColor(color).setUv(u1, 0F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
            }
        });
    }

    /** A filled horizontal disc (triangle fan) at {@code (cx, cy, cz)}. */
    public static void disc(SubmitNodeCollector c, PoseStack pose, RenderType type, float cx, float cy, float cz, float radius, int color, float rot, int segs) {
        c.order(2).submitCustomGeometry(pose, type, (p, buf) -> {
            for (int i = 0; i < segs; i++) {
                float a0 = rot + i * Mth.TWO_PI / segs;
                float a1 = rot + (i + 1) * Mth.TWO_PI / segs;
                // The fourth vertex repeats the centre, so each four-vertex group collapses into
                // one triangle of the fan. The constant UVs sample a fixed small patch of the
                // sheet instead of mapping the texture across the disc.
                buf.addVertex(p, cx, cy, cz).setColor(color).setUv(0.06F, 0.5F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
                buf.addVertex(p, cx + Mth.cos(a0) * radius, cy, cz + Mth.sin(a0) * radius).setColor(color).setUv(0.12F, 0F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
                buf.addVertex(p, cx + Mth.cos(a1) * radius, cy, cz + Mth.sin(a1) * radius).setColor(color).setUv(0.12F, 1F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
                buf.addVertex(p, cx, cy, cz).setColor(color).setUv(0.06F, 0.5F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
            }
        });
    }

    /**
     * A 3D ring in the plane spanned by {@code u} and {@code v}, with its width along {@code n}.
     */
    public static void ring3d(SubmitNodeCollector c, PoseStack base, RenderType type, Vector3f world, Vector3f u, Vector3f v, Vector3f n, float radius,
            float width, int color, float rot, int segs) {
        // Hoist everything into locals the lambda can capture — no per-vertex
        // Vector3f allocation.
        float cx = world.x;
        float cy = world.y;
        float cz = world.z;
        // The offset is half the width along n on each side of the centre line. n is not
        // normalised here, so its length scales the band.
        float wx = n.x * width * 0.5F;
        float wy = n.y * width * 0.5F;
        float wz = n.z * width * 0.5F;
        float ux = u.x;
        float uy = u.y;
        float uz = u.z;
        float vx = v.x;
        float vy = v.y;
        float vz = v.z;
        c.order(2).submitCustomGeometry(base, type, (p, buf) -> {
            for (int i = 0; i < segs; i++) {
                float a0 = rot + i * Mth.TWO_PI / segs;
                float a1 = rot + (i + 1) * Mth.TWO_PI / segs;
                float c0 = Mth.cos(a0) * radius;
                float s0 = Mth.sin(a0) * radius;
                float c1 = Mth.cos(a1) * radius;
                float s1 = Mth.sin(a1) * radius;
                // Point = centre + u·r·cos + v·r·sin. This traces a circle only when u and v are
                // perpendicular unit vectors; otherwise it traces an ellipse.
                float x0 = cx + ux * c0 + vx * s0;
                float y0 = cy + uy * c0 + vy * s0;
                float z0 = cz + uz * c0 + vz * s0;
                float x1 = cx + ux * c1 + vx * s1;
                float y1 = cy + uy * c1 + vy * s1;
                float z1 = cz + uz * c1 + vz * s1;
                // U spans one frame width (0 to 0.125) and V runs 0 to 1 along each segment, so
                // every segment repeats the same texture strip.
                buf.addVertex(p, x0 - wx, y0 - wy, z0 - wz).setColor(color).setUv(0.000F, 0F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
                buf.addVertex(p, x0 + wx, y0 + wy, z0 + wz).setColor(color).setUv(0.125F, 0F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
                buf.addVertex(p, x1 + wx, y1 + wy, z1 + wz).setColor(color).setUv(0.125F, 1F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
                buf.addVertex(p, x1 - wx, y1 - wy, z1 - wz).setColor(color).setUv(0.000F, 1F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
            }
        });
    }

    /** A 3D partial ring whose width tapers to zero at both ends. */
    public static void arc3d(SubmitNodeCollector c, PoseStack base, RenderType type, Vector3f world, Vector3f u, Vector3f v, Vector3f n, float radius,
            float width, int color, float a0, float span, int segs) {
        // locals for the lambda (see ring3d)
        float cx = world.x;
        float cy = world.y;
        float cz = world.z;
        float wx = n.x * width * 0.5F;
        float wy = n.y * width * 0.5F;
        float wz = n.z * width * 0.5F;
        float ux = u.x;
        float uy = u.y;
        float uz = u.z;
        float vx = v.x;
        float vy = v.y;
        float vz = v.z;
        c.order(2).submitCustomGeometry(base, type, (p, buf) -> {
            for (int i = 0; i < segs; i++) {
                // The arc covers span radians starting at a0, split evenly into segs pieces.
                float b0 = a0 + span * i / segs;
                float b1 = a0 + span * (i + 1) / segs;
                // The taper is sin(π·i/segs), which is 0 at both ends and 1 at the middle.
                // Example: segs = 4 gives 0, 0.707, 1, 0.707, 0, so the first and last quads
                // narrow to a point.
                float taper0 = Mth.sin(Mth.PI * i / segs);
                float taper1 = Mth.sin(Mth.PI * (i + 1) / segs);
                float c0 = Mth.cos(b0) * radius;
                float s0 = Mth.sin(b0) * radius;
                float c1 = Mth.cos(b1) * radius;
                float s1 = Mth.sin(b1) * radius;
                float x0 = cx + ux * c0 + vx * s0;
                float y0 = cy + uy * c0 + vy * s0;
                float z0 = cz + uz * c0 + vz * s0;
                float x1 = cx + ux * c1 + vx * s1;
                float y1 = cy + uy * c1 + vy * s1;
                float z1 = cz + uz * c1 + vz * s1;
                buf.addVertex(p, x0 - wx * taper0, y0 - wy * taper0, z0 - wz * taper0).setColor(color).setUv(0.000F, 0F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
                buf.addVertex(p, x0 + wx * taper0, y0 + wy * taper0, z0 + wz * taper0).setColor(color).setUv(0.125F, 0F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
                buf.addVertex(p, x1 + wx * taper1, y1 + wy * taper1, z1 + wz * taper1).setColor(color).setUv(0.125F, 1F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
                buf.addVertex(p, x1 - wx * taper1, y1 - wy * taper1, z1 - wz * taper1).setColor(color).setUv(0.000F, 1F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
            }
        });
    }

    /** An arbitrary quad through four given points. */
    public static void quad(SubmitNodeCollector c, PoseStack pose, RenderType type, Vector3f a, Vector3f b, Vector3f cv, Vector3f d, int color) {
        // Unlike ring3d, this lambda reads the four vectors' fields inside the callback instead of
        // copying them into locals first. The vertices follow the order a, b, cv, d, so they must
        // go around the quad's edge.
        c.order(2).submitCustomGeometry(pose, type, (m, buf) -> {
            buf.addVertex(m, a.x, a.y, a.z).setColor(color).setUv(0.020F, 0.2F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(m, 0F, 1F, 0F);
            buf.addVertex(m, b.x, b.y, b.z).setColor(color).setUv(0.100F, 0.2F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(m, 0F, 1F, 0F);
            buf.addVertex(m, cv.x, cv.y, cv.z).setColor(color).setUv(0.100F, 0.8F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(m, 0F, 1F, 0F);
            buf.addVertex(m, d.x, d.y, d.z).setColor(color).setUv(0.020F, 0.8F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(m, 0F, 1F, 0F);
        });
    }

    /**
     * A textured ribbon from {@code a} to {@code b}, offset by {@code perp·halfW}
     * (tapered to {@code taper} at b).
     */
    public static void ribbon(SubmitNodeCollector c, PoseStack base, RenderType type, Vector3f a, Vector3f b, Vector3f perp, float halfW, float taper, int rgb) {
        // offsets + v-span in locals for the lambda (see ring3d)
        float ox = perp.x * halfW;
        float oy = perp.y * halfW;
        float oz = perp.z * halfW;
        // The V extent grows as half the segment length, with a floor of 0.5. Example: length 3
        // gives V = 1.5 and length 0.4 gives 0.5, so longer ribbons spread the texture over more
        // of V instead of stretching it.
        float len = a.distance(b);
        float v = Math.max(0.50F, len / 2F);
        float ax = a.x;
        float ay = a.y;
        float az = a.z;
        float bx = b.x;
        float by = b.y;
        float bz = b.z;
        c.order(2).submitCustomGeometry(base, type, (p, buf) -> {
            buf.addVertex(p, ax - ox, ay - oy, az - oz).setColor(rgb).setUv(0.000F, 0F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
            buf.addVertex(p, ax + ox, ay + oy, az + oz).setColor(rgb).setUv(0.125F, 0F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
            // Both end vertices scale the half-width by taper. A taper of 1 keeps the width
            // constant, and 0.05 (as starBurst uses) narrows the far end to 5% of the start width.
            buf.addVertex(p, bx + ox * taper, by + oy * taper, bz + oz * taper).setColor(rgb).setUv(0.125F, v).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
            buf.addVertex(p, bx - ox * taper, by - oy * taper, bz - oz * taper).setColor(rgb).setUv(0.000F, v).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
        });
    }

    /** Two perpendicular ribbon offset directions for a world-space segment direction. */
    public static Vector3f[] perps(Vector3f dir) {
        // The first direction is dir × world-up. If dir is nearly vertical (squared length below
        // 1e-4), the cross product is almost zero, so world X is used instead. dir itself is left
        // unchanged because a copy is crossed.
        Vector3f p1 = new Vector3f(dir).cross(0F, 1F, 0F);
        if (p1.lengthSquared() < 1e-4F) {
            p1.set(1F, 0F, 0F);
        }
        p1.normalize();
        // The second direction is perpendicular to both dir and p1, so the two returned vectors
        // let a ribbon be drawn twice as a cross.
        Vector3f p2 = new Vector3f(dir).cross(p1).normalize();
        return new Vector3f[] { p1, p2 };
    }

    /**
     * A light streak from {@code a} to {@code b}: two soft glow layers plus a hot core, drawn as
     * crossed ribbons rather than camera cards.
     */
    public static void beam3(SubmitNodeCollector c, PoseStack base, RenderType type, Vector3f a, Vector3f b, float width, int glowRgb, int coreRgb,
            float intensity) {
        Vector3f dir = new Vector3f(b).sub(a);
        // A zero-length beam returns before normalising, so no NaN directions are produced.
        if (dir.lengthSquared() < 1e-4F) {
            return;
        }
        Vector3f[] pp = perps(dir.normalize());
        // Six ribbons in all: for each of the two crossed directions, a wide faint glow (3× width,
        // 14% alpha), a medium glow (1.5×, 35%) and a narrow core (0.5×, 95%) in coreRgb,
        // submitted in that order from widest to narrowest.
        for (Vector3f perp : pp) {
            ribbon(c, base, type, a, b, perp, width * 3.0F, 1.0F, col(glowRgb, 0.14F * intensity));
            ribbon(c, base, type, a, b, perp, width * 1.5F, 1.0F, col(glowRgb, 0.35F * intensity));
            ribbon(c, base, type, a, b, perp, width * 0.5F, 1.0F, col(coreRgb, 0.95F * intensity));
        }
    }

    /** Rays radiating from a point in spread, varied directions (the star burst). */
    public static void starBurst(SubmitNodeCollector c, PoseStack pose, RenderType type, float cx, float cy, float cz, float length, float width, int rays,
            int rgb, float intensity, float seed) {
        Vector3f o = new Vector3f(cx, cy, cz);
        for (int i = 0; i < rays; i++) {
            // Quasi-uniform directions (Fibonacci sphere) + lengths varying independently —
            // the burst reads as one solid radial light, not paired opposites.
            float th = seed * 3.1F + i * 2.399963F;
            // Heights are spaced evenly from top to bottom. Example: rays = 4 gives y = 0.75,
            // 0.25, -0.25 and -0.75, and rr is the horizontal radius that makes each direction
            // unit length.
            float y = 1.0F - 2.0F * ((i + 0.5F) / rays);
            float rr = Mth.sqrt(Math.max(0.0F, 1.0F - y * y));
            Vector3f d = new Vector3f(Mth.cos(th) * rr, y, Mth.sin(th) * rr);
            // The length factor is 0.65 + 0.35·sin², so every ray is between 65% and 100% of
            // length, and a fixed seed gives fixed lengths.
            float len = length * (0.65F + 0.35F * Mth.sin(seed * 7.0F + i * 1.7F) * Mth.sin(seed * 7.0F + i * 1.7F));
            Vector3f tip = new Vector3f(d).mul(len).add(o);
            // Only the first perpendicular is used, so each ray is a single flat ribbon, narrowing
            // to 5% at its tip.
            Vector3f perp = perps(d)[0];
            ribbon(c, pose, type, o, tip, perp, width, 0.05F, col(rgb, intensity));
        }
    }

    /** A wireframe sphere of aura (4 vertical rings at rotated angles + the world-up ring). */
    public static void sphere(SubmitNodeCollector c, PoseStack pose, RenderType type, float cx, float cy, float cz, float radius, float width, int color,
            float rot) {
        Vector3f center = new Vector3f(cx, cy, cz);
        // Vertical rings at rot + 0°, 45°, 90° and 135° cover the sphere, because a ring turned
        // 180° coincides with the first one. n is the horizontal perpendicular to u, so each
        // band's width lies along its ring's normal.
        for (int k = 0; k < 4; k++) {
            float a = rot + k * Mth.PI / 4.0F;
            Vector3f u = new Vector3f(Mth.cos(a), 0.0F, Mth.sin(a));
            Vector3f v = new Vector3f(0.0F, 1.0F, 0.0F);
            Vector3f n = new Vector3f(-Mth.sin(a), 0.0F, Mth.cos(a));
            ring3d(c, pose, type, center, u, v, n, radius, width, color, 0.0F, 20);
        }
        // The horizontal ring uses ring, so its width lies flat in the horizontal plane. It has 24
        // segments, while each vertical ring has 20.
        ring(c, pose, type, cx, cy, cz, radius, width, color, rot, 24);
    }

    // ---- lightning ----------------------------------------------------------------

    /** Deterministic integer hash mapped to [0, 1). */
    private static float hash(int n) {
        n = (n << 13) ^ n;
        // Integer overflow wraps in Java, so the result depends only on n. Masking off the sign
        // bit and dividing by 2^31 maps it into [0, 1).
        return ((n * (n * n * 15731 + 789221) + 1376312589) & 0x7fffffff) / 2147483648.0f;
    }

    /** Midpoint-displaced bolt from a to b (deterministic per seed — no flicker noise). */
    public static List<Vector3f> boltPoints(Vector3f a, Vector3f b, int levels, float jag, int seed) {
        List<Vector3f> pts = new ArrayList<>();
        pts.add(new Vector3f(a));
        pts.add(new Vector3f(b));
        Vector3f dir = new Vector3f(b).sub(a);
        float len = dir.length();
        // A bolt shorter than 1e-3 returns just its two endpoints, whatever levels is, which
        // avoids dividing by a near-zero length.
        if (len < 1e-3F) {
            return pts;
        }
        // dir is divided in place and is a local copy; the two perpendiculars define the plane in
        // which midpoints are displaced.
        Vector3f[] pp = perps(dir.div(len));
        // Each level inserts one midpoint per segment, so n points become 2n - 1. Example: levels
        // = 3 grows 2 → 3 → 5 → 9 points. The displacement limit halves each level, so coarse
        // bends come first and fine jaggedness later.
        for (int level = 0; level < levels; level++) {
            List<Vector3f> next = new ArrayList<>(pts.size() * 2);
            float scale = jag * len * (float) Math.pow(0.5, level);
            for (int i = 0; i < pts.size() - 1; i++) {
                Vector3f x = pts.get(i);
                Vector3f y = pts.get(i + 1);
                // The key mixes seed, level and segment index, so the same inputs always give the
                // same bolt. key + 7 gives the second axis an independent value.
                int key = seed * 977 + level * 131 + i * 17;
                Vector3f mid = new Vector3f(x).add(y).mul(0.5F)
                        .add(new Vector3f(pp[0]).mul((hash(key) * 2.0F - 1.0F) * scale))
                        .add(new Vector3f(pp[1]).mul((hash(key + 7) * 2.0F - 1.0F) * scale));
                next.add(x);
                next.add(mid);
            }
            // The loop adds only the start of each segment, so the final endpoint is appended here
            // to close the polyline.
            next.add(pts.get(pts.size() - 1));
            pts = next;
        }
        return pts;
    }

    /**
     * Draw a polyline as a camera-facing strip in three layers: haze, glow and a white core.
     * Width tapers toward the tail.
     */
    public static void boltStrip(SubmitNodeCollector c, PoseStack pose, RenderType type, List<Vector3f> pts, Vector3f camFwd, float width, int glowRgb,
            int coreRgb, float intensity) {
        // Polylines with fewer than two points, and near-invisible intensities, emit nothing.
        if (pts.size() < 2 || intensity <= 0.01F) {
            return;
        }
        // Each row holds a width multiplier, an alpha multiplier and a flag; a flag above 0
        // switches that layer to coreRgb.
        float[][] layers = {
                { 3.2F, 0.12F, 0.0F }, // haze
                { 1.6F, 0.35F, 0.0F }, // glow
                { 0.55F, 0.95F, 1.0F } // core (white-hot)
        };
        for (float[] layer : layers) {
            int color = col(layer[2] > 0 ? coreRgb : glowRgb, layer[1] * intensity);
            float w = width * layer[0];
            c.order(2).submitCustomGeometry(pose, type, (p, buf) -> {
                // Scratch vectors reused across all segments of this layer.
                Vector3f dscr = new Vector3f();
                Vector3f side = new Vector3f();
                for (int i = 0; i < pts.size() - 1; i++) {
                    Vector3f a = pts.get(i);
                    Vector3f b = pts.get(i + 1);
                    dscr.set(b).sub(a);
                    // side = camera × dir : keeps the strip facing the viewer like a ribbon.
                    camFwd.cross(dscr, side);
                    if (side.lengthSquared() < 1.0e-6F) {
                        side.set(1.0F, 0.0F, 0.0F);
                    }
                    side.normalize();
                    // The width factor falls linearly from 1 at the first point to 0.4 at the
                    // last. Example: with 9 points, segment 4 starts at 1 - 0.6·4/8 = 0.7.
                    float t0 = 1.0F - 0.6F * i / (pts.size() - 1.0F);
                    float t1 = 1.0F - 0.6F * (i + 1) / (pts.size() - 1.0F);
                    float ox0 = side.x * w * t0;
                    float oy0 = side.y * w * t0;
                    float oz0 = side.z * w * t0;
                    float ox1 = side.x * w * t1;
                    float oy1 = side.y * w * t1;
                    float oz1 = side.z * w * t1;
                    buf.addVertex(p, a.x - ox0, a.y - oy0, a.z - oz0).setColor(color).setUv(0.000F, 0F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
                    buf.addVertex(p, a.x + ox0, a.y + oy0, a.z + oz0).setColor(color).setUv(0.125F, 0F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
                    buf.addVertex(p, b.x + ox1, b.y + oy1, b.z + oz1).setColor(color).setUv(0.125F, 1F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
                    buf.addVertex(p, b.x - ox1, b.y - oy1, b.z - oz1).setColor(color).setUv(0.000F, 1F).setOverlay(OV).setLight(FULL_BRIGHT).setNormal(p, 0F, 1F, 0F);
                }
            });
        }
    }

    public static void lightning(SubmitNodeCollector c, PoseStack pose, RenderType type, Vector3f a, Vector3f b, int seed, int levels, float jag,
            float width, int glowRgb, int coreRgb, float intensity, Vector3f camFwd, int branches) {
        // The main bolt is drawn first, then each fork is drawn as its own thinner, dimmer bolt.
        List<Vector3f> main = boltPoints(a, b, levels, jag, seed);
        boltStrip(c, pose, type, main, camFwd, width, glowRgb, coreRgb, intensity);
        // Sparse forks peeling off mid-bolt.
        float len = a.distance(b);
        // Forks appear only when the main polyline has more than 4 points, which needs levels of
        // at least 2 and a non-trivial length. A zero-length bolt has 2 points, so it never
        // reaches the normalise below.
        for (int k = 0; k < branches && main.size() > 4; k++) {
            // The fork start index falls in 1..size-3. Example: with 9 points, hash·6 truncates to
            // 0..5, giving index 1..6, so a fork never starts at the first point or either of the
            // last two.
            int idx = 1 + (int) (hash(seed * 53 + k * 29) * (main.size() - 3));
            Vector3f from = main.get(idx);
            Vector3f dir = new Vector3f(b).sub(a).normalize();
            Vector3f[] pp = perps(dir);
            float ang = (hash(seed + k * 11) * 2.0F - 1.0F) * 0.6F;
            float ang2 = hash(seed + k * 13) * Mth.TWO_PI;
            // The fork direction is the main direction tilted by 0.4 to 1.0 (0.4 plus |ang|, with
            // |ang| ≤ 0.6) toward a hashed angle around it.
            Vector3f branchDir = new Vector3f(dir)
                    .add(new Vector3f(pp[0]).mul(Mth.cos(ang2) * (0.4F + Math.abs(ang))))
                    .add(new Vector3f(pp[1]).mul(Mth.sin(ang2) * (0.4F + Math.abs(ang))))
                    .normalize();
            // The fork's length is 18% to 38% of the main bolt's straight-line length.
            Vector3f to = new Vector3f(branchDir).mul(len * (0.18F + 0.20F * hash(seed + k * 5))).add(from);
            // Forks use two fewer subdivision levels (at least 2), and each gets its own seed, so
            // forks differ from the main bolt and from each other.
            List<Vector3f> fork = boltPoints(from, to, Math.max(2, levels - 2), jag, seed + 101 * (k + 1));
            boltStrip(c, pose, type, fork, camFwd, width * 0.55F, glowRgb, coreRgb, intensity * 0.75F);
        }
    }

    /** Transform a local point by {@code m} into a new vector. */
    public static Vector3f at(Matrix4f m, float x, float y, float z) {
        // Returns a new vector and leaves m unchanged.
        return m.transformPosition(x, y, z, new Vector3f());
    }
}
